package com.talvarex.evrorex.views;

/**
 * Declares an empty interface with no methods.
 */
public interface Marker2 {
}
