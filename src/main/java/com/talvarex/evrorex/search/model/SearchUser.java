/*
 * Gson fills the name, thumbnail and verification flag of a profile, and code reads them only
 * through getters.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

/** A clip profile found by search. */
public class SearchUser {

    @SerializedName("name")
    private String name;
    @SerializedName("profile_thumb")
    private String profileThumb;
    /**
     * A boxed Boolean, so a missing key stays null, and callers must check for null before
     * unboxing.
     */
    @SerializedName("isVerifiedProfile")
    private Boolean profileVerified;

    public String getName() {
        return name;
    }

    public String getProfileThumb() {
        return profileThumb;
    }

    public Boolean getProfileVerified() {
        return profileVerified;
    }
}
