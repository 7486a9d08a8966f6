package com.talvarex.evrorex.models;

import java.io.Serializable;

/** An ad campaign placed in an issue: where it goes (page / after a page), what it shows and its ids. */
public class Interactive implements Serializable {
    private String campid;
    private String title;
    private String aid;
    private String interid;
    private String type;
    private String path;
    private String thumb;
    private String page;
    private String adafter;
    private String pread;

    public String getCampid() {
        return campid;
    }

    public String getTitle() {
        return title;
    }

    public String getAid() {
        return aid;
    }

    public String getInterid() {
        return interid;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPage() {
        return page;
    }

    public String getAdafter() {
        return adafter;
    }

    public String getPread() {
        return pread;
    }
}
