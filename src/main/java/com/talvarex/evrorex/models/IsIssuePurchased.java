/*
 * Holds a purchase check's status, message and result strings together with fp and pw values.
 * Every field has a getter and a setter, so the object can be built or adjusted field by field. No
 * field has a default, so each reads null until something sets it.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class IsIssuePurchased implements Serializable {
    private String status;
    private String msg;
    private String result;
    private String fp;
    private String pw;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }
}
