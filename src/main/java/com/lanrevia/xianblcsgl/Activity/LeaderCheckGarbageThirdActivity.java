/*
 * Offers two garbage-task lists, pending and received, and opens CheckGarbageIschargeAvtivity with
 * the matching "state" extra. Within these screens it is reached from the "垃圾排放任务接收" entry of the
 * first menu.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.R;

import java.util.ArrayList;

public class LeaderCheckGarbageThirdActivity extends AppCompatActivity {

    private ListView listView;
    private ImageView back_bt;
    private ArrayList<String> list;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_check_garbage_third);
        listView = findViewById(R.id.leader_check_garbage_third_list);
        back_bt = findViewById(R.id.back_button_in_leader_check_garbage_third);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The same two rows are shown whatever the user type.
        list = new ArrayList<>();
        list.add("待接收的申请列表");
        list.add("已接收的申请列表");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Adapter adpter = adapterView.getAdapter();
                // Labels are compared as text; "待接收的申请列表" sends "待接收", and "已接收的申请列表" sends "已接收".
                if (adpter.getItem(i).equals("待接收的申请列表")) {
                    Intent intent = new Intent(getApplicationContext(), CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state", "待接收");
                    startActivity(intent);
                } else if (adpter.getItem(i).equals("已接收的申请列表")) {
                    Intent intent = new Intent(getApplicationContext(), CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state", "已接收");
                    startActivity(intent);
                }
            }
        });
    }
}
