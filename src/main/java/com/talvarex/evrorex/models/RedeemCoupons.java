/*
 * Read-only result holding status, msg and title strings, all null until filled by reflection or
 * deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class RedeemCoupons implements Serializable {
    private String status;
    private String msg;
    private String title;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }
}
