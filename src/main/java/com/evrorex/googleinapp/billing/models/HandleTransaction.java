package com.evrorex.googleinapp.billing.models;

import java.io.Serializable;

/**
 * Gson model: reports a purchase that the store refused or that failed, for the order opened before it.
 */
public class HandleTransaction implements Serializable {

    private String magOrderId;
    private Error error;
    private Device device;
    private String abtesting;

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

    public String getAbtesting() {
        return abtesting;
    }

    public void setAbtesting(String abtesting) {
        this.abtesting = abtesting;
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

    /** The device block, as in a place-order request: the same fields as the request's Device. */
    public static class Device extends com.evrorex.googleinapp.billing.models.Device {
    }
}
