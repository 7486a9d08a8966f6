/*
 * Mutable price holder that keeps price as text. paymentThroughGoogle is a primitive flag that is
 * false until set, so a missing value reads as false rather than null.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class SingleIssuePrice implements Serializable {
    private String price;
    private boolean paymentThroughGoogle;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) {
        this.paymentThroughGoogle = paymentThroughGoogle;
    }
}
