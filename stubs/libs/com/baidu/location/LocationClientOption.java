// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK), which no registry
// serves: the options the stand-in LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    boolean openGps;

    /** Ignored: the device's own coordinates (WGS84) are reported unconverted. */
    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
