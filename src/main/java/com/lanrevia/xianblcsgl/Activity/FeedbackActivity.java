/*
 * Checks the feedback text and a contact phone number, then posts them as a form to the feedback
 * endpoint. The form also carries the user id, and the request carries the authorization header,
 * both taken from MainActivity.userInfo. The OkHttp callback runs off the main thread, so it only
 * turns the response into a Message. The main-thread Handler re-enables the submit button and
 * shows the outcome. Code 1 carries the body, 2 means HTTP 401, and 0 covers a network failure or
 * any other non-success status.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//意见反馈
public class FeedbackActivity extends AppCompatActivity {
    private EditText feedback_content, feedback_phone;
    private Button submit;

    /**
     * Every message re-enables the submit button, whatever its code, because the button was
     * disabled before sending.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            submit.setEnabled(true);
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // Success needs the JSON field code to equal the string "200". A body without
                    // code, or one that is not JSON, throws JSONException and is shown as a plain
                    // failure. optString does not throw when message is absent.
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的反馈！", Toast.LENGTH_SHORT).show();
                        // Closing the screen on success keeps the same form from being sent again.
                        finish();
                    } else {
                        Toast.makeText(FeedbackActivity.this, "提交失败！" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(FeedbackActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                Toast.makeText(FeedbackActivity.this, "您的身份已过期，请重新登陆！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FeedbackActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedback_content = findViewById(R.id.feedback_content);
        feedback_phone = findViewById(R.id.feedback_phone);
        submit = findViewById(R.id.feedback_submit);
        findViewById(R.id.back_button_infeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the content is trimmed; the phone is checked exactly as typed.
                String content = feedback_content.getText().toString().trim();
                String phone = feedback_phone.getText().toString();
                if (content.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
                } else if (!isMobile(phone)) {
                    Toast.makeText(FeedbackActivity.this, "请输入正确的联系电话！", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until the handler gets a reply, which blocks
                    // double submission.
                    submit.setEnabled(false);
                    sendFeedback(content, phone);
                }
            }
        });
    }

    //验证手机号：第1位为1，第2位为3、4、5、7、8、9之一，共十一位数字
    public static boolean isMobile(String number) {
        // matches needs the whole string to fit. For example, 13812345678 passes, but 12812345678
        // (second digit 2) and any ten-digit number fail.
        String num = "[1][345789]\\d{9}";
        if (TextUtils.isEmpty(number)) return false;
        else return number.matches(num);
    }

    private void sendFeedback(String content, String phone) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        RequestBody body = new FormBody.Builder()
                .add("userId", String.valueOf(MainActivity.userInfo.getUserId()))
                .add("content", content)
                .add("phone", phone)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/feedback/add")
                .method("POST", body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An empty message has what 0, which the handler reports as a connection error.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // what stays 0 for statuses that are neither 401 nor 2xx, such as 500, so those
                // also show the connection message.
                Message message = new Message();
                if (response.code() == 401) {
                    message.what = 2;
                } else if (response.isSuccessful()) {
                    message.what = 1;
                    // The body is read here on the callback thread because string() does blocking
                    // I/O and the body can be consumed only once.
                    message.obj = response.body().string();
                }
                handler.sendMessage(message);
            }
        });
    }
}
