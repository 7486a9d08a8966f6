/*
 * Holds a group id, a notification status and a user id as strings.
 */
package com.talvarex.evrorex.models;

public class PostSetting {
    /**
     * grp_id and usr_id start as the literal text "groupId" and "userId" rather than empty, so an
     * unset value reads back as that word; notification_status starts empty.
     */
    private String grp_id ="groupId" ;
    private String notification_status="";
    private String usr_id="userId";

    public String getGrp_id() {
        return grp_id;
    }

    public String getNotification_status() {
        return notification_status;
    }
    public String getUsr_id() {
        return usr_id;
    }

    public void setGrp_id(String grp_id) {
        this.grp_id = grp_id;
    }
    public void setNotification_status(String notification_status) {
        this.notification_status = notification_status;
    }
    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }
}
