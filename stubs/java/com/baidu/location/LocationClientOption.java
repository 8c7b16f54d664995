// Stand-in for the Baidu location SDK (not served): how a LocationClient locates.
package com.baidu.location;

/**
 * LocationClient honours the scan span, the timeout, the GPS switch, mock fixes and which address
 * parts are wanted. The coordinate type is kept but not applied: fixes stay in the WGS-84
 * coordinates Android reports. Device direction, altitude, the notify mode and the service
 * process have no counterpart here.
 */
public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network together. */
        Hight_Accuracy
    }

    /**
     * Only Hight_Accuracy exists here, while the SDK also offers Battery_Saving and
     * Device_Sensors; LocationClient never reads this mode, so openGps alone decides whether GPS
     * is asked for.
     */
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    int timeOut;
    boolean openGps;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needPoiList;
    boolean needDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess = true;
    boolean enableSimulateGps;
    boolean needAltitude;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    /** Milliseconds between fixes; under 1000 means one fix, then the client stops. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    /** Milliseconds to wait for the first fix before a failed location is reported. */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoiList = need;
    }

    public void setNeedDeviceDirect(boolean need) {
        needDeviceDirect = need;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    /** false drops fixes from mock location providers. */
    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }

    public void setIsNeedAltitude(boolean need) {
        needAltitude = need;
    }
}
