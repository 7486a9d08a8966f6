/*
 * A read-only profile summary: name, image, follower and following counts and follow state, all as
 * Strings. With no setters or constructor, values arrive only through deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class UserProfileModel implements Serializable {
    private String name;
    private String image;
    private String followercount;
    private String following;
    private String isfollow;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFollowercount() {
        return followercount;
    }

    public String getFollowing() {
        return following;
    }

    public String getIsfollow() {
        return isfollow;
    }
}
