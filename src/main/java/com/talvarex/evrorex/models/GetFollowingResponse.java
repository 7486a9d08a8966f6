/*
 * Pairs a status string with a list of GetFollowing entries; getMsg returns the stored list
 * itself.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class GetFollowingResponse implements Serializable {
    private String status;
    private List<GetFollowing> msg;

    public String getStatus() {
        return status;
    }

    public List<GetFollowing> getMsg() {
        return msg;
    }
}
