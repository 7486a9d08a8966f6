package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GetCategoriesFeeds implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
