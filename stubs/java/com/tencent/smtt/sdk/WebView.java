// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): without the X5 core it holds a system WebView and forwards to it.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebView extends FrameLayout {
    private final android.webkit.WebView mSystem;

    public WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mSystem = new android.webkit.WebView(context);
        addView(mSystem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        mSystem.loadUrl(url);
    }

    public WebSettings getSettings() {
        return new WebSettings(mSystem.getSettings());
    }

    public boolean canGoBack() {
        return mSystem.canGoBack();
    }

    public void goBack() {
        mSystem.goBack();
    }

    public void destroy() {
        removeView(mSystem);
        mSystem.destroy();
    }

    public void setWebViewClient(WebViewClient client) {
        mSystem.setWebViewClient(new SystemWebViewClient(client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        mSystem.setWebChromeClient(new SystemWebChromeClient(client));
    }

    /** Passes the system WebView's load callbacks on to the client, with this view as the view. */
    private class SystemWebViewClient extends android.webkit.WebViewClient {
        private final WebViewClient mClient;

        SystemWebViewClient(WebViewClient client) {
            mClient = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return mClient.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            mClient.onPageFinished(WebView.this, url);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                                    String failingUrl) {
            mClient.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                    android.webkit.WebResourceError error) {
            // The system default passes main-frame errors on to the older overload above.
            super.onReceivedError(view, request, error);
            mClient.onReceivedError(WebView.this, new WebResourceRequest() {
                @Override
                public boolean isForMainFrame() {
                    return request.isForMainFrame();
                }
            }, new WebResourceError() {
            });
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler,
                                       android.net.http.SslError error) {
            mClient.onReceivedSslError(WebView.this, handler::cancel, new SslError() {
            });
        }
    }

    /** Passes the system WebView's UI callbacks on to the client, with this view as the view. */
    private class SystemWebChromeClient extends android.webkit.WebChromeClient {
        private final WebChromeClient mClient;

        SystemWebChromeClient(WebChromeClient client) {
            mClient = client;
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            mClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                 android.webkit.JsResult result) {
            return mClient.onJsAlert(WebView.this, url, message, new JsResult() {
            });
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
                                   android.webkit.JsResult result) {
            return mClient.onJsConfirm(WebView.this, url, message, new JsResult() {
            });
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mClient.onShowCustomView(view, callback::onCustomViewHidden);
        }

        @Override
        public void onHideCustomView() {
            mClient.onHideCustomView();
        }
    }
}
