/*
 * Contract for reading a WebView package's display label and version code.
 */
package app.webview;

public abstract class WebViewPackageInfo {
    public abstract CharSequence getPackageLabel();

    public abstract int getVersionCode();
}
