package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Format implements Serializable {
    private String path;
    private String isSei;

    public String getPath() {
        return path;
    }

    public String getIsSei() {
        return isSei;
    }
}
