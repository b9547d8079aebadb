/*
 * Shows a single score record whose id comes in through the "id" intent extra. onCreate calls
 * getInfo, which sends a GET to /section/getScoreDetail with the stored token header. A readable
 * reply goes as a Message to handlerDetail, which fills twelve grade labels, the date, the total
 * and the remark. A 401 reply shows a re-login dialog and sets flag, and onResume then fetches the
 * record again when the user comes back.
 */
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkDetailActivity extends AppCompatActivity {
    private TextView
            total_mark,
            remark_text,
            date_text,
            mark1_text,
            mark2_text,
            mark3_text,
            mark4_text,
            mark5_text,
            mark6_text,
            mark7_text,
            mark8_text,
            mark9_text,
            mark10_text,
            mark11_text,
            mark12_text;
    /**
     * Kept so that onResume can repeat the request for the same record.
     */
    private String id;
    /**
     * Set to 1 on the OkHttp thread after a 401 and read on the main thread in onResume; 1 means a
     * refetch is pending.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_detail);
        id = getIntent().getStringExtra("id");
        // Starting the request before init binds the views works because the reply reaches
        // handlerDetail through the main thread's queue, which runs only after onCreate returns.
        getInfo(id);
        init();
        ImageView back_button_inmarkdetil = findViewById(R.id.back_button_inmarkdetil);
        back_button_inmarkdetil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    void init(){
        mark1_text = (TextView)findViewById(R.id.mark1_text);
        mark2_text = (TextView)findViewById(R.id.mark2_text);
        mark3_text = (TextView)findViewById(R.id.mark3_text);
        mark4_text = (TextView)findViewById(R.id.mark4_text);
        mark5_text = (TextView)findViewById(R.id.mark5_text);
        mark6_text = (TextView)findViewById(R.id.mark6_text);
        mark7_text = (TextView)findViewById(R.id.mark7_text);
        mark8_text = (TextView)findViewById(R.id.mark8_text);
        mark9_text = (TextView)findViewById(R.id.mark9_text);
        mark10_text = (TextView)findViewById(R.id.mark10_text);
        mark11_text = (TextView)findViewById(R.id.mark11_text);
        mark12_text = (TextView)findViewById(R.id.mark12_text);
        total_mark = (TextView)findViewById(R.id.mark_total);
        remark_text =(TextView)findViewById(R.id.remark_inmark);
        date_text =(TextView)findViewById(R.id.date_inmark);
    }
    void getInfo(String mid)
    {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The header value is tokenHead followed directly by token; no separator is added here.
        Request request = new Request.Builder().addHeader("Authorization",
                MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/section/getScoreDetail?id="+mid)
                .method("GET", null)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误："+e.getMessage());
                // This callback runs on an OkHttp worker thread, so the Toast is shown on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MarkDetailActivity.this,"连接服务器失败，请开启网络或稍后尝试！",Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test", "成功了吗？:"+response.isSuccessful());
                // The body is read before the status check so that it can be logged in every case.
                // It can be read only once.
                String str = response.body().string();
                // A 401 is handled before the success check. The dialog must be built on the UI
                // thread, so it is posted there. Other non-2xx codes send no message, and the
                // labels keep their layout text.
                if (response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();
                        }
                    });
                    flag = 1;
                }else {
                    if (response.isSuccessful()) {
                        message.what = 1;
                        message.obj = str;
                        if (message.obj != null) {
                            handlerDetail.sendMessage(message);
                        }
                    }
                }
                Log.e("test", str);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

        });
    }
    @SuppressLint("HandlerLeak")
    private Handler handlerDetail = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject1;
            try {
                // The what field is not checked here. Every value is read before any label is set,
                // so a missing key throws into the silent catch and leaves all labels unchanged.
                jsonObject1 = new JSONObject((String) msg.obj);
                JSONObject jsonObject = jsonObject1.getJSONObject("data");
                if (jsonObject != null) {
                    String date = jsonObject.getString("date");
                    String score1 = jsonObject.getString("score1");
                    String score2 = jsonObject.getString("score2");
                    String score3 = jsonObject.getString("score3");
                    String score4 = jsonObject.getString("score4");
                    String score5 = jsonObject.getString("score5");
                    String score6 = jsonObject.getString("score6");
                    String score7 = jsonObject.getString("score7");
                    String score8 = jsonObject.getString("score8");
                    String score9 = jsonObject.getString("score9");
                    String score10 = jsonObject.getString("score10");
                    String score11 = jsonObject.getString("score11");
                    String score12 = jsonObject.getString("score12");
                    String remark = jsonObject.getString("remark");
                    String total_score = jsonObject.getString("score");

                    mark1_text.setText(changeLever(score1));
                    mark2_text.setText(changeLever(score2));
                    mark3_text.setText(changeLever(score3));
                    mark4_text.setText(changeLever(score4));
                    mark5_text.setText(changeLever(score5));
                    mark6_text.setText(changeLever(score6));
                    mark7_text.setText(changeLever(score7));
                    mark8_text.setText(changeLever(score8));
                    mark9_text.setText(changeLever(score9));
                    mark10_text.setText(changeLever(score10));
                    mark11_text.setText(changeLever(score11));
                    mark12_text.setText(changeLever(score12));
                    // Keeps only the text before the first "T", which drops the time part of an
                    // ISO-style timestamp.
                    date_text.setText("日期："
                            + date.substring(0,date.indexOf("T")));
                    total_mark.setText("总分："+total_score);
                    remark_text.setText("备注："+remark);
                }
            } catch (JSONException ignored) {

            }
        }
    };
    /**
     * Maps grade codes to words: "1" becomes 不合格, "2" 合格, "3" 中 and "4" 良. Any other string, such
     * as "5" or "0", becomes 优.
     */
    public String changeLever(String score)
    {
        return score.equals("1")?"不合格"
                :score.equals("2")?"合格"
                :score.equals("3")?"中"
                :score.equals("4")?"良"
                :"优";
    }
    /**
     * The dialog cannot be dismissed by tapping outside it. Cancel only closes it, and flag stays
     * 1 until the next onResume. Re-login opens LoginSelectActivity without finishing this screen,
     * so returning from it triggers the refetch in onResume.
     */
    private void DialogShow() {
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
                        Intent intent = new Intent(MarkDetailActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false)
                .show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, when flag is 0, so this refetches only after a 401.
        // Resetting flag means only one extra request is made per 401.
        if(flag == 1)
        {
            getInfo(id);
            flag = 0;
        }
    }
}
