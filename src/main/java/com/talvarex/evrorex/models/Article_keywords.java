/*
 * Holds one article's title, description, section and page number as strings. Each starts as "",
 * so getters return empty text rather than null until a setter stores null.
 */
package com.talvarex.evrorex.models;

public class Article_keywords {

    /**
     * The page number is kept as text, and nothing here converts or checks it.
     */
    private String pagenum = "";

    private String art_description = "";

    private String section = "";

    private String art_title = "";

    public String getArt_description ()
    {
        return art_description;
    }

    public String getArt_title ()
    {
        return art_title;
    }

    public String getPagenum ()
    {
        return pagenum;
    }

    public String getSection ()
    {
        return section;
    }

    public void setArt_description (String art_description)
    {
        this.art_description = art_description;
    }

    public void setArt_title (String art_title)
    {
        this.art_title = art_title;
    }

    public void setPagenum (String pagenum)
    {
        this.pagenum = pagenum;
    }

    public void setSection (String section)
    {
        this.section = section;
    }

}
