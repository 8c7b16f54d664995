// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): page-load callbacks of a WebView; the defaults are the system WebView's.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebViewClient {

    /** @return true to stop the web view from loading the url itself */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** Called for main-frame load errors. */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** Called for load errors of any resource. */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
