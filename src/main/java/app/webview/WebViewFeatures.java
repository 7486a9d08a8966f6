package app.webview;

import webviewsupport.FeatureSupport;

/**
 * Queries which WebView features the current WebView implementation supports.
 */
public abstract class WebViewFeatures {
    /**
     * Determine whether the given feature is supported by the current WebView.
     *
     * @param feature the String feature to be tested.
     * @return true if the feature is supported.
     */
    public static boolean isFeatureSupported(String feature) {
        // Only delegates to FeatureSupport; no caching or validation happens here.
        return FeatureSupport.isFeatureSupported(feature);
    }
}
