package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lanrevia.xianblcsgl.Adapter.BrokeContentAdapter;
import com.lanrevia.xianblcsgl.BrokeContent;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MybrokecontentActivity extends AppCompatActivity {
    private BrokeContentAdapter brokeContentAdapter;
    private List<BrokeContent> list=new ArrayList<>();
    private List<BrokeContent> mData1 = new ArrayList<BrokeContent>();
    private List<String>responseList=new ArrayList<>();//存放每一页响应的原始内容
    private int pageNum=1;
    private int pageIndex=0;
    private int flag = 0 ;//为1说明身份已过期，回到界面时须重新加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybrokecontent);
        ImageView mybrokeback_button=(ImageView)findViewById(R.id.mybrokeback_button);
        mybrokeback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = (ListView) findViewById(R.id.mybroke_listview);

        brokeContentAdapter = new BrokeContentAdapter(getLayoutInflater(), mData1);

        listView.setAdapter(brokeContentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getApplicationContext(),MyBrokeDetailActivity.class);
                Log.e("ttttttttttttttttttttttt",mData1.get(position).getBrokeId());//打印ID号
                intent.putExtra("brokeId",mData1.get(position).getBrokeId());
                // Each response page holds 10 items, so position 23 maps to responseList index 2.
                // This holds only while responseList and the list stay in the same page order, one
                // entry per page.
                pageIndex=position/10;//每页10条，算出所在页的响应
                Log.e("ssssssssdaddddddddddddd",String.valueOf(pageIndex));
                // This throws when pageIndex is past the end of responseList, for example after
                // onResume clears it while the list still shows rows.
                intent.putExtra("brokejson",responseList.get(pageIndex));
                startActivity(intent);
            }
        });
        doget();
        RefreshLayout refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);//禁用下拉刷新
        refreshLayout.setEnableAutoLoadMore(false);//禁止自动加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//启用上拉加载
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // pageNum is 1-based. After each answer it is set back to the number of pages
                // listed, so a page that failed is asked for again; onResume resets it to 1.
                pageNum++;//上拉之后页面数要加一，让下一次请求的页数值变化
                doget();
                // The request is asynchronous, so this refresh only redraws the current data. The
                // new page appears when the runOnUiThread block runs.
                brokeContentAdapter.notifyDataSetChanged();
                refreshlayout.finishLoadMore(1000);
            }
        });
        TextView tv=new TextView(this);
        tv.setText("没有查询到数据");
        tv.setGravity(Gravity.CENTER);//居中
        tv.setTextSize(25);
        // The empty-state view fills the screen. The ListView shows it whenever the adapter has no
        // rows, including before the first response arrives.
        AbsListView.LayoutParams params=new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(tv,params);//放入界面中
        listView.setEmptyView(tv);//设置空View
    }
    //请求服务器数据解析
    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter = new Handler() {
        @Override
        //网络线程收到响应后通过msg传给主线程，在这里解析
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The JSON is parsed on the main thread, and rows are appended to list in arrival
                // order. A failed or malformed page is dropped silently: neither rows nor a
                // responseList entry are added for it, so the entries stay one per listed page.
                JSONObject jsonObject1 = new JSONObject((String)msg.obj);//解析json数据先看看是否有数据回来
                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                JSONArray jsonArray = jsonObject2.getJSONArray("brokelist");
                responseList.add((String)msg.obj);//添加到集合
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        list.add(new BrokeContent(jsonObject.getString("brokeId"), jsonObject.getString("version"),
                                jsonObject.getString("userId"), jsonObject.getString("brokeType"),
                                jsonObject.getString("brokeContent"), jsonObject.getString("brokeImg"),
                                jsonObject.getString("brokeImgNumb"), jsonObject.getString("brokeAddress"),
                                jsonObject.getString("brokeProcessState"), jsonObject.getString("brokeTime"),
                                jsonObject.getString("brokeProcessResultContent"), jsonObject.getString("brokeProcessResultImg"),
                                jsonObject.getString("brokeProcessResultImgNumb"), jsonObject.getString("brokeProcessTime")));
                    }
                }
            } catch (JSONException e) {
            }
        }
    };
    void doget(){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder reqBuild = new Request.Builder();
        //将请求头加至builder中
        reqBuild.addHeader("Authorization", MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken());
        // The query asks for 10 items per page, which must match the divisor used in the item
        // click. State 2 and the user's id and type filter the list to this user.
        HttpUrl.Builder urlBuilder1 = HttpUrl.parse(ServerUrl.URL+"/broke/findBrokeList?").newBuilder();
        urlBuilder1.addQueryParameter("pageNum", String.valueOf(pageNum));
        urlBuilder1.addQueryParameter("pageSize", "10");
        urlBuilder1.addQueryParameter("state", "2");
        urlBuilder1.addQueryParameter("userId", MainActivity.userInfo.getUserId());
        urlBuilder1.addQueryParameter("userType", MainActivity.userInfo.getUserType());
        reqBuild.url(urlBuilder1.build());
        Request request = reqBuild.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("mybroke","有错误："+e.getMessage());
                // OkHttp callbacks run on a background thread, so the Toast is shown on the UI
                // thread. The page did not load, so the next pull asks for it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageNum=responseList.size();
                        Toast.makeText(MybrokecontentActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("mybroke","成功了:"+response.isSuccessful());

                String responseText = response.body().string();
                // Only a page that is listed is kept in responseList (see handleMessage), so the
                // item click's index stays in step with the rows.
                Log.e("ssssssssssssssssssss",responseText);
                Log.e("edededede",String.valueOf(responseList.size()));
                if(response.code() == 401){//如果过期了就弹出重新登录对话框
                    // The dialog is shown on the UI thread. onResume then sees flag 1 and reloads
                    // after the user returns from login.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();//弹出对话框
                        }
                    });
                    flag=1;
                }else if(response.isSuccessful()){
                    message.what = 1;//要传递信息，用android message
                    message.obj = responseText;
                    if(message.obj!= null){
                        handlerSetAdapter.sendMessage(message);//将消息入队
                    }
                }
                // The page's message was queued on the main thread before this block, so
                // handleMessage has already added the new page to list and responseList here.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                            // The adapter is rebuilt from list each time, so list is the full set
                            // of loaded rows and the adapter only mirrors it.
                            brokeContentAdapter.clear();//将列表清除
                            pageNum=responseList.size();//未加载成功的页下次上拉重新请求

                            if (list.size() != 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    brokeContentAdapter.add(list.get(i));//将新获取的内容添加
                                }
                            }

                    }
                });


            }
        });

    }
    private void DialogShow()
    {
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
                        Intent intent=new Intent(MybrokecontentActivity.this,LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)//点击空白处不消失
                .show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(flag==1){
            // All three collections are cleared together so that page indexes and rows start over
            // in step.
            responseList.clear();//数据清空
            list.clear();
            brokeContentAdapter.clear();
            pageNum=1;//从第一页重新加载
            doget();//刷新数据

            flag=0;//更新为0，防止重复刷新
        }
    }
}
