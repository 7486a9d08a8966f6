/*
 * Read-only response pairing a status string with a list of GetCategoriesFeeds; both stay null
 * unless filled by reflection or deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class NewsSourceFeedModel implements Serializable {
    private String status;
    private List<GetCategoriesFeeds> category;

    public String getStatus() {
        return status;
    }

    public List<GetCategoriesFeeds> getCategory() {
        return category;
    }
}
