/*
 * Static URL string helpers. stripQuery cuts at the first "?" and maps blank input to "", and
 * normalizeUrl can then add a slash, so "a/b?x=1" becomes "a/b/".
 */
package com.talvarex.evrorex.utils;

public abstract class UrlUtils {

    public static String addTrailingSlash(String url) {
        if (!url.endsWith("/")) {
            return url + "/";
        }
        return url;
    }

    public static String stripQuery(String url) {

        if (AppUtils2.isBlank(url)) {
            return "";
        }

        if (!url.contains("?")) {
            return url;
        }

        int index = url.indexOf("?");
        return url.substring(0, index);
    }

    public static String normalizeUrl(String url, boolean appendTrailingSlash) {

        String _url = stripQuery(url);

        if (appendTrailingSlash) {
            return addTrailingSlash(_url);
        }

        return _url;
    }

}
