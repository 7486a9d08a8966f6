/*
 * Empty abstract base class with no members that cannot be instantiated directly.
 */
package com.talvarex.evrorex.utils;

public abstract class BaseUtils {
}
