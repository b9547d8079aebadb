/*
 * Builds the entry menu for garbage-discharge applications from the user's type. User type -1 gets
 * two entries that open further menu screens; any other type gets two review lists. Each is
 * matched by its label text when tapped.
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

public class LeaderCheckGarbageFirstActivity extends AppCompatActivity {

    private ArrayList<String> list;
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private ImageView back_bt;
    private String usertype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_check_garbage_first);
        usertype = MainActivity.userInfo.getUserType();
        listView = findViewById(R.id.leader_check_garbage_list);
        back_bt = findViewById(R.id.back_button_in_leader_check_garbage);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list = new ArrayList<>();
        // A non-integer user type makes Integer.valueOf throw NumberFormatException; -1 is
        // compared by value after unboxing.
        if(Integer.valueOf(usertype)==-1){
            list.add("垃圾排放申请推送");
            list.add("垃圾排放任务接收");
        }else{
            list.add("待审核申请列表");
            list.add("已审核申请列表");
        }
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_expandable_list_item_1,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Adapter adpter = adapterView.getAdapter();
                if(adpter.getItem(i).equals("垃圾排放申请推送")){
                    // The two entries for type -1 open sub-menus and pass no "state" extra; those
                    // screens choose the state themselves.
                    Intent intent = new Intent(getApplicationContext(),LeaderCheckGarbageSecondActivity.class);
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("垃圾排放任务接收")){
                    Intent intent = new Intent(getApplicationContext(),LeaderCheckGarbageThirdActivity.class);
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("待审核申请列表")){
                    // Review lists reuse CheckGarbageIschargeAvtivity and differ only in the
                    // "state" extra, here "待审核" or "已审核".
                    Intent intent = new Intent(getApplicationContext(),CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state","待审核");
                    startActivity(intent);
                }else if(adpter.getItem(i).equals("已审核申请列表")){
                    Intent intent = new Intent(getApplicationContext(),CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state","已审核");
                    startActivity(intent);
                }
            }
        });
    }
}
