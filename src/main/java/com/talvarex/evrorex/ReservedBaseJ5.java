/*
 * Abstract class without fields or methods; usable only as a superclass.
 */
package com.talvarex.evrorex;

public abstract class ReservedBaseJ5 {
}
