/*
 * Lists four garbage-application states and opens CheckGarbageIschargeAvtivity filtered to the one
 * tapped. Unlike the first menu, it shows the same entries for every user type. Within these
 * screens it is reached from the "垃圾排放申请推送" entry.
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

public class LeaderCheckGarbageSecondActivity extends AppCompatActivity {

    private ListView listView;
    private ImageView back_bt;
    private ArrayList<String> list;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_check_garbage_second);
        listView = findViewById(R.id.leader_check_garbage_second_list);
        back_bt = findViewById(R.id.back_button_in_leader_check_garbage_second);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The order of these adds is the order of the rows, and each label must match a branch in
        // the click handler exactly.
        list = new ArrayList<>();
        list.add("待推送的申请列表");
        list.add("正处理的申请列表");
        list.add("不通过的申请列表");
        list.add("已通过的申请列表");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Adapter adpter = adapterView.getAdapter();
                // Each "state" extra is its label with "的申请列表" removed; for example "待推送的申请列表"
                // sends "待推送".
                if (adpter.getItem(i).equals("待推送的申请列表")) {
                    Intent intent = new Intent(getApplicationContext(), CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state", "待推送");
                    startActivity(intent);
                } else if (adpter.getItem(i).equals("正处理的申请列表")) {
                    Intent intent = new Intent(getApplicationContext(), CheckGarbageIschargeAvtivity.class);
                    // A row whose label matches no branch opens nothing.
                    intent.putExtra("state", "正处理");
                    startActivity(intent);
                } else if (adpter.getItem(i).equals("不通过的申请列表")) {
                    Intent intent = new Intent(getApplicationContext(), CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state", "不通过");
                    startActivity(intent);
                } else if (adpter.getItem(i).equals("已通过的申请列表")) {
                    Intent intent = new Intent(getApplicationContext(), CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state", "已通过");
                    startActivity(intent);
                }

            }
        });
    }
}
