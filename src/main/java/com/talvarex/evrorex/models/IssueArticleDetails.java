/*
 * Records a magazine id with a loaded count and an updated time, all kept as strings and all
 * exposed read-only.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class IssueArticleDetails implements Serializable {
    private String magazineId;
    private String loadedCount;
    private String updatedTime;

    public String getMagazineId() {
        return magazineId;
    }

    public String getLoadedCount() {
        return loadedCount;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }
}
