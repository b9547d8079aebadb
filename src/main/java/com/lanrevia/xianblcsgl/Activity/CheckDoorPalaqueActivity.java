/*
 * Shows a paged list of door-plaque records for the review state passed in the intent, and opens a
 * record's detail screen when the record is tapped. getlistinfo picks an endpoint from the state
 * and the current page, and getInfo sends it with OkHttp. handlerSetAdapter parses each reply on
 * the main thread and appends to list and mtpbId, which grow page by page. After each reply the
 * adapter is emptied and refilled from the whole of list, so view position i matches mtpbId index
 * i. An OK result from the detail screen, or a resume after a 401 reply, clears all three lists
 * and reloads from page 1.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.lanrevia.xianblcsgl.Adapter.CheckDataAdapter;
import com.lanrevia.xianblcsgl.CheckData;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDoorPalaqueActivity extends AppCompatActivity {

    /**
     * Request code for the detail screen; onActivityResult reloads only when this code comes back.
     */
    private static  int REQUEST_CODE_CHANGE=10;

    private CheckDataAdapter checkDataAdapter;
    /**
     * Raw body of the latest reply, written on the OkHttp thread before it is handed on.
     */
    private  String str;
    private ListView mListViewArray;
    private String state;
    /**
     * Record ids in the same order as list, so a tapped position picks the matching id.
     */
    private List<String> mtpbId=new ArrayList<>();
    /**
     * Every record parsed so far, across all loaded pages; it is copied into the adapter after
     * each reply.
     */
    private List<CheckData> list=new ArrayList<>();
    /**
     * Given to the adapter when it is built; the activity changes the shown rows only through the
     * adapter's clear and add.
     */
    private List<CheckData> mData=new ArrayList<>();
    /**
     * Page number sent as pageNum, starting at 1, with ten rows asked for per page.
     */
    private int pagenum=1;
    /**
     * Set to 1 by a 401 reply; onResume then reloads and sets it back to 0.
     */
    private int flag=0;
    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                JSONObject jsonObject= null;
                jsonObject = new JSONObject((String)msg.obj);
                // getJSONObject throws a JSONException when "data" is absent or is not an object,
                // which sends control to the catch below.
                jsonObject=jsonObject.getJSONObject("data");

                if(jsonObject!=null){
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // Example: for a page of three rows where row 2 lacks a key, row 1 is kept,
                    // and rows 2 and 3 are dropped when the exception leaves the loop.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // The final argument is the fixed tag "door" given to every record built
                        // here.
                        list.add(new CheckData(jsonObject.getString("mtpbId"),jsonObject.getString("mtpbCreateTime"),jsonObject.getString("mtpbName"),jsonObject.getString("mtpbAuditStates"),jsonObject.getString("mtpbShopAddress"),jsonObject.getString("mtpbContactPeople"),jsonObject.getString("mtpbAuditFileNumber"),jsonObject.getString("mtpbRealImg"),"失败理由："+jsonObject.getString("mtpbAuditStatesFailureReasion"),"door"));
                        mtpbId.add(jsonObject.getString("mtpbId"));
                    }
                }


            } catch (JSONException e) {

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_door_palaque);
        //接收传过来的状态
        state=getIntent().getStringExtra("state");

        mListViewArray = (ListView) findViewById(R.id.check_door_list);
        checkDataAdapter = new CheckDataAdapter(getLayoutInflater(), mData);
        mListViewArray.setAdapter(checkDataAdapter);
        // A ListView keeps a single empty view, so the TextView set further down replaces this
        // one.
        mListViewArray.setEmptyView(findViewById(R.id.emptyView));
        mListViewArray.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getApplicationContext(),DetailCheckDoorActivity.class);
                //将state传递给详情页
                intent.putExtra("state",state);
                // Position indexes mtpbId directly, because the adapter is refilled in list order
                // and list is filled in step with mtpbId.
                intent.putExtra("mtpbId",mtpbId.get(position));
                // The result comes back through onActivityResult with this request code.
                startActivityForResult(intent,REQUEST_CODE_CHANGE);
            }
        });
        //返回按钮
        ImageView back_bt = findViewById(R.id.back_button_incheck_door);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckDoorPalaqueActivity.this.finish();
            }
        });
        TextView tv = new TextView(this);
        tv.setText("没有查询到数据");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(25);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed over the whole content area; the ListView shows it only while the adapter has no
        // rows.
        addContentView(tv, params);
        mListViewArray.setEmptyView(tv);


        //加载请求执行
        getlistinfo();

        //上拉加载的逻辑代码
        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableAutoLoadMore(false);//是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is raised before the request, so pagenum always names the page
                // most recently asked for. The reload after a review resets it.
                pagenum+=1;
                Log.e("kanpage",String.valueOf(pagenum));
                //加载更多完整请求方法
                getlistinfo();
                checkDataAdapter.notifyDataSetChanged();
                // Ends the load-more animation after 1000 ms, whether or not the reply has arrived
                // by then.
                refreshlayout.finishLoadMore(1000);
            }
        });
    }

    /**
     * Builds the URL for the current state and page and sends it. state must be non-null. A state
     * matching none of the seven values sends no request, and the list stays as it is.
     */
    void getlistinfo(){
        if(state.equals("只显示")){
            // Only this endpoint also sends user_type along with userId.
            String  url=ServerUrl.URL+"/Mtpb/findList?userId="+ MainActivity.userInfo.getUserId()+"&user_type="+ MainActivity.userInfo.getUserType()+"&pageNum="+pagenum+"&pageSize=10";
            getInfo(url);
        }else if(state.equals("待初审")){
            String url=ServerUrl.URL+"/Mtpb/firstTrialList?pageNum="+pagenum+"&pageSize=10&user_id="+ MainActivity.userInfo.getUserId();
            getInfo(url);
        }else if(state.equals("正处理")){
            String url=ServerUrl.URL+"/Mtpb/nowHandleList?pageNum="+pagenum+"&pageSize=10&user_id="+ MainActivity.userInfo.getUserId();
            getInfo(url);
        }else if(state.equals("待复审")){
            // The section id is derived from the user type: a user type of "12" gives section_id
            // 2. A non-numeric user type throws NumberFormatException here.
            String url = ServerUrl.URL+ "/Mtpb/waitRecheckList?pageNum="+pagenum+"&pageSize=10&section_id="+(Integer.valueOf(MainActivity.userInfo.getUserType())-10);
            getInfo(url);
        }else if(state.equals("未通过")){
            String url=ServerUrl.URL+"/Mtpb/firstFailList?pageNum="+pagenum+"&pageSize=10&user_id="+ MainActivity.userInfo.getUserId();
            getInfo(url);
        }else if(state.equals("已通过")){
            String url=ServerUrl.URL+"/Mtpb/acceptList?pageNum="+pagenum+"&pageSize=10&user_id="+ MainActivity.userInfo.getUserId();
            getInfo(url);
        }else if(state.equals("已复审")){
            String url=ServerUrl.URL+"/Mtpb/recheckList?pageNum="+pagenum+"&pageSize=10&user_id="+ MainActivity.userInfo.getUserId();
            getInfo(url);
        }

    }

    //请求列表数据
    void getInfo(String url){
        // A new client is built for every request.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead()+ MainActivity.userInfo.getToken())
                .url(url)
                .method("GET", null)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once; onFailure and onResponse both run later on an OkHttp thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("test", "有错误：" + e.getMessage());
                // The toast is shown on the UI thread, so this OkHttp worker thread returns at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CheckDoorPalaqueActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                Message message = new Message();

                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // The body can be read only once, and it is read before the status check, so it is
                // also consumed on a 401.
                str=response.body().string();
                // A 401 reply is not parsed; flag makes onResume reload the list after the user
                // comes back from login.
                if (response.code()==401){
                    flag=1;
                    // The dialog is shown on the UI thread; this callback thread goes on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();
                        }
                    });
                }else if (response.isSuccessful()) {
                    //回调的方法执行的是子线程
                    message.what=1;
                    message.obj=str;
                    if(message.obj!=null){
                        // Parsing is passed to the main thread through the handler, so list is
                        // only appended to there.
                        handlerSetAdapter.sendMessage(message);}
                }
                Log.e("test",str);

                // Runs for every reply, including 401 and other errors. The adapter is cleared and
                // rebuilt from all pages in list, so the rows loaded before are not added twice.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("sss",String.valueOf(list.size()));
                        checkDataAdapter.clear();
                        for(int i=0;i<list.size();i++){
                            checkDataAdapter.add(list.get(i));
                        }
                    }
                });

            }
        });
    }

    // 返回时刷新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results that are not OK skip both the reload and the call to super.
        if (resultCode==RESULT_OK){
            //当请求码为指定的值时
            if (requestCode==REQUEST_CODE_CHANGE){
                // All three lists are cleared together so that index i keeps matching between
                // mtpbId, list and the adapter. The reload starts again from page 1.
                mtpbId.clear();
                list.clear();
                // Resetting pagenum here makes the reload fetch only page 1.
                checkDataAdapter.clear(); pagenum=1;
                getlistinfo();
            }
            super.onActivityResult(requestCode, resultCode, data);

        }
    }
    //用户登录失效，重新登录
    private void DialogShow(){
        // The dialog cannot be cancelled, so the user must pick a button. Choosing login starts
        // the login screen without finishing this activity, so coming back resumes it and onResume
        // reloads.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CheckDoorPalaqueActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
    @Override
    protected void onResume() {

        super.onResume();
        // Set only by a 401 reply. It is reset here so a later resume does not reload again. The
        // reload starts again from page 1.
        if (flag==1){
            mtpbId.clear();
            list.clear();
            checkDataAdapter.clear(); pagenum=1;
            getlistinfo();
            flag=0;
        }
    }
}
