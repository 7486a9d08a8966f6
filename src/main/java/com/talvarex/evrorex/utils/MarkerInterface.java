package com.talvarex.evrorex.utils;

/**
 * Empty marker interface.
 */
public interface MarkerInterface {
}
