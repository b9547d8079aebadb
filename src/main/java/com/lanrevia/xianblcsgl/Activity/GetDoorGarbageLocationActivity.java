/*
 * Shows the street of the device's current position, taken from the Baidu location client, and
 * returns it to the caller as the "location" extra on confirm. Location starts at once if
 * fine-location permission is held; otherwise it starts once the permission result grants it. The
 * listener stores the street in address, and the confirm button reads it. While address is null or
 * empty, the button restarts location and asks the user to wait instead of returning.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanrevia.xianblcsgl.R;

//定位当前地址，确定后以"location"返回给门头牌匾、建筑垃圾申请界面
public class GetDoorGarbageLocationActivity extends AppCompatActivity {
    private TextView show_location;
    private LocationClient locationClient;
    /**
     * Written by the location listener and read by the confirm button; it stays null until a fix
     * with a street arrives.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_door_garbage_location);
        show_location = findViewById(R.id.show_current_location);
        findViewById(R.id.back_button_inlocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address == null || address.isEmpty()) {
                    // locationClient is still null if permission was never granted, so nothing
                    // restarts then.
                    if (locationClient != null) locationClient.start(); //未获取到地址时重新定位
                    Toast.makeText(GetDoorGarbageLocationActivity.this, "正在定位，请稍候！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("location", address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    private void requestLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each callback overwrites address, so the newest fix wins. A fix without a street
                // sets it back to null, and confirm will not return until a street arrives.
                address = bdLocation.getStreet();
                show_location.setText(address == null ? "未获取到地址，请重试" : address);
            }
        });
        LocationClientOption option = new LocationClientOption();
        // Asks for bd09ll coordinates. setIsNeedAddress makes the fix carry the address fields
        // that getStreet reads.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; it belongs to fine location, the first permission in
        // the request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            Toast.makeText(this, "没有定位权限，无法定位！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the client so it no longer delivers fixes to this activity once it is destroyed.
        if (locationClient != null) locationClient.stop();
        super.onDestroy();
    }
}
