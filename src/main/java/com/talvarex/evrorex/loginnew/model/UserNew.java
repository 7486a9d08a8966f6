/*
 * Reply object for sign-in, registration and guest sign-in. It has twenty private string fields
 * with getters only, so values come from reflection-based filling and any field the reply lacks
 * stays null. It repeats all thirteen EmailExists fields and adds consertDet, goldEndDate,
 * goldFreetrialClaimed, isMobExist, msg, partnerId and userWithoutPass. It does not extend
 * EmailExists, so neither type can stand in for the other.
 */
package com.talvarex.evrorex.loginnew.model;

/** The server's answer to a sign-in, registration or guest sign-in (read by Gson). */
public class UserNew {

    private String ageBlocked;
    private String ageRating;
    private String consertDet;
    private String email;
    /**
     * Dates arrive as strings and nothing here parses them, so callers convert them and must
     * handle a null or malformed value.
     */
    private String goldEndDate;
    private String goldFreetrialClaimed;
    private String isConsert;
    private String isMobExist;
    private String isUsrAvail;
    private String is_publisher;
    private String libraryId;
    private String msg;
    private String nickname;
    private String partnerId;
    private String reason;
    private String status;
    private String token;
    private String userId;
    private String userWithoutPass;
    private String uuid;

    public String getAgeBlocked() {
        return ageBlocked;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getConsertDet() {
        return consertDet;
    }

    public String getEmail() {
        return email;
    }

    public String getGoldEndDate() {
        return goldEndDate;
    }

    public String getGoldFreetrialClaimed() {
        return goldFreetrialClaimed;
    }

    public String getIsConsert() {
        return isConsert;
    }

    public String getIsMobExist() {
        return isMobExist;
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

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPartnerId() {
        return partnerId;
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

    public String getUserWithoutPass() {
        return userWithoutPass;
    }

    public String getUuid() {
        return uuid;
    }
}
