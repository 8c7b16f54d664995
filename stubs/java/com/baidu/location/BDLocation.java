// Stand-in for the Baidu location SDK (not served): one fix as LocationClient hands it on.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Filled by LocationClient from an android.location.Location and, when the address is wanted,
 * from what android.location.Geocoder says about that place. Parts the geocoder did not give
 * are null.
 */
public class BDLocation {

    /** The fix came from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** The fix came from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    int locType;
    /** Double.MIN_VALUE until there is a fix, as in the SDK. */
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String addrStr;
    String province;
    String city;
    String district;
    String locationDescribe;
    List<Poi> poiList = new ArrayList<>();

    /**
     * The constructor is package-private here, so only code in this package can make one; the
     * Baidu SDK's BDLocation has a public constructor.
     */
    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** "在<place>附近" when the geocoder names the place. */
    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
