/*
 * Holds the fields of a one-time-password verification result as mutable String properties, each
 * with a plain getter and setter and no validation. Every value is a String, including ones named
 * like flags, lengths or dates, so callers have to parse them. Three fields (ageRate, ageBlocked,
 * msg) start as empty strings, while the other nineteen start as null. toString prints all
 * twenty-two fields.
 */
package com.talvarex.evrorex.login;

public class OtpVerify {

    /**
     * These nineteen fields stay null until their setter runs, so their getters can return null.
     */
    private String ageMsg,email,fname,uuid,userId,token,emailExist,status,existEmail,nickname,usrType,goldValidTill,otpLength,goldTrialClaimed,mob,goldAdded,mobExist,goldClaimed,message;
    /**
     * Starts as "" so getAgeRate returns an empty string, not null, when nothing was set. Calling
     * setAgeRate(null) still stores null.
     */
    private String ageRate="";
    private String ageBlocked="";

    public String getAgeBlocked() {
        return ageBlocked;
    }

    public String getAgeMsg() {
        return ageMsg;
    }

    public String getAgeRate() {
        return ageRate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailExist() {
        return emailExist;
    }

    public String getExistEmail() {
        return existEmail;
    }

    public String getFname() {
        return fname;
    }

    public String getGoldAdded() {
        return goldAdded;
    }

    public String getGoldClaimed() {
        return goldClaimed;
    }

    public String getGoldTrialClaimed() {
        return goldTrialClaimed;
    }

    public String getGoldValidTill() {
        return goldValidTill;
    }

    public String getMessage() {
        return message;
    }

    public String getMob() {
        return mob;
    }

    public String getMobExist() {
        return mobExist;
    }

    /**
     * Reads msg, which is separate from message (getMessage). Setting one never changes the other.
     */
    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOtpLength() {
        return otpLength;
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

    public String getUsrType() {
        return usrType;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Assigns whatever is passed, so null replaces the "" default.
     */
    public void setAgeBlocked(String ageBlocked) {
        this.ageBlocked = ageBlocked;
    }

    public void setAgeMsg(String ageMsg) {
        this.ageMsg = ageMsg;
    }

    public void setAgeRate(String ageRate) {
        this.ageRate = ageRate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailExist(String emailExist) {
        this.emailExist = emailExist;
    }

    public void setExistEmail(String existEmail) {
        this.existEmail = existEmail;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setGoldAdded(String goldAdded) {
        this.goldAdded = goldAdded;
    }

    public void setGoldClaimed(String goldClaimed) {
        this.goldClaimed = goldClaimed;
    }

    public void setGoldTrialClaimed(String goldTrialClaimed) {
        this.goldTrialClaimed = goldTrialClaimed;
    }

    /**
     * A String here, while VerifyUser stores the same-named value as a Long.
     */
    public void setGoldValidTill(String goldValidTill) {
        this.goldValidTill = goldValidTill;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setMobExist(String mobExist) {
        this.mobExist = mobExist;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Stored as text. A caller needing a number must parse it, for example "6" to 6.
     */
    public void setOtpLength(String otpLength) {
        this.otpLength = otpLength;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsrType(String usrType) {
        this.usrType = usrType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Declared below the methods, but Java initializes it to "" at construction, before any setter
     * can run.
     */
    private String msg = "";

    @Override
    public String toString() {
        // Concatenation prints null fields as the text null, for example "mob='null'". The field
        // order here differs from the declaration order.
        return "OtpVerify{" +
                "mobExist='" + mobExist + '\'' +
                ", emailExist='" + emailExist + '\'' +
                ", goldClaimed='" + goldClaimed + '\'' +
                ", message='" + message + '\'' +
                ", status='" + status + '\'' +
                ", existEmail='" + existEmail + '\'' +
                ", email='" + email + '\'' +
                ", fname='" + fname + '\'' +
                ", uuid='" + uuid + '\'' +
                ", userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ageRate='" + ageRate + '\'' +
                ", ageBlocked='" + ageBlocked + '\'' +
                ", usrType='" + usrType + '\'' +
                ", goldValidTill='" + goldValidTill + '\'' +
                ", ageMsg='" + ageMsg + '\'' +
                ", otpLength='" + otpLength + '\'' +
                ", goldTrialClaimed='" + goldTrialClaimed + '\'' +
                ", mob='" + mob + '\'' +
                ", goldAdded='" + goldAdded + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
