/*
 * Carries an email-check reply as private string fields with getters and no setters, so values
 * arrive only through reflection-based filling or stay null. NewlogModel extends it without adding
 * fields, so both replies share these getters.
 */
package com.talvarex.evrorex.loginnew.model;

/** The server's answer to the email check: isUsrAvail is "1" when an account has the address (read by Gson). */
public class EmailExists {

    /**
     * Every field, even the flag-like ones, is a String. A field missing from the reply stays
     * null, so callers must null-check before comparing text.
     */
    private String ageBlocked;
    private String ageRating;
    private String email;
    private String isConsert;
    private String isUsrAvail;
    private String is_publisher;
    private String libraryId;
    private String nickname;
    private String reason;
    private String status;
    private String token;
    private String userId;
    private String uuid;

    public String getAgeBlocked() {
        return ageBlocked;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getEmail() {
        return email;
    }

    public String getIsConsert() {
        return isConsert;
    }

    public String getIsUsrAvail() {
        return isUsrAvail;
    }

    public String getIs_publisher() {
        return is_publisher;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }
}
