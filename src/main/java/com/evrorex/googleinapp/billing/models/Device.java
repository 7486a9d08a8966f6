/*
 * Holds the device and app details that go with a place-order request, as a mutable Serializable
 * bean. Every field is a String, starts null and is set only through its setter. HandleTransaction
 * reuses these same fields through its nested Device subclass.
 */
package com.evrorex.googleinapp.billing.models;

import java.io.Serializable;

/**
 * Gson model: the device block sent with a place-order request.
 */
public class Device implements Serializable {

    /**
     * Each field is read and written only through its own getter and setter pair, and no check is
     * made on the values.
     */
    private String deviceId;
    private String deviceName;
    private String country;
    private String os;
    private String osVersion;
    private String appVersion;
    private String appVersionCode;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    @Override
    public String toString() {
        // Lists all seven fields. Unset fields print as "null" through string concatenation.
        return "Device{deviceId=" + deviceId + ", deviceName=" + deviceName + ", country=" + country + ", os=" + os + ", osVersion=" + osVersion + ", appVersion=" + appVersion + ", appVersionCode=" + appVersionCode + "}";
    }
}
