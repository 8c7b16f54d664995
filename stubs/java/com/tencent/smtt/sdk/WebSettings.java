// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): forwards to the system WebView's settings.
package com.tencent.smtt.sdk;

public class WebSettings {

    public enum LayoutAlgorithm {
        NARROW_COLUMNS
    }

    public enum PluginState {
        ON_DEMAND
    }

    private final android.webkit.WebSettings mSystem;

    WebSettings(android.webkit.WebSettings system) {
        mSystem = system;
    }

    public void setAllowFileAccess(boolean allow) {
        mSystem.setAllowFileAccess(allow);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        mSystem.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public void setSupportZoom(boolean support) {
        mSystem.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        mSystem.setBuiltInZoomControls(enabled);
    }

    public void setUseWideViewPort(boolean use) {
        mSystem.setUseWideViewPort(use);
    }

    public void setSupportMultipleWindows(boolean support) {
        mSystem.setSupportMultipleWindows(support);
    }

    public void setDomStorageEnabled(boolean enabled) {
        mSystem.setDomStorageEnabled(enabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSystem.setJavaScriptEnabled(enabled);
    }

    public void setGeolocationEnabled(boolean enabled) {
        mSystem.setGeolocationEnabled(enabled);
    }

    public void setDatabasePath(String path) {
        mSystem.setDatabasePath(path);
    }

    public void setGeolocationDatabasePath(String path) {
        mSystem.setGeolocationDatabasePath(path);
    }

    // The system WebView has no application cache (removed in API 33) and no plugins (removed in
    // API 18), so these settings do nothing.

    public void setAppCacheEnabled(boolean enabled) {
    }

    public void setAppCacheMaxSize(long size) {
    }

    public void setAppCachePath(String path) {
    }

    public void setPluginState(PluginState state) {
    }
}
