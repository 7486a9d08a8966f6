package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class PurchasedMagazineResponse implements Serializable {
    private String status;
    private List<Object> msg;

    public String getStatus() {
        return status;
    }

    public List<Object> getMsg() {
        return msg;
    }
}
