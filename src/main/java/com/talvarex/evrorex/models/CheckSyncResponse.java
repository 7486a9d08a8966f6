/*
 * Read-only response holding a status, a CheckSync message and seven more strings. Every field is
 * private with only a getter, so values arrive only through Java deserialization or reflection.
 * Each getter returns the field as stored, null included.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class CheckSyncResponse implements Serializable {
    private String status;
    private CheckSync msg;
    private String result;
    private String fp;
    private String pw;
    private String hits;
    private String nickname;
    private String partnerId;
    private String user_token;

    public String getStatus() {
        return status;
    }

    public CheckSync getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public String getFp() {
        return fp;
    }

    public String getPw() {
        return pw;
    }

    public String getHits() {
        return hits;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getUser_token() {
        return user_token;
    }
}
