package com.biz.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One shared location client on the application context. queryLoc keeps locating (every 2 s,
 * with address) and reports to the latest listener until stop().
 */
public class QueryLocUtil {

    private static QueryLocUtil instance;

    private final Context mApp;

    private final LocationClient mLocationClient;

    private BDLocationListener mListener;

    private QueryLocUtil(Context context) {
        mApp = context.getApplicationContext();
        mLocationClient = new LocationClient(mApp);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    public static synchronized QueryLocUtil getInstance(Context context) {
        // A new Application (a new run in the same process) gets its own client.
        if (instance == null || instance.mApp != context.getApplicationContext()) {
            instance = new QueryLocUtil(context);
        }
        return instance;
    }

    public void queryLoc(BDLocationListener listener) {
        if (mListener != null) {
            mLocationClient.unRegisterLocationListener(mListener);
        }
        mListener = listener;
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }

    public void stop() {
        mLocationClient.stop();
    }
}
