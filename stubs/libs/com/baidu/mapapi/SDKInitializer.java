// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu map SDK), which no registry serves. No map
// is drawn by this app's stand-ins, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
