/*
 * Declares an empty, public abstract class with no members.
 */
package com.talvarex.evrorex;

public abstract class AbstractMarkerC {
}
