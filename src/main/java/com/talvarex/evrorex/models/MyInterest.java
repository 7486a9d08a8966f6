/*
 * Mutable holder for a cid, a cn name and two raw lists, filled through setters and read through
 * getters. cid can be written but has no getter here.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MyInterest implements Serializable {
    private String cid;
    private String cn;
    /**
     * A raw ArrayList, so element types go unchecked and callers must cast what they read back.
     */
    private ArrayList mList;
    private ArrayList articleList;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setmList(ArrayList mList) {
        this.mList = mList;
    }

    public void setArticleList(ArrayList articleList) {
        this.articleList = articleList;
    }

    public String getCn() {
        return cn;
    }

    public ArrayList getmList() {
        return mList;
    }

    public ArrayList getArticleList() {
        return articleList;
    }
}
