package com.biz.http;

/**
 * The last position the location helper reported.
 */
public class LocationCache {

    private static final LocationCache instance = new LocationCache();

    private double latitude;
    private double longitude;
    private String address;

    public static LocationCache getInstance() {
        return instance;
    }

    public void setLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
}
