/*
 * Same shape as MyInterest without the article list. It is typed against the List interface, so
 * any list implementation can be stored, and cid is write-only.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class MyInterestNew implements Serializable {
    private String cid;
    private String cn;
    private List mList;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setmList(List mList) {
        this.mList = mList;
    }

    public String getCn() {
        return cn;
    }

    public List getmList() {
        return mList;
    }
}
