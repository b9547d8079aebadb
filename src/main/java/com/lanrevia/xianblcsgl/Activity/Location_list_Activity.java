/*
 * Lists street addresses near the device and returns the tapped one as the "location" extra. The
 * Baidu client delivers a position, and each fix is reverse-geocoded with Android's Geocoder on a
 * new thread, up to ten results. The lines found are appended to the list on the UI thread. The
 * adapter wraps the addresses list itself, so the list may change only on the UI thread, and each
 * change must be followed by notifyDataSetChanged.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanrevia.xianblcsgl.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择界面：定位后列出附近的地址，点击一条以 "location" 返回给爆料界面
 */
public class Location_list_Activity extends AppCompatActivity {
    private LocationClient locationClient;
    /**
     * Backing list shared with the adapter; the position of a click indexes straight into it.
     */
    private List<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        ListView listView = findViewById(R.id.location_list);
        empty = findViewById(R.id.location_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addresses);
        listView.setAdapter(adapter);
        // The empty view shows while nothing has been found. Its layout text is replaced once the
        // first geocoding attempt ends.
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("location", addresses.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.stop();
    }

    private class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // 地址解析可能访问网络，放到子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<String> found = new ArrayList<>();
                    try {
                        List<Address> list = new Geocoder(getApplicationContext())
                                .getFromLocation(bdLocation.getLatitude(), bdLocation.getLongitude(), 10);
                        for (Address address : list) {
                            // getMaxAddressLineIndex is -1 when an address has no lines; the
                            // street name is used then. An address with neither is skipped.
                            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getThoroughfare();
                            if (line != null) {
                                found.add(line);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Results are appended, not replaced, so each new fix adds its
                            // addresses to those already listed, and the same address can appear
                            // twice.
                            addresses.addAll(found);
                            adapter.notifyDataSetChanged();
                            // Set after every attempt, so the empty view reads not-found once a
                            // search ends with no results.
                            empty.setText("附近没有找到地址");
                        }
                    });
                }
            }).start();
        }
    }
}
