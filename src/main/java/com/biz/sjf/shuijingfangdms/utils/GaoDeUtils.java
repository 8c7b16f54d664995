/*
 * Wraps an AMap location client to fetch one high-accuracy position with its address, and to check
 * or open the device GPS settings. getInstance destroys the previous instance's client before
 * building a new one. getLocation registers the listener, applies the options and starts locating.
 * onDestroy stops and releases the client and clears both fields, so later getLocation calls do
 * nothing.
 */
package com.biz.sjf.shuijingfangdms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 类描述: 高德定位
 */

public class GaoDeUtils {
    /**
     * Used only by isOpen to reach the location system service.
     */
    private Context mContext;

    public GaoDeUtils(Context context) {
        mContext = context;
        //初始化client
        try {
            // If creating the client throws, mlocationClient stays null and getLocation does
            // nothing.
            mlocationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLocationOption = new AMapLocationClientOption();
    }

    //声明mlocationClient对象
    private AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;


    private volatile static GaoDeUtils uniqueInstance;

    /**
     * Each call replaces the instance; a listener set through an older one stops getting results
     * because its client is destroyed here.
     */
    public static GaoDeUtils getInstance(Context context) {
        if (uniqueInstance != null) {
            uniqueInstance.onDestroy();
        }
        uniqueInstance = new GaoDeUtils(context);
        return uniqueInstance;
    }

    public GaoDeUtils getLocation(AMapLocationListener aMapLocationListener) {
        // Both fields must still exist; after onDestroy they are null and nothing starts.
        if (mLocationOption != null && mlocationClient != null) {
            //获取地址
            mLocationOption.setNeedAddress(true);
            //设置定位监听
            mlocationClient.setLocationListener(aMapLocationListener);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置获取定位返回时间间距
            mLocationOption.setInterval(100);
            //设置共单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
        // Returns the shared instance, which is not always this object if getInstance was called
        // again.
        return uniqueInstance;
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    public boolean isOpen() {
        LocationManager locationManager
                = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network location alone still gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开系统定位设置页面
     *
     * @param activity 发起跳转的界面
     */
    public void openGPS(Activity activity) {
        // Request code 0 is what the activity receives in onActivityResult.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);

    }


    public void onDestroy() {

        // The first call nulls the client, so repeated calls do nothing.
        if (null != mlocationClient) {
            //停止定位
            mlocationClient.stopLocation();

            //销毁定位客户端
            mlocationClient.onDestroy();
            mLocationOption.clone();
            mlocationClient = null;
            mLocationOption = null;
        }
    }
}
