package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Interactive implements Serializable {
    private String campid;
    private String title;

    public String getCampid() {
        return campid;
    }

    public String getTitle() {
        return title;
    }
}
