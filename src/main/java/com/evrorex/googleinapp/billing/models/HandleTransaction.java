package com.evrorex.googleinapp.billing.models;

import java.io.Serializable;

/**
 * Gson model: reports a purchase that the store refused or that failed, for the order opened before it.
 */
public class HandleTransaction implements Serializable {

    private String magOrderId;
    private Error error;
    private Device device;

    public String getMagOrderId() {
        return magOrderId;
    }

    public void setMagOrderId(String magOrderId) {
        this.magOrderId = magOrderId;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "HandleTransaction{magOrderId=" + magOrderId + ", error=" + error + ", device=" + device + "}";
    }

    /** The store's answer for a purchase that failed. */
    public static class Error implements Serializable {

        private String errorCode;
        private String message;

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "Error{errorCode=" + errorCode + ", message=" + message + "}";
        }
    }

    /** The device block, as in a place-order request. */
    public static class Device implements Serializable {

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
            return "Device{deviceId=" + deviceId + ", deviceName=" + deviceName + ", country=" + country + ", os=" + os + ", osVersion=" + osVersion + ", appVersion=" + appVersion + ", appVersionCode=" + appVersionCode + "}";
        }
    }
}
