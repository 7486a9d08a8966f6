/*
 * Single boolean query, isAvailable, for implementers to report availability.
 */
package com.talvarex.evrorex;

public interface AvailabilityCheck {
    boolean isAvailable();
}
