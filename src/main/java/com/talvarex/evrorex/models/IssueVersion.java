package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class IssueVersion implements Serializable {
    private String mag_iss_ver;
    private List<Object> edt_details;

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public List<Object> getEdt_details() {
        return edt_details;
    }
}
