/*
 * Interface with three methods that take a string key and return Object, and one that maps a
 * JSONObject to a long.
 */
package com.clevertap.android.sdk.inapp.delay;

import org.json.JSONObject;

public interface g_2 {
    Object a(String key);


    Object b(String key, JSONObject jsonObject);

    Object c(String key, String fallback);

    long d(JSONObject jsonObject);

}
