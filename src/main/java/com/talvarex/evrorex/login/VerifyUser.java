/*
 * Mutable holder for a user verification result: email and mobile existence, gold claim, status
 * and gold expiry. Every field stays null until its setter runs.
 */
package com.talvarex.evrorex.login;

public class VerifyUser {

    private String emailExist;
    private String goldClaimed;
    /**
     * Boxed Long, so it can be null. Unboxing a null value into a long throws
     * NullPointerException.
     */
    private Long goldValidTill;
    private String mobExist;
    private String status;

    public String getEmailExist() {
        return emailExist;
    }

    public String getGoldClaimed() {
        return goldClaimed;
    }

    public Long getGoldValidTill() {
        return goldValidTill;
    }

    public String getMobExist() {
        return mobExist;
    }

    public String getStatus() {
        return status;
    }

    public void setEmailExist(String emailExist) {
        this.emailExist = emailExist;
    }

    public void setGoldClaimed(String goldClaimed) {
        this.goldClaimed = goldClaimed;
    }

    public void setGoldValidTill(Long goldValidTill) {
        this.goldValidTill = goldValidTill;
    }

    public void setMobExist(String mobExist) {
        this.mobExist = mobExist;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Labels the output "ClassPojo" rather than the class name and lists goldValidTill first.
        return "ClassPojo [goldValidTill = " + goldValidTill + ", mobExist = " + mobExist + ", emailExist = " + emailExist + ", goldClaimed = " + goldClaimed + ", status = " + status + "]";
    }
}
