/*
 * Pairs a url string with an Interactive object. The only constructor assigns both through the
 * setters, so both are supplied when the object is created.
 */
package com.talvarex.evrorex.models;

public class PageLink {
    private Interactive interactive;
    private String url;

    public Interactive getInteractive ()
    {
        return interactive;
    }

    public String getUrl ()
    {
        return url;
    }

    public void setInteractive (Interactive interactive)
    {
        this.interactive = interactive;
    }

    public void setUrl (String url)
    {
        this.url = url;
    }

    public PageLink(String url, Interactive interactive) {
        setUrl(url);
        setInteractive(interactive);
    }



}
