// Stand-in for com.baidu.location.BDAbstractLocationListener (Baidu location SDK), which no
// registry serves: receives what the stand-in LocationClient finds.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
