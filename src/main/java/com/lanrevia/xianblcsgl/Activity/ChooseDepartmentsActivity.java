/*
 * Lets the user pick a department for a waste record and push the record to it. onCreate reads
 * wasteId from the intent and starts an async GET for the department list. Its JSON reaches
 * handlerSetAdapter, which fills the parallel name and id lists behind the ListView. A tap stores
 * the chosen id, and the submit button sends it with wasteId in a second GET whose reply goes
 * through handlerPush, which returns RESULT_OK to the caller on code "200". Both requests send the
 * token from MainActivity.userInfo and answer a 401 with a re-login dialog; a 401 on the list
 * request also sets flag so onResume fetches the list again.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDepartmentsActivity extends Activity {
    private TextView selected_departments;
    private String sectionid;//科室id
    private Button btn_confirm_push;//提交推送
    private ListView listView;
    /**
     * Department names shown by the ListView; index i here matches index i of sectionIds.
     */
    private ArrayList<String> list;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> sectionIds;//保存科室对应的id号
    private ImageView img_back;//顶部返回图标
    private String wasteId;//废弃物Id
    /**
     * Written by both OkHttp callbacks on background threads and read by handlerPush on the main
     * thread, so it holds the body of whichever response arrived last.
     */
    private String responseBody;//响应结果
    /**
     * Set to 1 after the department request got a 401, so the next onResume clears and refetches
     * the list; onResume sets it back to 0.
     */
    private int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_departments);

        wasteId = getIntent().getStringExtra("wasteId");//接收废弃物id

        selected_departments = findViewById(R.id.selected_departments);
        btn_confirm_push = findViewById(R.id.btn_confirm_push);
        listView = findViewById(R.id.departments_list);
        img_back = findViewById(R.id.img_back);//顶部返回图标

        list = new ArrayList<>();
        sectionIds = new ArrayList<>();

        // The request is asynchronous and its result is posted to a Handler on this main thread,
        // so handlerSetAdapter cannot run before onCreate returns, and adapter is already assigned
        // when it is used.
        getSection();

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, list);


        //选择科室
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){
                Adapter adpter = adapterView.getAdapter();
                String de_name = adpter.getItem(i).toString();
                selected_departments.setText(de_name);
                // Positions in sectionIds line up with list, because the handler appends the name
                // and its id together for each item in the same loop.
                sectionid = sectionIds.get(i);
            }
        });
        //返回图标
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //点击提交键
        btn_confirm_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A department counts as chosen only once onItemClick has replaced this prompt
                // text with a name, and that same tap sets sectionid.
                if(selected_departments.getText().toString().equals("点击科室名称选择科室")){
                    Toast.makeText(ChooseDepartmentsActivity.this,"请先选择科室",Toast.LENGTH_SHORT).show();
                }else
                    dopost();
            }
        });
    }

    //获取科室列表及传给我对应的id号
    void getSection(){
        // A new client is built for each call; the Authorization value is the token head joined
        // directly to the token, with nothing between them.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(ServerUrl.URL+"/section/getData")
                .method("GET",null)
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("test","有错误："+e.getMessage());
                // OkHttp runs this callback on a background thread, so the toast is shown on the
                // UI thread and this thread returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(ChooseDepartmentsActivity.this,"连接服务器失败，请开启网络或稍后尝试！",Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test","成功了吗？:"+response.isSuccessful());
                // The body can be read only once. It is stored in the field because
                // handlerPush parses that field and not the message.
                responseBody = response.body().string();
                // A 401 means the token was refused: the list stays empty, the dialog offers
                // re-login, and flag makes onResume request the list again when this screen comes
                // back.
                if(response.code()==401){
                    // The dialog is built on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();
                        }
                    });
                    flag=1;
                }else if(response.isSuccessful()) {
                    message.what=1;
                    message.obj=responseBody;
                    if(message.obj!=null){
                        handlerSetAdapter.sendMessage(message);
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(ChooseDepartmentsActivity.this,"请求失败，请稍后尝试！",Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Created while the Activity is constructed on the main thread, so the no-argument Handler
     * runs its messages there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any JSONException, such as a missing data key, ends parsing silently; items added
            // before the failure stay in both lists and setAdapter is skipped.
            try {
                // Expects an object whose data array holds items with sectionName and sectionId,
                // e.g. {"data":[{"sectionName":"A","sectionId":"7"}]} adds "A" to list and "7" to
                // sectionIds.
                JSONObject jsonObject1=new JSONObject((String) msg.obj);
                if(jsonObject1!=null){
                    JSONArray jsonArray= jsonObject1.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2=jsonArray.getJSONObject(i);
                        list.add(jsonObject2.getString("sectionName"));
                        sectionIds.add(jsonObject2.getString("sectionId"));
                    }
                }
                // After the list and sectionIds are cleared and reloaded in onResume, setting the
                // adapter again shows the new contents.
                listView.setAdapter(adapter);//设置listview的Adapter，填充listview的个数

            } catch (JSONException e) {

            }
        }
    };

    //提交指定科室信息
    void dopost(){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // Both ids go into the query string as they are, e.g. sectionid 3 and wasteId W1 give
        // section_id=3&waste_id=W1.
        Request request = new Request.Builder()
                .url(ServerUrl.URL+"/waste/push?section_id="+sectionid+"&waste_id="+wasteId)
                .method("GET",null)
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(ChooseDepartmentsActivity.this,"连接服务器失败，请开启网络或稍后尝试！",Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                Log.e("test","有错误："+e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test","成功了吗？:"+response.isSuccessful());
                responseBody = response.body().string();
                // Unlike getSection, a 401 here leaves flag at 0, so coming back from login does
                // not reload the list; the user can press submit again.
                if(response.code()==401){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();
                        }
                    });
                }else if(response.isSuccessful()) {
                    message.what=1;
                    message.obj=responseBody;
                    if(message.obj!=null){
                        handlerPush.sendMessage(message);
                    }
                }else {
                    // Replies that are neither 401 nor successful get a fixed toast through
                    // handlerMsg, which reads only obj.
                    message = new Message();
                    message.obj="请求失败，请稍后再试";
                    handlerMsg.sendMessage(message);
                }
            }
        });
    }
    @SuppressLint("HandlerLeak")
    private Handler handlerPush = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Parses the shared responseBody field; if it is not a JSON object the reply is
            // dropped with no message.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseBody);
            } catch (JSONException e) {
                return;
            }
            try {
                String message = jsonObject.optString("message");
                String data = jsonObject.optString("data");
                // getString throws when code is missing, and the empty catch then drops the reply
                // without a toast; any code other than "200" shows the server's message text.
                if (jsonObject.getString("code").equals("200")) {//请求成功
                    Intent intent = getIntent();
                    intent.putExtra("wasteId",wasteId);
                    // The caller gets back the wasteId that was pushed.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast toast = Toast.makeText(ChooseDepartmentsActivity.this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (JSONException e) {
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast toast = Toast.makeText(ChooseDepartmentsActivity.this, (String) msg.obj, Toast.LENGTH_LONG);//提示信息
            toast.show();

        }
    };

    /**
     * setCancelable(false) keeps back presses and outside taps from closing it, so only a button
     * does; re-login opens LoginSelectActivity on top of this screen, which later resumes through
     * onResume.
     */
    private void DialogShow() {
        new AlertDialog.Builder(this).setTitle("温馨提示").
                setMessage("您的身份已过期，请重新登陆！").
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ChooseDepartmentsActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                }).
                setCancelable(false).
                show();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate; flag is 0 then, so the list fetched in onCreate
        // is not requested twice.
        if(flag==1){
            // Both lists are cleared first because handlerSetAdapter only appends, so refetching
            // without this would duplicate every entry.
            list.clear();
            sectionIds.clear();
            getSection();
            flag=0;
        }
    }
}
