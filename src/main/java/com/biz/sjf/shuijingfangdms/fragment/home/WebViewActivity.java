/*
 * Shows a web page in a WebView under a scrolling toolbar, taking the address from the launching
 * intent's data and the toolbar title from the TOOLBAR_TITLE extra, both set by startWebView.
 * onCreate builds the views, configures JavaScript, DOM storage and geolocation, attaches the two
 * inner clients and starts the load. MyChromeClient moves the progress bar in the app bar and
 * refreshes the title from the WebView history. The back key walks back through the page history
 * first. Leaving the screen posts a RefreshHomeMenuEvent before finishing.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.biz.base.BaseActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.app.App;
import com.biz.sjf.shuijingfangdms.event.RefreshHomeMenuEvent;
import com.biz.util.IntentBuilder;
import com.biz.utils.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 使用WebView展示网页，加载 App Web页等
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra key for the toolbar title; startWebView writes it and onCreate reads it.
     */
    public static final String TOOLBAR_TITLE = "TOOLBAR_TITLE";

    protected WebView mWebView;
    /**
     * Holds the intent data URI as a string, or stays null when the intent carried no data.
     */
    protected String url = null;
    protected ProgressBar mPageLoadingProgressBar;

    /**
     * Builds the intent that onCreate expects: the URL goes in as the intent data and the title as
     * a TOOLBAR_TITLE extra.
     */
    public static void startWebView(Activity activity, String url, String title) {
        IntentBuilder.Builder()
                .setData(Uri.parse(url))
                .putExtra(TOOLBAR_TITLE, title)
                .setClass(activity, WebViewActivity.class).startActivity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_scroll_toolbar_layout);

        // Runs only on API 26 (Android 8.0) exactly; other versions keep the default status bar.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this, true, getColor(R.color.white), true);
        }

        FrameLayout frameLayout = findViewById(R.id.frame_holder);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // Inflating with the app bar as parent but without attaching gives the bar the parent's
        // layout params. addView at index 1 then places it as the app bar's second child.
        mPageLoadingProgressBar = (ProgressBar) getLayoutInflater()
                .inflate(R.layout.progressbar, appBarLayout, false);
        appBarLayout.addView(mPageLoadingProgressBar, 1);

        // Built with the application context rather than this activity; onDestroy destroys it.
        mWebView = new WebView(App.getAppContext());
        frameLayout.addView(mWebView);


        Intent intent = getIntent();
        Uri data = intent.getData();
        String title = intent.getStringExtra(TOOLBAR_TITLE);

        mToolbar.setTitle(title);

        if(data != null)
            url = data.toString();
        mToolbar.setNavigationIcon(R.drawable.vector_back);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        /**
         * 关闭Chrome inspect调试
         */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns off remote debugging of WebView contents for the whole process, not just this
            // view.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        mWebView.setWebChromeClient(new MyChromeClient());
        // Loads the URL taken from the intent data above.
        mWebView.loadUrl(url);
    }

    /**
     * Takes the current entry of a copied back/forward list and uses its page title as the
     * activity title; nothing changes when there is no current entry.
     */
    private void getWebTitle() {
        WebBackForwardList copyBackForwardList = mWebView.copyBackForwardList();
        WebHistoryItem currentItem = copyBackForwardList.getCurrentItem();
        if(currentItem != null){
            String title = currentItem.getTitle();
            this.setTitle(title);
        }
    }


    /**
     * Reads the title right after goBack; it may still belong to the page being left until
     * onReceivedTitle fires and reads it again.
     */
    private void onWebViewGoBack() {
        mWebView.goBack();
        getWebTitle();
    }


    class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 如果加载完毕的情况
            mPageLoadingProgressBar.setProgress(newProgress);
            // Any value below 100 shows the bar, and 100 hides it, so it disappears once the page
            // has fully loaded.
            if (mPageLoadingProgressBar != null && newProgress != 100)
                mPageLoadingProgressBar.setVisibility(View.VISIBLE);
            else if (mPageLoadingProgressBar != null)
                mPageLoadingProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            getWebTitle();
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every link itself instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //加载失败
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // The API 23+ callback passes on to the older overload, turning the CharSequence
            // description and the request Uri into strings.
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Keeps the default WebViewClient handling, which cancels the load on a certificate
            // error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available, the back key steps back one page inside the WebView. Without
        // history it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            //goback()表示返回WebView的上一页面
            onWebViewGoBack();//后退
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Every exit through the toolbar arrow or onBackPressed posts the event before the
        // activity closes.
        EventBus.getDefault().post(new RefreshHomeMenuEvent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown, freeing its resources.
        mWebView.destroy();
        super.onDestroy();
    }


}
