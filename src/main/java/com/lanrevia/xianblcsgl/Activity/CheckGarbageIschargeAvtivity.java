/*
 * Shows a paged list of waste-disposal records for the state passed in the intent, and opens a
 * record's detail screen when the record is tapped. getinfo maps the state and pagenum to one of
 * nine endpoints, and doget sends the request with OkHttp. handlerSetAdapter parses each reply on
 * the main thread, appending to list and wasteId in step. After each reply the adapter is cleared
 * and refilled from all of list, so row i lines up with wasteId index i. An OK result from the
 * detail screen, or a resume after a 401 reply, empties the lists and reloads from page 1.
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
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.lanrevia.xianblcsgl.Adapter.CheckDataGarbageAdapter;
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

public class CheckGarbageIschargeAvtivity extends AppCompatActivity {


    /**
     * Request code for the detail screen, checked again in onActivityResult.
     */
    private static  int REQUEST_CODE_CHANGE=10;
    private CheckDataGarbageAdapter checkDataAdapter;
    /**
     * Body text of the latest reply, set on the OkHttp thread.
     */
    private String str;
    private ListView mListViewArray;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String state;
    /**
     * Ids kept in the same order as list so that a tapped row can look up its record id.
     */
    private List<String> wasteId=new ArrayList<>();
    /**
     * Records from all loaded pages; the adapter is rebuilt from it after every reply.
     */
    private List<CheckData> list=new ArrayList<>();
    /**
     * Handed to the adapter when it is built; rows change only through the adapter's clear and
     * add.
     */
    private List<CheckData> mData=new ArrayList<>();
    /**
     * Current page, starting at 1, with a page size of 10.
     */
    private int pagenum=1;
    /**
     * Becomes 1 after a 401 reply and is reset in onResume once the reload has been sent.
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
                // Throws when "data" is missing or is not an object, which ends parsing in the
                // catch.
                jsonObject=jsonObject.getJSONObject("data");

                if(jsonObject!=null){
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // The rejection reason is used first. getString gives the text "null" for
                        // a JSON null, so when it is null the audit failure reason is used
                        // instead. Example: with wasteRejectionReasion null and
                        // wasteAuditStatesFailureReasion "材料不全", the row shows "失败理由：材料不全".
                        String reasion = "失败理由："+jsonObject.getString("wasteRejectionReasion");
                        if (jsonObject.getString("wasteRejectionReasion").equals("null")){
                            reasion = "失败理由："+jsonObject.getString("wasteAuditStatesFailureReasion");
                        }
                        list.add(new CheckData(jsonObject.getString("wasteId"), jsonObject.getString("wasteCreateTime"), jsonObject.getString("wasteProjectName"), jsonObject.getString("wasteAuditStates"), jsonObject.getString("wasteProjectAddress"), jsonObject.getString("wasteContactPeople"), jsonObject.getString("wasteAuditFileNumber"), jsonObject.getString("wasteRealImg"), reasion,"garbage"));

                        // Added after the record so that list and wasteId stay the same length
                        // when a later key lookup throws.
                        wasteId.add(jsonObject.getString("wasteId"));
                    }
                }


            } catch (JSONException e) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_garbage_ischarge_avtivity);
        //获取传来的内容
        Intent intent = getIntent();
        state=intent.getStringExtra("state");

        //找到用来显示的组件
        mListViewArray = (ListView) findViewById(R.id.check_garbage_list);
        checkDataAdapter = new CheckDataGarbageAdapter(getLayoutInflater(), mData);

        mListViewArray.setAdapter(checkDataAdapter);
        //配置组件设置点击事件
        mListViewArray.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getApplicationContext(),DetailCheckGarbageActivity.class);
                // position indexes wasteId, which stays aligned with the adapter rows because both
                // follow list order.
                intent.putExtra("wasteId",wasteId.get(position));
                intent.putExtra("state",state);
                startActivityForResult(intent,REQUEST_CODE_CHANGE);
            }
        });

        ImageView back_bt = findViewById(R.id.back_button_incheck_garbage);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckGarbageIschargeAvtivity.this.finish();
            }
        });

        // Requests page 1 before the load-more listener is set up.
        getinfo();
        //上拉加载的逻辑代码
        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableAutoLoadMore(false);//是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is raised before the request. The reload after an action resets
                // it.
                pagenum+=1;
                //加载更多完整请求方法
                getinfo();
                checkDataAdapter.notifyDataSetChanged();
                // Stops the load-more indicator after 1000 ms, whatever the state of the request.
                refreshlayout.finishLoadMore(1000);
            }
        });

        //设置查不到数据显示
        TextView tv = new TextView(this);
        tv.setText("没有查询到数据");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(25);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Covers the whole content area; the ListView shows it only while the adapter is empty.
        addContentView(tv, params);
        mListViewArray.setEmptyView(tv);
    }

    /**
     * Chooses one of nine endpoints from state and appends pagenum with pageSize 10. state must be
     * non-null. Any other value sends nothing, and the current rows remain.
     */
    void getinfo(){
        if(state.equals("只显示")){
            // This endpoint sends the user type as userType, while 待审核 below sends it as
            // user_type.
            String url=ServerUrl.URL+"/waste/getByUserId?pageNum="+pagenum+"&pageSize=10&userId="+ MainActivity.userInfo.getUserId()+"&userType="+ MainActivity.userInfo.getUserType();
            doget(url);
        }else if(state.equals("待审核")){
            String url=ServerUrl.URL+"/waste/waitAuditList?pageNum="+pagenum+"&pageSize=10&user_type="+ MainActivity.userInfo.getUserType();
            doget(url);
        }else if(state.equals("已审核")){
            String url=ServerUrl.URL+"/waste/auditList?pageNum="+pagenum+"&pageSize=10&user_id="+ MainActivity.userInfo.getUserId();
            doget(url);
        }else if(state.equals("待推送")){
            String url=ServerUrl.URL+"/waste/waitPushList?pageNum="+pagenum+"&pageSize=10&userId="+ MainActivity.userInfo.getUserId();
            doget(url);
        }else if(state.equals("正处理")){
            String url = ServerUrl.URL+ "/waste/nowHandlePushList?pageNum="+pagenum+"&pageSize=10&userId="+ MainActivity.userInfo.getUserId();
            doget(url);
        }else if(state.equals("待接收")){
            String url=ServerUrl.URL+"/waste/waitGetList?pageNum="+pagenum+"&pageSize=10&userId="+ MainActivity.userInfo.getUserId();
            doget(url);
        }else if(state.equals("已接收")){
            String url=ServerUrl.URL+"/waste/acceptGetList?pageNum="+pagenum+"&pageSize=10&userId="+ MainActivity.userInfo.getUserId();
            doget(url);
        }else if(state.equals("不通过")){
            String url=ServerUrl.URL+"/waste/failPushList?pageNum="+pagenum+"&pageSize=10&userId="+ MainActivity.userInfo.getUserId();
            doget(url);
        }else if(state.equals("已通过")){
            String url=ServerUrl.URL+"/waste/acceptPushList?pageNum="+pagenum+"&pageSize=10&userId="+ MainActivity.userInfo.getUserId();
            doget(url);
        }
    }

    void doget(String url){
        // A fresh client is created for each call.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization",  MainActivity.userInfo.getTokenHead()+ MainActivity.userInfo.getToken())
                .method("GET", null)
                .build();
        Call call=client.newCall(request);
        // The call is queued; both callbacks run on an OkHttp thread, not the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("test", "有错误：" + e.getMessage());
                // The toast is shown on the UI thread, so this OkHttp thread returns at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CheckGarbageIschargeAvtivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Message message = new Message();
                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // Read before the status check; the body can be consumed only once.
                str=response.body().string();
                if (response.code()==401) {
                    // The dialog is shown on the UI thread; this worker thread goes on.
                    //重新登录后回到本页时刷新列表
                    flag=1;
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
                        // The handler does the parsing on the main thread, so list and wasteId are
                        // appended to only there.
                        handlerSetAdapter.sendMessage(message);}
                    }
                Log.e("test",str);
                // Runs after every reply, including 401 and failed statuses. Clearing and
                // re-adding all of list shows pages 1 to n without duplicating rows.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result from the detail screen reloads the list, and super is called only in
        // that case.
        if (resultCode==RESULT_OK){
            //当请求码为指定的值时
            if (requestCode==REQUEST_CODE_CHANGE){
                // The three lists are cleared together to keep their indexes aligned. The reload
                // starts again from page 1.
                wasteId.clear();
                list.clear();
                // pagenum goes back to 1 so the reload fetches the first page only.
                checkDataAdapter.clear(); pagenum=1;
                getinfo();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //用户登录失效，重新登录
    private void DialogShow(){
        // Not cancelable, so the user must pick a button. Choosing login opens the login screen
        // and leaves this activity on the back stack, so returning to it runs onResume with flag
        // set.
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
                        Intent intent = new Intent(CheckGarbageIschargeAvtivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
    @Override
    protected void onResume() {

        super.onResume();
        // Set by a 401 reply. It makes the list reload once from page 1 after returning from
        // login, and is then cleared.
        if (flag==1){
            // The lists are cleared together so the rows and ids stay aligned after the reload.
            wasteId.clear();
            list.clear();
            checkDataAdapter.clear(); pagenum=1;
            getinfo();
            flag=0;
        }
    }
}
