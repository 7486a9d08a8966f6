/*
 * Pairs an issue version string, mag_iss_ver, with a typed list of Issues in edt_details, both
 * read-only.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class IssueVersion implements Serializable {
    private String mag_iss_ver;
    private ArrayList<Issues> edt_details;

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public ArrayList<Issues> getEdt_details() {
        return edt_details;
    }
}
