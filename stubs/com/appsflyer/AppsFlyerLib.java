// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): events, deep-link checks and
// uninstall tokens are taken and dropped; no attribution or deep link ever arrives.
package com.appsflyer;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    protected AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void performOnDeepLinking(Intent intent, Context context) {
    }

    public void updateServerUninstallToken(Context context, String token) {
    }
}
