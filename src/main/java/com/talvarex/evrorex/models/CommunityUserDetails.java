/*
 * Mutable holder of five strings, userName, userIamge, followersCount, followingCount and
 * userIsFollow, each with a setter; a new instance returns null until set. The counts are text, so
 * a caller must parse them before any arithmetic, and Integer.parseInt throws on null or
 * non-numeric text.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class CommunityUserDetails implements Serializable {
    private String userName;
    private String userIamge;
    private String followersCount;
    private String followingCount;
    private String userIsFollow;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserIamge(String userIamge) {
        this.userIamge = userIamge;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public void setUserIsFollow(String userIsFollow) {
        this.userIsFollow = userIsFollow;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIamge() {
        return userIamge;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }
}
