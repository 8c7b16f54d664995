// Stand-in for the Baidu location SDK (not served): hands on what android.location.LocationManager reports.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * start hands on the newest last known fix of the GPS (when the option opens it) and network
 * providers at once, then every update those providers send, at most one per scan span. The
 * address parts come from android.location.Geocoder when the option asks for them. If no fix came
 * within the option's timeout, one BDLocation without coordinates and with the SDK's
 * "no fix" type 62 is reported. Listeners are called on the main thread.
 */
public class LocationClient {

    private static final int TYPE_NO_FIX = 62;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    /** One per provider: Android keeps only the latest request of a listener. */
    private final List<LocationListener> mUpdates = new ArrayList<>();
    private final Runnable mTimeout = () -> report(noFix());
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Starts locating; on a started client it starts over with the current option. */
    public void start() {
        stop();
        mStarted = true;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (mOption.openGps && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                LocationListener updates = this::deliver;
                mUpdates.add(updates);
                manager.requestLocationUpdates(provider, Math.max(1000, mOption.scanSpan), 0, updates,
                        Looper.getMainLooper());
            }
            if (last != null) {
                Location first = last;
                mHandler.post(() -> deliver(first));
            }
            if (mOption.timeOut > 0) {
                mHandler.postDelayed(mTimeout, mOption.timeOut);
            }
        } catch (SecurityException e) {
            // Without the location permission there is nothing to hand on.
            mHandler.post(mTimeout);
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener updates : mUpdates) {
            manager.removeUpdates(updates);
        }
        mUpdates.clear();
    }

    @SuppressWarnings("deprecation")
    private void deliver(Location location) {
        if (!mStarted || (location.isFromMockProvider() && !mOption.enableSimulateGps)) {
            return;
        }
        mHandler.removeCallbacks(mTimeout);
        BDLocation fix = new BDLocation();
        // Only the GPS and network types occur here, and 62 when nothing arrives; the SDK also
        // reports offline fixes, network exceptions and server or key errors through other types.
        fix.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        fix.latitude = location.getLatitude();
        fix.longitude = location.getLongitude();
        fix.radius = location.getAccuracy();
        if (mOption.needAddress) {
            describe(fix);
        }
        report(fix);
    }

    private BDLocation noFix() {
        BDLocation location = new BDLocation();
        location.locType = TYPE_NO_FIX;
        return location;
    }

    private void report(BDLocation location) {
        if (!mStarted) {
            return;
        }
        // A span under a second asks for one fix only.
        if (mOption.scanSpan < 1000) {
            stop();
        }
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /** Adds the address parts the geocoder knows for the fix; without them the fix goes on as it is. */
    @SuppressWarnings("deprecation")
    private void describe(BDLocation fix) {
        if (!Geocoder.isPresent()) {
            return;
        }
        List<Address> found;
        try {
            found = new Geocoder(mContext).getFromLocation(fix.latitude, fix.longitude, 1);
        } catch (IOException e) {
            return;
        }
        if (found == null || found.isEmpty()) {
            return;
        }
        Address address = found.get(0);
        fix.province = address.getAdminArea();
        fix.city = address.getLocality();
        fix.district = address.getSubLocality();
        if (address.getMaxAddressLineIndex() >= 0) {
            fix.addrStr = address.getAddressLine(0);
        } else {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{fix.province, fix.city, fix.district,
                    address.getThoroughfare(), address.getSubThoroughfare()}) {
                if (part != null) {
                    text.append(part);
                }
            }
            fix.addrStr = text.length() == 0 ? null : text.toString();
        }
        String place = address.getFeatureName();
        if (place != null) {
            if (mOption.needLocationDescribe) {
                fix.locationDescribe = "在" + place + "附近";
            }
            if (mOption.needPoiList) {
                fix.poiList.add(new Poi(place));
            }
        }
    }
}
