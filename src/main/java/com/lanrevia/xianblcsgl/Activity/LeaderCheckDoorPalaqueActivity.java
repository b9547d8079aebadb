/*
 * Builds a menu of door-plaque application lists whose entries depend on the signed-in user's
 * type, read from MainActivity.userInfo. User type -1 gets four first-review lists; any other type
 * gets two re-review lists. Tapping an entry opens CheckDoorPalaqueActivity with a "state" extra
 * that names which list to show.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.R;

import java.util.ArrayList;

public class LeaderCheckDoorPalaqueActivity extends AppCompatActivity {

    private ArrayAdapter<String> adapter;
    private ArrayList<String> list;
    private ImageView back_bt;
    private ListView listView;
    private String usertype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_check_door_palaque);
        // The user type is a String and is parsed below; a value that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        usertype = MainActivity.userInfo.getUserType();
        Log.e("type",usertype);
        listView = findViewById(R.id.leader_check_door_list);
        back_bt = findViewById(R.id.back_button_in_leader_check_door);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list = new ArrayList<>();
        // Integer.valueOf returns an Integer, which is unboxed here, so the test compares values
        // rather than object identity.
        if(Integer.valueOf(usertype)==-1){
            list.add("待初审申请列表");
            list.add("正在处理申请列表");
            list.add("未通过申请列表");
            list.add("已通过申请列表");
        }else{
            list.add("待复审申请列表");
            list.add("已复审申请列表");
        }
        // The platform's single-text-row layout, used for a plain one-line list.
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_expandable_list_item_1,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Adapter adpter = adapterView.getAdapter();
                // Rows are matched by their displayed label, so each label here must be identical
                // to the one added to the list, or the tap does nothing.
                if(adpter.getItem(i).equals("待初审申请列表")){
                    Intent intent = new Intent(getApplicationContext(),CheckDoorPalaqueActivity.class);
                    intent.putExtra("state","待初审");
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("正在处理申请列表")){
                    Intent intent = new Intent(getApplicationContext(),CheckDoorPalaqueActivity.class);
                    // The state is not always a prefix of the label: "正在处理申请列表" sends "正处理", while
                    // "待初审申请列表" sends "待初审".
                    intent.putExtra("state","正处理");
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("未通过申请列表")){
                    Intent intent = new Intent(getApplicationContext(),CheckDoorPalaqueActivity.class);
                    intent.putExtra("state","未通过");
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("已通过申请列表")){
                    Intent intent = new Intent(getApplicationContext(),CheckDoorPalaqueActivity.class);
                    intent.putExtra("state","已通过");
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("待复审申请列表")){
                    Intent intent = new Intent(getApplicationContext(),CheckDoorPalaqueActivity.class);
                    intent.putExtra("state","待复审");
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("已复审申请列表")){
                    Intent intent = new Intent(getApplicationContext(),CheckDoorPalaqueActivity.class);
                    intent.putExtra("state","已复审");
                    startActivity(intent);
                }
            }
        });
    }
}
