/*
 * Receives either a deep-link result or an error. On a result, the result is merged into the held
 * map. The map is then turned into a JSON string and passed with the key "deeplinkAttribution" and
 * the weakly held context to AppsFlyerLib.access$3800, and after that the map goes to
 * AppsFlyerLib.access$4200. On an error, the map is passed on unmerged, and the error string goes
 * to onAttributionFailure.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a_2 {

    private AppsFlyerLib ˏ;
    private Map<String, String> ॱ;

    private WeakReference ˊ;

    AppsFlyerLib$1(AppsFlyerLib afLib, Map<String, String> conversionData, WeakReference afWeakReference) {
        ˏ = afLib;
        ॱ = conversionData;
        ˊ = afWeakReference;
    }

    private void ˋ(Map<String, String> attributionData){
        // Skips the step once the weakly referenced context has been collected.
        if (ˊ.get() != null) {
            JSONObject attributionJson = new JSONObject(attributionData);
            String cache = attributionJson.toString();
            AppsFlyerLib.access$3800((Context)ˊ.get(), "deeplinkAttribution", cache);
        }
    }

    @Override
    public final void ˋ(String errorString) {
        // Nothing happens on error, not even passing on the map, while AppsFlyerLib.ͺ is null.
        if (AppsFlyerLib.ͺ != null) {
            ˋ(ॱ);
            AppsFlyerLib.ͺ.onAttributionFailure(errorString);
        }
    }

    @Override
    public final void ˎ(Map<String, String> deepLinkResult) {
        // Keys from the result overwrite keys of the same name already in the held map.
        Iterator i$ = deepLinkResult.keySet().iterator();
        while (i$.hasNext())
        {
            String key = (String)i$.next();
            ॱ.put(key, deepLinkResult.get(key));
        }
        ˋ(ॱ);
        AppsFlyerLib.access$4200(ॱ);
    }
}
