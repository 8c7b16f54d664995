/*
 * Shows a Power BI report page in a Tencent X5 WebView. onCreate reads type and pg from the intent
 * and adds a WebView built in code to the webView1 container. It then chains two view-model
 * requests: getUserEntityInfo emits the user, whose observer stores mUserEntity and asks for a
 * token; each biToken emission hides progress and loads the URL built by loadUrl. The toolbar's
 * right button starts that chain again, which reloads the page. Back presses walk the web history
 * before leaving, and onDestroy drops pending handler messages and then destroys the WebView.
 */
package com.biz.sjf.shuijingfangdms.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.biz.base.BaseLiveDataActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;
import com.biz.sjf.shuijingfangdms.entity.UserEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.HomeViewModel;
import com.biz.sjf.shuijingfangdms.widget.X5WebView;
import com.biz.utils.StatusBarUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BiX5WebViewActivity extends BaseLiveDataActivity<HomeViewModel> {
    /**
     * Built in initX5WebView rather than taken from the layout, and placed into mViewParent.
     */
    private X5WebView mWebView;
    private ViewGroup mViewParent;
    /**
     * Stays null until initProgressBar runs; onProgressChanged checks for null before touching it.
     */
    private ProgressBar mPageLoadingProgressBar = null;

    /**
     * Message code that mTestHandler turns into a call to initX5WebView.
     */
    public static final int MSG_INIT_UI = 1;

    /**
     * Set by the user observer; loadUrl reads the account from it. In the shown flow, getToken is
     * requested only after this field is assigned.
     */
    UserEntity mUserEntity;

    /**
     * type and pg come from the KEY_TYPE and KEY_KEY1 extras, which BiListFragment fills from the
     * tapped entry.
     */
    String type;
    String pg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel(HomeViewModel.class);

        type = getIntent().getStringExtra("KEY_TYPE");
        pg = getIntent().getStringExtra("KEY_KEY1");
        try {
            // Build.VERSION.SDK is a string; if it fails to parse, the empty catch swallows the
            // error and the window flag is simply not set.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_bi_x5webview);
        // This applies to API 26 exactly, not to later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this, true, getColor(R.color.white), true);
        }

        // The container must be found before initX5WebView, which adds the WebView to it.
        mViewParent = findViewById(R.id.webView1);
        mToolbar.setTitle(getIntent().getStringExtra("KEY_TITLE"));
        initX5WebView();
        // The spinner stays up until the first token arrives through biToken.
        setProgressVisible(true);
        mViewModel.getUserEntityInfo();

        mViewModel.getUserEntity().observe(this, userEntity -> {
            mUserEntity = userEntity;
            mViewModel.getToken();
        });

        // Every token emission reloads the page, including those triggered by the refresh button.
        mViewModel.biToken.observe(this, token -> {
            setProgressVisible(false);
            loadUrl(token);
        });

        setToolbarRightText("刷新");
    }

    @Override
    protected void onToolbarRightClicked() {
        // Restarts from the user fetch, so a new user emission leads to a new token request and
        // then a new page load.
        setProgressVisible(true);
        mViewModel.getUserEntityInfo();
    }

    /**
     * The URL is built as base + "pbi/?type=T&EmbedToken=E&vendor=DMS&visitor=A&pg=P". Values are
     * URL-encoded. A null value appends the text "null".
     */
    private void loadUrl(String embedToken) {
        StringBuffer url = new StringBuffer(UrlConfig.getInstance().getPowerBiUrl());
        url.append("pbi/");
        url.append("?type=" + Uri.encode(type));
        url.append("&EmbedToken=");
        url.append(Uri.encode(embedToken));
        url.append("&vendor=DMS");
        url.append("&visitor=");
        // mUserEntity is dereferenced here, so this relies on the user observer having run first.
        url.append(Uri.encode(mUserEntity.getAdAccount()));
        // Encoding keeps reserved characters inside the value: a pg of "a&b" is sent as "a%26b"
        // and cannot split into another parameter.
        url.append("&pg=" + Uri.encode(pg));

        mWebView.loadUrl(url.toString());
    }

    private void initProgressBar() {
        mPageLoadingProgressBar = findViewById(R.id.progressBar1);
        // A maximum of 100 matches the 0 to 100 scale that onProgressChanged reports.
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.color_progressbar));
    }

    private void initX5WebView() {
        // Created in code with a null AttributeSet, so it takes no attributes from XML.
        mWebView = new X5WebView(this, null);

        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The progress bar is looked up before the clients are attached, so progress callbacks
        // find it already set.
        initProgressBar();

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only this request-based error callback shows the timeout message, and only for
                // the page itself. The older overload above only calls super.
                if (webResourceRequest.isForMainFrame()) {
                    error("网页加载超时,请刷新重试");
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels the load instead of proceeding; the handler is
                // null-checked before use.
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load the link itself, so navigation stays
                // inside this page.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                return super.onJsConfirm(webView, url, message, result);
            }

            View myVideoView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);

                // For example, progress 40 shows the bar at 40 percent, and reaching 100 hides it.
                if (mPageLoadingProgressBar != null && newProgress != 100) {
                    mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                    mPageLoadingProgressBar.setProgress(newProgress);
                } else if (mPageLoadingProgressBar != null) {
                    mPageLoadingProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

            }

            @Override
            public void onHideCustomView() {
                // The callback is notified and cleared so that it fires at most once per hide.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup parent = (ViewGroup) myVideoView.getParent();
                    parent.removeView(myVideoView);
                    parent.addView(myNormalView);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the app-cache size effectively unbounded.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with MODE_PRIVATE creates these directories under the app's private storage if
        // they do not exist.
        webSetting.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // createInstance runs before getInstance, because getInstance needs an existing instance.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; only when there is nothing to go
        // back to does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * It receives at most one value per request, because onActivityResult nulls it after
     * delivering.
     */
    private ValueCallback<Uri> uploadFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Request code 0 with OK delivers the returned data URI, or null when no intent came back.
        // A cancel delivers null, and any other result leaves the callback untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 && uploadFile != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();

                uploadFile.onReceiveValue(result);

                uploadFile = null;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent loads its data URI into the current WebView only when both that URI and the
        // WebView exist; otherwise it is ignored.
        if (intent == null || mWebView == null || intent.getData() == null)
            return;
        mWebView.loadUrl(intent.getData().toString());
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message, so no MSG_INIT_UI can rebuild the WebView
        // after destruction.
        if (mTestHandler != null)
            mTestHandler.removeCallbacksAndMessages(null);
        // The WebView is destroyed before super.onDestroy runs the base teardown.
        if (mWebView != null)
            mWebView.destroy();
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, here
     * the main thread.
     */
    private Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                    initX5WebView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
