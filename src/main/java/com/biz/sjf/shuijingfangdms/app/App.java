/*
 * Sets up process-wide libraries when the app starts. The static block installs default
 * SmartRefreshLayout header and footer factories. attachBaseContext runs before onCreate and
 * prepares multidex and Tinker. onCreate then turns off request and push logging and initialises
 * the utility, push, crash-report and X5 web-core libraries.
 */
package com.biz.sjf.shuijingfangdms.app;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;

import com.biz.application.BaseApplication;
import com.biz.http.BaseRequest;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.util.LogUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.smtt.sdk.QbSdk;

public class App extends BaseApplication {

    static {

        // Runs once when the class loads, so every SmartRefreshLayout built afterwards gets a
        // classic header tinted with the two app colours and a classic footer, unless it sets its
        // own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.background_color, R.color.color_4d4d4d);
            return new ClassicsHeader(context);
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return new ClassicsFooter(context);
        });
    }

    @Override
    public void onCreate() {

        super.onCreate();

        BaseRequest.setDebug(false);

        Utils.init(this);

        ToastUtils.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        JPushInterface.setDebugMode(false);    // 关闭日志
        JPushInterface.init(this);            // 初始化 JPush

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        //腾讯X5内核预加载
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调
                LogUtil.print(" onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        // Starts X5 loading with a callback that only logs whether the X5 core was chosen;
        // onCoreInitFinished does nothing.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Android calls this before onCreate, so secondary dex files are installed before any library
     * set up in onCreate is touched; Tinker is installed only after the base context is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        //分包支持
        MultiDex.install(base);
        super.attachBaseContext(base);

        // 安装tinker
        Beta.installTinker();
    }
}
