/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.talvarex.evrorex.utils;

public abstract class UtilityBase {
}
