/*
 * Hosts a WebView whose title and address come from the host intent. fullUrl resolves a relative
 * address against UrlConfig's base URL before the page loads. onBackPressed steps back through the
 * view's own history before deferring to the base class, and onDestroyView destroys the view.
 */
package com.biz.sjf.shuijingfangdms.fragment.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;

/**
 * Shows a web page: KEY_PARAMS1 of the host activity's intent is the title, KEY_PARAMS2 the
 * address. An address without a scheme is taken as a path under the server's base URL. Back walks
 * back through the pages opened here before it leaves.
 */
public class WebViewFragment extends BaseLiveDataFragment<BaseViewModel> {

    /**
     * Set in onViewCreated; the null check in onBackPressed covers a back press before the view
     * exists.
     */
    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getIntent().getStringExtra("KEY_PARAMS1"));
        mWebView = findViewById(R.id.webView);
        // JavaScript and DOM storage are enabled so that scripted pages and pages using web
        // storage can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(fullUrl(getIntent().getStringExtra("KEY_PARAMS2")));
    }

    private static String fullUrl(String url) {
        if (url == null || url.contains("://")) {
            return url == null ? "" : url;
        }
        String base = UrlConfig.getInstance().getBaseDefaultUrl();
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }

    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        // Only when the view has no history left does the base class decide what back does.
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // The view is destroyed before super runs, so nothing may touch mWebView after the
        // fragment's view is gone.
        mWebView.destroy();
        super.onDestroyView();
    }
}
