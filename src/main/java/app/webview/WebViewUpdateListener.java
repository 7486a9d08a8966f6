/*
 * Callback contract that receives the new enabled state when it changes.
 */
package app.webview;

public abstract class WebViewUpdateListener {
    public abstract void onEnabledChanged(boolean enabled);
}
