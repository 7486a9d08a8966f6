/*
 * Interface of operations keyed by request id, plus a boolean check over a list of JSON messages.
 */
package com.clevertap.android.sdk.inapp.delay;

import java.util.List;

import org.json.JSONObject;

public interface k_2 {

    void e(String requestId);

    JSONObject d(String requestId);

    boolean c(List<JSONObject> messages);

    void b();
}
