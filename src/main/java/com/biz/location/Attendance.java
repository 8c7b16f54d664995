package com.biz.location;

/**
 * One location fix as shown and sent by the app.
 */
public class Attendance {

    private String address;
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String distract;
    private float radius;
    /**
     * "3" GPS, "2" network, "1" other.
     */
    private String alignType;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistract(String distract) {
        this.distract = distract;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setAlignType(String alignType) {
        this.alignType = alignType;
    }
}
