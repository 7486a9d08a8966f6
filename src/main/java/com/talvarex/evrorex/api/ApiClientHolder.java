package com.talvarex.evrorex.api;

/**
 * The service factory under the name the sync client and the reader use; every factory method of
 * ApiServiceFactory is reached through it.
 */
public abstract class ApiClientHolder extends ApiServiceFactory {

    public static ApiServices magServicesTimedAlt() {
        return evrorexMagServicesTimedAlt();
    }
}
