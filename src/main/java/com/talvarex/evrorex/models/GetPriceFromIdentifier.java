/*
 * A mutable request holder: callers fill the issue list, start and end positions and special-issue
 * flag through setters, and the getters return those values unchanged.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

/** A price lookup request: the issues, which part of the list they are, and whether they are special issues. */
public class GetPriceFromIdentifier implements Serializable {
    /**
     * A raw ArrayList, so nothing here constrains its elements; the getter returns the same list
     * object the setter stored, so changes made through either reference are shared.
     */
    private ArrayList issuesArrayList;
    /**
     * Both positions are stored as given; the class keeps no check that start is at most end or
     * that either lies inside the list.
     */
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;

    public ArrayList getIssuesArrayList() {
        return issuesArrayList;
    }

    public void setIssuesArrayList(ArrayList issuesArrayList) {
        this.issuesArrayList = issuesArrayList;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isSpecialIssue() {
        return specialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }
}
