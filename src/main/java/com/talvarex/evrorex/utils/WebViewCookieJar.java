/*
 * Links OkHttp's cookie handling to the WebView CookieManager so requests and web pages share one
 * store. loadForRequest splits the manager's cookie string on ";", parses each piece against the
 * URL and keeps cookies with a non-blank value. saveFromResponse writes each cookie back after
 * prefixing its domain value with a dot.
 */
package com.talvarex.evrorex.utils;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WebViewCookieJar implements CookieJar {

    @Override
    public List loadForRequest(HttpUrl url) {

        String[] cookieStrings = getCookiesFor(url.toString());

        List cookies = new ArrayList();

        for (String cookie : cookieStrings) {
            Cookie okHttpCookie = Cookie.parse(url, cookie);

            if (okHttpCookie != null && !AppUtils2.isBlank(okHttpCookie.value())) {
                cookies.add(okHttpCookie);
            }
        }

        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List cookies) {

        for (Object cookie : cookies) {

            // For example "domain=host" becomes "domain=.host".
            String cookieString = cookie.toString().replace("domain=", "domain=.");

            CookieManager.getInstance().setCookie(url.toString(), cookieString);
        }
    }

    public static String[] splitCookies(String cookies) {

        if (AppUtils2.isBlank(cookies)) {
            return new String[0];
        }

        return cookies.split(";");
    }

    public static String[] getCookiesFor(String url) {

        String cookies = "";

        try {

            // A failed lookup is logged and treated as having no cookies.
            cookies = CookieManager.getInstance().getCookie(url);

        } catch (Exception e) {

            ErrorReporter.logException(e);

        }

        return splitCookies(cookies);
    }
}
