/*
 * Pairs a status string with a list of GetInterest entries, returning the list as stored.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class GetInterestResponse implements Serializable {
    private String status;
    private List<GetInterest> msg;

    public String getStatus() {
        return status;
    }

    public List<GetInterest> getMsg() {
        return msg;
    }
}
