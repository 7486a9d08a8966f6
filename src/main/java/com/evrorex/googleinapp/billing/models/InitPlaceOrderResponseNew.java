package com.evrorex.googleinapp.billing.models;

import java.io.Serializable;

/**
 * Gson model: the place-order reply; status is the text "true" when the order was opened.
 */
public class InitPlaceOrderResponseNew implements Serializable {

    private String status;
    private String orderId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "InitPlaceOrderResponseNew{status=" + status + ", orderId=" + orderId + "}";
    }
}
