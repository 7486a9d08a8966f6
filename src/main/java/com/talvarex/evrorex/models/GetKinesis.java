/*
 * Mutable record of six strings, pageNo, dateTime, isInteractive, orientation, eventName and
 * value, each with a getter and a setter. A caller fills a new instance field by field, and any
 * field not set stays null. isInteractive holds text rather than a boolean, so a flag must be
 * turned into a string before setIsInteractive.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

/** One page view of an issue, queued for the reading stats stream. */
public class GetKinesis implements Serializable {
    /**
     * pageNo is a string, so a numeric page index must be converted before setPageNo and parsed
     * after getPageNo.
     */
    private String pageNo;
    private String dateTime;
    private String isInteractive;
    private String orientation;
    private String eventName;
    private String value;

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getIsInteractive() {
        return isInteractive;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setIsInteractive(String isInteractive) {
        this.isInteractive = isInteractive;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
