/*
 * Holds a reply's status, is_valid, is_fav_art and orderId as strings with getters only; any
 * absent field stays null.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class AddArticleResponse implements Serializable {
    private String status;
    private String is_valid;
    private String is_fav_art;
    private String orderId;

    public String getStatus() {
        return status;
    }

    public String getIs_valid() {
        return is_valid;
    }

    public String getIs_fav_art() {
        return is_fav_art;
    }

    public String getOrderId() {
        return orderId;
    }
}
