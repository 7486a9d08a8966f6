/*
 * Holds private magazineId and editionName strings, with no accessors or constructors.
 */
package com.talvarex.evrorex.models;

public class GetIssueDetails {

    private String magazineId;
    private String editionName;
}
