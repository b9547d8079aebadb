// Stand-in for com.baidu.location.BDLocation (Baidu location SDK), which no registry serves: one
// position found by the stand-in LocationClient, with its street when the geocoder knew it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String street;

    public BDLocation(double latitude, double longitude, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null when no address was asked for or the geocoder found none. */
    public String getStreet() {
        return street;
    }
}
