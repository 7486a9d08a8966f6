package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GroupsModel implements Serializable {
    private String grpid;
    private String name;
    private String type;
    private String isFollow;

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
}
