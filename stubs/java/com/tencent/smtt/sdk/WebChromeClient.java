// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): page-UI callbacks of a WebView; the defaults are the system WebView's.
package com.tencent.smtt.sdk;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    /** @param newProgress load progress, 0 to 100 */
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** @return true if the client handles the dialog, false for the web view's default */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /** @return true if the client handles the dialog, false for the web view's default */
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }
}
