/*
 * Describes one group by its id, name, type, image and follow and post counts, every one held as a
 * String. Only isFollow has a setter, so it is the single field callers can change once the object
 * is built.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GroupsModel implements Serializable {
    private String grpid;
    private String name;
    private String type;
    /**
     * Kept as a String, not a boolean, so callers compare its text; setIsFollow stores whatever
     * string it receives, null included.
     */
    private String isFollow;
    private String image;
    private String follows;
    private String posts;

    public String getGrpid() {
        return grpid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public String getImage() {
        return image;
    }

    public String getFollows() {
        return follows;
    }

    public String getPosts() {
        return posts;
    }
}
