/*
 * Shows a report page in a WebView that runs JavaScript. Opening the view starts a chain of calls:
 * the user entity is fetched, then the report token, and once the token arrives loadUrl builds an
 * address from both. The progress indicator stays on from the start until the token arrives.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.biz.base.BaseLiveDataFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;
import com.biz.sjf.shuijingfangdms.entity.UserEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.HomeViewModel;
import com.biz.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PowerBiFragment extends BaseLiveDataFragment<HomeViewModel> {
    private WebView webView;
    UserEntity mUserEntity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(HomeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_power_bi_web_view, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("报表");
        webView = findViewById(R.id.wb_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView rather than in another app, because the URL is
                // loaded here and true is returned.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; the page shows nothing extra.
                LogUtil.print(description + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient behaviour cancels loads that hit an SSL error.
                super.onReceivedSslError(view, handler, error);
            }
        });

        setProgressVisible(true);
        mViewModel.getUserEntityInfo();
        // The token is requested only after the user entity arrives, so mUserEntity is set before
        // loadUrl reads the name.
        mViewModel.getUserEntity().observe(this,userEntity -> {
            this.mUserEntity = userEntity;
            mViewModel.getToken();
        });
        mViewModel.biToken.observe(this,token ->{
            setProgressVisible(false);
            loadUrl(token);
        });
    }

    private void loadUrl(String token) {
        // The base URL must end with a slash, because "pbi/" is appended directly, giving base +
        // "pbi/?type=…&EmbedToken=…&vendor=DMS&visitor=…".
        StringBuffer url = new StringBuffer(UrlConfig.getInstance().getPowerBiUrl());
        url.append("pbi/");
        url.append("?type=pbi.sample.nousername");
        url.append("&EmbedToken=");
        // Uri.encode turns a space into %20, while URLEncoder below turns it into "+".
        url.append(Uri.encode(token));
        url.append("&vendor=DMS");
        url.append("&visitor=");
        try {
            url.append(URLEncoder.encode(mUserEntity.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the visitor parameter stays empty. UTF-8 is always available, so
            // this path does not occur in practice.
            e.printStackTrace();
        }
        // the URL carries the embed token, so it is not logged
        webView.loadUrl(url.toString());
    }
}
