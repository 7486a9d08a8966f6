package com.talvarex.evrorex.models;

import java.io.Serializable;

public class UserChangePassword implements Serializable {
    private String response;
    private String data;

    public String getResponse() {
        return response;
    }

    public String getData() {
        return data;
    }
}
