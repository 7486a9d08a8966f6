/*
 * Empty abstract class with no members; it can only be subclassed.
 */
package com.talvarex.evrorex;

public abstract class ReservedBaseG {
}
