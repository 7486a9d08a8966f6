/*
 * Read-only pair of status and post strings, null unless deserialization fills them.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class DeletePost implements Serializable {
    private String status;
    private String post;

    public String getStatus() {
        return status;
    }

    public String getPost() {
        return post;
    }
}
