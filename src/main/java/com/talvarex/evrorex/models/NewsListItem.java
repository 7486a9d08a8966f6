/*
 * Wraps one list entry with its position and row type. rowType can be set but not read here, and
 * both ints default to 0.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class NewsListItem implements Serializable {
    /**
     * Typed as Object so one list can hold entries of different classes; readers must check the
     * type before casting.
     */
    private Object article;
    private int listPosition;
    private int rowType;

    public Object getArticle() {
        return article;
    }

    public void setArticle(Object article) {
        this.article = article;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }
}
