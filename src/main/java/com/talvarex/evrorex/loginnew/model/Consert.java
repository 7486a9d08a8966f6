/*
 * Holds a single private id string with no accessors or constructor.
 */
package com.talvarex.evrorex.loginnew.model;

public class Consert {

    private String id;
}
