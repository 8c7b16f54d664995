/*
 * Wraps a location client that reports the device position and keeps the latest fix. Both
 * constructors ask for coarse and fine location permission through RxPermissions, and they start
 * locating only when both are granted. Each fix goes through the listener built by
 * getDefaultBDLocationListener. That listener turns the fix into an Attendance record and stores
 * it on the helper, which copies latitude, longitude and address into the shared LocationCache. It
 * then forwards the raw location to the caller's listener. Option changes only take effect after
 * init has created the client, and onDestory stops the client and unregisters the listener.
 */
package com.biz.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.biz.http.LocationCache;
import com.biz.http.R;
import com.biz.util.DialogUtil;
import com.biz.util.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

public class BDLocationHelper {

    private String city;

    private double lat;

    private double lon;

    /**
     * Returns an empty string instead of null; the default listener writes the city to the
     * Attendance record only, so this field changes only through setCity.
     */
    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getUserLat() {
        return lat;
    }

    public double getUserLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    private String address;

    /**
     * Also pushes the same three values into the LocationCache singleton, so code reading the
     * cache sees the newest fix.
     */
    public void setUserLatLon(double lat, double lon, String address) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        LocationCache.getInstance().setLocation(lat, lon, address);
    }

    /**
     * A null argument clears the stored record but leaves the previous coordinates, address and
     * cache entry as they were.
     */
    public void setAttendance(Attendance attendance) {
        if (attendance != null) {
            setUserLatLon(attendance.getLatitude(), attendance.getLongitude(), attendance.getAddress());
        }
        mAttendance = attendance;
    }

    public Attendance getAttendance() {
        return mAttendance;
    }

    private Attendance mAttendance;

    private Context context;

    private LocationClient mLocationClient;

    private BDLocationListener locationListener;

    /**
     * Uses onlyOneLocation true, so the client stops after the first fix. The permission result
     * arrives asynchronously, so no location is requested until the subscription fires with both
     * permissions granted.
     */
    public BDLocationHelper(Activity context, BDLocationListener locationListener) {
        this.context = context;
        this.locationListener = getDefaultBDLocationListener(context, true, this,
                locationListener);
        new RxPermissions(context).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            if (granted) {
                start();
            } else {
                ToastUtils.showShort(context, "获取手机定位权限失败");
            }
        });
    }

    /**
     * Same as the other constructor, except the caller chooses whether locating stops after the
     * first fix.
     */
    public BDLocationHelper(Activity context, boolean onlyOneLocation, BDLocationListener locationListener) {
        this.context = context;
        this.locationListener = getDefaultBDLocationListener(context, onlyOneLocation, this,
                locationListener);
        new RxPermissions(context).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            if (granted) {
                start();
            } else {
                ToastUtils.showShort(context, "获取手机定位权限失败");
            }
        });
    }


    /**
     * Both steps check for a client, so this works even when permission was denied and init never
     * ran.
     */
    public void onDestory() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        if (locationListener != null) {
            if (mLocationClient != null) {
                mLocationClient.unRegisterLocationListener(locationListener);
            }
        }
    }

    /**
     * Registers the wrapped listener rather than the caller's own listener, so every fix updates
     * the helper first. Applying the options also starts the client.
     */
    private void init() {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(locationListener);
        locationClientOption(LOCATION_TIME_OUT, true);
    }

    /**
     * Does nothing until init has created the client. Each call builds a fresh option set and
     * restarts the client. With isAddress false, getAddrStr is expected to be empty, so the
     * listener falls back to the POI names or an empty address.
     */
    public void locationClientOption(int timeOut, boolean isAddress) {
        if (mLocationClient == null) {
            return;
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // The scan interval is fixed at 2000 ms.
        option.setScanSpan(2000);
        option.setIsNeedAddress(isAddress);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(true);
        option.setLocationNotify(true);
        option.setOpenGps(true);
        option.setTimeOut(timeOut);
        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationPoiList(true);
        option.setIsNeedAltitude(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * The first call creates the client; later calls reapply the default options, which starts the
     * client again.
     */
    public void start() {
        if (mLocationClient == null) {
            init();
        } else {
            locationClientOption(LOCATION_TIME_OUT, true);
        }
    }

    /**
     * Asks for permission again through the given activity. If permission is denied, it shows a
     * dialog whose button opens this app's details settings page, where the user can grant the
     * permission.
     */
    public void relocation(Activity activity) {
        new RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            if (granted) {
                if (mLocationClient == null) {
                    init();
                } else {
                    locationClientOption(LOCATION_TIME_OUT, true);
                }
            } else {
                // Dismisses any dialog still showing so that repeated denials do not stack
                // dialogs.
                if (mDialogError != null) {
                    mDialogError.dismiss();
                    mDialogError = null;
                }
                mDialogError = DialogUtil.createDialogView(activity, "系统检测到未开启GPS定位服务,获取手机定位权限失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }, R.string.text_dialog_open_gps);
            }
        });
    }

    private AlertDialog mDialogError;

    /**
     * Timeout passed to setTimeOut, in milliseconds.
     */
    public static final int LOCATION_TIME_OUT = 5000;
    public void stop() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * 获取默认经纬度监听
     */
    public static BDLocationListener getDefaultBDLocationListener(Context context, boolean onlyOneLocation, BDLocationHelper locationHelper, final BDLocationListener listener) {
        // The listener captures the helper, so a null helper turns every callback into a no-op,
        // and the caller's listener is not called either.
        return new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (locationHelper != null) {
                    Attendance attendance = new Attendance();
                    // Picks the address in this order. If there is an address string and a
                    // location description, it joins province, city, district and the description
                    // with "在" and "附近" removed, so "在X附近" becomes "X". If there is no
                    // description, it uses the full address string. Otherwise it uses the first
                    // POI with a non-empty name, and if every POI name is empty, setAddress is
                    // never called.
                    if (!TextUtils.isEmpty(location.getAddrStr())) {
                        if (!TextUtils.isEmpty(location.getLocationDescribe())) {
                            attendance.setAddress(location.getProvince() + location.getCity() + location.getDistrict() + location.getLocationDescribe().replace("在", "").replace("附近", ""));
                        } else {
                            attendance.setAddress(location.getAddrStr());
                        }
                    } else if (location.getPoiList() != null && location.getPoiList().size() > 0) {
                        for (Poi poi : location.getPoiList()) {
                            if (!TextUtils.isEmpty(poi.getName())) {
                                attendance.setAddress(poi.getName());
                                break;
                            }
                        }
                    } else {
                        attendance.setAddress("");
                    }
                    attendance.setLatitude(location.getLatitude());
                    attendance.setLongitude(location.getLongitude());
                    attendance.setProvince(location.getProvince());
                    attendance.setCity(location.getCity());
                    attendance.setDistract(location.getDistrict());
                    attendance.setRadius(location.getRadius());

                    // 定位类型：GPS为"3"，网络为"2"，其余为"1"
                    if (location.getLocType() == BDLocation.TypeGpsLocation) {
                        attendance.setAlignType("3");
                    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        attendance.setAlignType("2");
                    } else if (location.getLocType() == 1) {
                        attendance.setAlignType("1");
                    } else if (location.getLocType() == 3) {
                        attendance.setAlignType("1");
                    } else if (location.getLocType() == 2) {
                        attendance.setAlignType("1");
                    } else if (location.getLocType() == 0) {
                        attendance.setAlignType("1");
                    }
                    locationHelper.setAttendance(attendance);
                    // Stops only after the record is stored, so the single fix is kept; start can
                    // restart the client later.
                    if (onlyOneLocation) {
                        locationHelper.stop();
                    }
                    // Runs after the helper's state is updated, so getAttendance or getUserLat
                    // called inside the caller's listener already return this fix.
                    if (listener != null) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        };
    }

    /**
     * Checks only the GPS provider, so a device with only network location enabled returns false.
     */
    public boolean isOpen() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    static AlertDialog dialogView;

    /**
     * Opens the system location settings with request code 0; the result comes back through the
     * activity's onActivityResult.
     */
    public void openGPS(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }

}
