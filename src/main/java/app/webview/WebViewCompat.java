package app.webview;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import webviewsupport.FeatureSupport;
import webviewsupport.ProviderFactory;
import webviewsupport.ProviderFactoryAccess;
import webviewsupport.WebViewPackageApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Contains static methods which can be used to interact with the current WebView implementation.
 */
public abstract class WebViewCompat {
    private static final Uri wildcardUri = Uri.parse("*");
    private static final Uri emptyUri = Uri.parse("");

    /**
     * Returns the currently loaded WebView implementation's package info, or null if it can't be read.
     */
    public static PackageInfo getCurrentWebViewPackage() {
        // From API 26 the package API answers directly; older releases fall back to reflection on
        // a hidden platform class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return WebViewPackageApi.getCurrentPackage();
        // Every reflection failure is swallowed, so on older releases callers must handle a null
        // result.
        try {
            // First try the hidden API.
            return loadPackageInfoReflectively();
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) { }
        return null;
    }

    /**
     * Returns the WebView provider factory.
     */
    private static ProviderFactory getFactoryStatics() {
        return ProviderFactoryAccess.getFactory();
    }

    /**
     * Throws when the hidden class or method is absent on this platform build; the caller maps
     * each of those to null.
     */
    private static PackageInfo loadPackageInfoReflectively() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Reads the loaded package through the hidden WebViewFactory class.
        Class<?> webViewFactory = Class.forName("android.webkit.WebViewFactory");
        Method getLoadedPackageInfo = webViewFactory.getMethod("getLoadedPackageInfo");
        // The target is a static method, so invoke gets a null receiver.
        return (PackageInfo) getLoadedPackageInfo.invoke(null);
    }

    /**
     * Checks if multi process mode is enabled for this app for WebView.
     * Throws if the feature is not supported by the current WebView.
     *
     * @return True if multi process mode is enabled for this app for WebView
     */
    public static boolean isMultiProcessEnabled() {
        // The support check must come before the factory call, so an unsupported WebView gets the
        // unsupported-operation exception instead.
        if (!FeatureSupport.MULTI_PROCESS.isSupported()) {
            throw FeatureSupport.unsupportedOperation();
        }
        return getFactoryStatics().getStatics().isMultiProcessEnabled();
    }
}
