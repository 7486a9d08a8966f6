package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GetMagazineSeiSample implements Serializable {
    private String fp;

    public String getFp() {
        return fp;
    }
}
