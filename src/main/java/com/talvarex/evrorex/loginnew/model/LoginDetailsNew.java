/*
 * Mutable request body for sign-in and registration: callers set the fields a request needs and
 * pass the object on. Each of its thirty fields starts as an empty string, so an unset field
 * carries "" rather than null. The first twenty fields have getter and setter pairs. The ten
 * device fields from device_hardware on have setters alone, so code can write them but cannot read
 * them back through this class.
 */
package com.talvarex.evrorex.loginnew.model;

/** What a sign-in or registration request sends (LoginTask and the login screens fill it); unset fields are empty. */
public class LoginDetailsNew {

    /**
     * The "" initializer is what keeps unset values empty. A setter called with null replaces it
     * with null, so a caller passing a possibly-null value loses that guarantee for that field.
     */
    private String accessToken = "";
    private String country_code = "";
    private String dev = "";
    private String dob = "";
    private String email = "";
    private String fbGraphgId = "";
    private String fb_id = "";
    private String fromEmailLink = "";
    private String gender = "";
    private String is_fb = "";
    private String name = "";
    /**
     * otp and password are held as plain strings with no length or format check; the object
     * carries exactly what the caller set.
     */
    private String otp = "";
    private String password = "";
    private String type = "";
    private String uid = "";
    private String updateMob = "";
    private String userId = "";
    private String userWithoutPass = "";
    private String usr_img = "";
    private String year = "";
    /**
     * The ten fields from here to os_version are write-only through this class, because their
     * accessors below are setters only.
     */
    private String device_hardware = "";
    private String device_id = "";
    private String device_model = "";
    private String device_name = "";
    private String device_type = "";
    private String fingerprint = "";
    private String imei = "";
    private String language = "";
    private String manufacturer = "";
    private String os_version = "";

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFbGraphgId() {
        return fbGraphgId;
    }

    public void setFbGraphgId(String fbGraphgId) {
        this.fbGraphgId = fbGraphgId;
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getFromEmailLink() {
        return fromEmailLink;
    }

    public void setFromEmailLink(String fromEmailLink) {
        this.fromEmailLink = fromEmailLink;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIs_fb() {
        return is_fb;
    }

    public void setIs_fb(String is_fb) {
        this.is_fb = is_fb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdateMob() {
        return updateMob;
    }

    public void setUpdateMob(String updateMob) {
        this.updateMob = updateMob;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserWithoutPass() {
        return userWithoutPass;
    }

    public void setUserWithoutPass(String userWithoutPass) {
        this.userWithoutPass = userWithoutPass;
    }

    public String getUsr_img() {
        return usr_img;
    }

    public void setUsr_img(String usr_img) {
        this.usr_img = usr_img;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * This setter and the nine after it have no matching getters. A value set here cannot be read
     * back through this class, so tests or callers that need it must keep their own copy.
     */
    public void setDevice_hardware(String device_hardware) {
        this.device_hardware = device_hardware;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }
}
