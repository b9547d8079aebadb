/*
 * Lists entry points to other screens. add appends the title and the intent together, so a tapped
 * position picks the matching intent. Every entry needs a logged-in user; without one, a dialog
 * offers to open the login choice instead.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.R;

import java.util.ArrayList;

//更多：其他界面的入口
public class MoreActivity extends AppCompatActivity {

    /**
     * Index i of list and of intents describe the same entry, so both should change only through
     * add.
     */
    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<Intent> intents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViewById(R.id.back_button_inmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add("我的爆料", MybrokecontentActivity.class);
        // add returns the stored intent, so extras put on it here travel with that entry. 我的申请 and
        // 申请审核 open the same screen and differ only by "from" 1 or 2.
        add("我的申请", ApplyRecordActivity.class).putExtra("from", 1);
        add("申请审核", ApplyRecordActivity.class).putExtra("from", 2);
        add("整改记录", RectifyRecordActivity.class);
        add("评分记录", MarkRecordActivity.class);
        add("科室统计", SectionMemberActivity.class);
        add("修改密码", ChangePasswordActivity.class);
        add("更换绑定手机", ChangeBindPhoneActivity.class);
        add("法律责任", EditBrokeActivity.class);
        add("审核列表", AuditListActivity.class);
        ListView listView = findViewById(R.id.more_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The state "1" means logged in, and any other value shows the prompt.
                // getUserLoginState must return a non-null value here, since equals is called on
                // it.
                if (!MainActivity.userInfo.getUserLoginState().equals("1")) {
                    DialogShow();
                } else {
                    startActivity(intents.get(i));
                }
            }
        });
    }

    private Intent add(String name, Class<?> screen) {
        Intent intent = new Intent(getApplicationContext(), screen);
        list.add(name);
        intents.add(intent);
        return intent;
    }

    //对话框显示
    private void DialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("亲，你还没有登录！");
        builder.setPositiveButton("前往登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Login is started without waiting for a result, so after logging in the user taps
                // the entry again.
                startActivity(new Intent(MoreActivity.this, LoginSelectActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
