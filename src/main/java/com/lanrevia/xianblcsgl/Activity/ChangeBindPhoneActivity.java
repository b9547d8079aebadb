/*
 * Lets a signed-in user rebind the account to a new phone number in two network steps: a GET that
 * asks the server to send a verification code to the entered number, then a multipart POST
 * carrying the user id, new number, code and old number. Both OkHttp callbacks run off the main
 * thread and hand their results to the single handler as Messages, whose what value picks the
 * branch: 1 for the rebind reply, 5 for an HTTP 401, anything else for the code request (sent as
 * 2). When the rebind reply has code "200", the new number goes into the shared
 * MainActivity.userInfo and is passed to UserDBOperate before the screen closes. The rebind button
 * is greyed and disabled while its request is in flight, and the failure paths handled here turn
 * it back on.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.SQLlite.UserDBOperate;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.CountDownTimerUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBindPhoneActivity extends AppCompatActivity{
    private ImageView img_back;
    private TextView text_phone;
    private EditText edit_phone;
    private EditText edit_security_code;
    private Button btn_request_security_code;
    private Button btn_change_phone;

    /**
     * Replaced by a fresh client on every request, in both UpdatePhoneNumber and SendSecurityCode.
     */
    private OkHttpClient okHttpClient;

    /**
     * A new timer is built on each successful send-code tap; the handler's "500" branch ends the
     * most recent one early.
     */
    private CountDownTimerUtils mCountDownTimerUtils;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj != null) {
                // what 1 comes only from UpdatePhoneNumber and carries the raw response body of
                // the rebind request.
                if(msg.what == 1)
                {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // The server's code field is compared as a string, so a numeric 200 in the
                        // JSON passes as well, because getString converts it.
                        if (jsonObject.getString("code").equals("200")) {
                            Toast.makeText(ChangeBindPhoneActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            // The number is read from the edit field as it is at the moment of
                            // handling, not from the request that was sent.
                            MainActivity.userInfo.setUserNumber(edit_phone.getText().toString());
                            UserDBOperate dbOperate = new UserDBOperate(ChangeBindPhoneActivity.this);
                            Log.d("保存","用户手机号");
                            // Hands the updated shared userInfo to changeUserPhone so the stored
                            // copy matches the new number.
                            dbOperate.changeUserPhone(MainActivity.userInfo);

                            finish();
                        } else {
                            Toast.makeText(ChangeBindPhoneActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            // Turns the button back on so the user can correct the code and try
                            // again.
                            btn_change_phone.setEnabled(true);
                            btn_change_phone.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }
                    } catch (JSONException e) {
                        Log.d("ParseNewsJsonError:", "" + e);
                        btn_change_phone.setEnabled(true);
                        btn_change_phone.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
                else if (msg.what == 5) {
                    btn_change_phone.setEnabled(true);
                    btn_change_phone.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    DialogShow();
                }
                else{
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getString("code").equals("200")) {
                            Toast.makeText(ChangeBindPhoneActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        else if(jsonObject.getString("code").equals("500"))
                        {
                            Toast.makeText(ChangeBindPhoneActivity.this,  jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            // Ends the countdown started at send time early when the server
                            // answers "500", calling onFinish itself before cancel.
                            mCountDownTimerUtils.onFinish();
                            mCountDownTimerUtils.cancel();
                        }
                    } catch (JSONException e) {
                        Log.d("ParseNewsJsonError:", "" + e);
                    }
                }
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phone);

        init();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Masks the current number by keeping the first three characters and everything from index
        // 7 onward, e.g. 13812345678 becomes 138****5678. The stored number must have at least 7
        // characters or substring throws.
        String tenpPhone = MainActivity.userInfo.getUserNumber().substring(0, 3) + "****"
                + MainActivity.userInfo.getUserNumber().substring(7, MainActivity.userInfo.getUserNumber().length());
        text_phone.setText("当前账号绑定的手机号：" + tenpPhone);

        //发送验证码
        btn_request_security_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: not empty, exactly 11 characters, then the isMobile
                // pattern; only the first failing check is reported.
                if (edit_phone.getText().toString() == null || "".equals(edit_phone.getText().toString())) {
                    Toast.makeText(ChangeBindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (edit_phone.getText().toString().length() != 11) {
                        Toast.makeText(ChangeBindPhoneActivity.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                    } else  {
                        if(!isMobile(edit_phone.getText().toString()))
                        {
                            Toast.makeText(ChangeBindPhoneActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        } else {
                            // The number goes into the query unencoded, which is acceptable only
                            // because isMobile has already limited it to digits.
                            String url = ServerUrl.URL + "/verify/sendVerify?number=" + edit_phone.getText().toString()+"&type=2";
                            SendSecurityCode(url);


                            //设置倒计时类 总时长 间隔（毫秒）
                            mCountDownTimerUtils = new CountDownTimerUtils(btn_request_security_code, 60000L, 1000L);
                            //开始倒计时
                            mCountDownTimerUtils.start();
                        }
                    }
                }
            }
        });

        btn_change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the send-code path, this one does not apply isMobile; it checks only
                // emptiness and length, then requires a non-empty code.
                if (edit_phone.getText().toString() == null || "".equals(edit_phone.getText().toString())) {
                    Toast.makeText(ChangeBindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (edit_phone.getText().toString().length() != 11) {
                        Toast.makeText(ChangeBindPhoneActivity.this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        //接口调用
                        if (edit_security_code.getText().toString() == null || "".equals(edit_security_code.getText().toString())) {
                            Toast.makeText(ChangeBindPhoneActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            // Disabled before the request goes out, so repeated taps cannot submit
                            // it twice while it is pending.
                            btn_change_phone.setEnabled(false);
                            btn_change_phone.setBackgroundColor(getResources().getColor(R.color.gray));

                            // The old number sent to the server is the one currently held in
                            // userInfo, not any value typed on screen.
                            UpdatePhoneNumber(MainActivity.userInfo.getUserId(), edit_phone.getText().toString(), edit_security_code.getText().toString(),
                                    MainActivity.userInfo.getUserNumber());
                        }
                    }
                }
            }
        });

    }

    /**
     * Matches a whole 11-digit string: a leading 1, then one of 3, 4, 5, 7, 8 or 9, then nine more
     * digits. For example 13812345678 matches but 12812345678 fails on its second digit; null or
     * empty input returns false before the regex runs.
     */
    public static boolean isMobile(final String mobile) {
        String num = "[1][345789]\\d{9}";
        if (TextUtils.isEmpty(mobile)) return false;
        else return mobile.matches(num);
    }

    private void init() {
        img_back = findViewById(R.id.img_back);
        text_phone = findViewById(R.id.text_phone);
        edit_phone = findViewById(R.id.edit_phone);
        edit_security_code = findViewById(R.id.edit_security_code);
        btn_request_security_code = findViewById(R.id.btn_request_security_code);
        btn_change_phone = findViewById(R.id.btn_change_phone);
    }

    private void UpdatePhoneNumber(String business_id, String business_number, String code, String business_old_number) {

        String url = ServerUrl.URL + "/business/updateNumber";
        Log.d("URL:", "-----" + url);

        // Form field names are what the server reads: business_id, business_number (the new
        // number), code, and number (the old one).
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("business_id", business_id)
                .addFormDataPart("business_number", business_number)
                .addFormDataPart("code", code)
                .addFormDataPart("number", business_old_number)
                .build();

        okHttpClient = new OkHttpClient();
        // The Authorization value is the token head and the token joined with nothing added
        // between them.
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(url)
                .method("POST", requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure on a background thread, so the toast and the button
                // change are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangeBindPhoneActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                        btn_change_phone.setEnabled(true);
                        btn_change_phone.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                });
                Log.d("NetworkError", "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                // 401 is tested before isSuccessful so that an expired session leads to the
                // re-login dialog instead of the generic network toast.
                if (response.code() == 401) {
                    message.what = 5;
                    message.obj = "error";

                    handler.sendMessage(message);
                } else {
                    if (!response.isSuccessful()) {
                        // Other non-2xx replies reuse onFailure so they get the same toast and
                        // button restore.
                        onFailure(call, new IOException("Unexpected code " + response));
                        return;
                    }
                    message.what = 1;
                    // body().string() reads the whole body once; the handler parses it later on
                    // the main thread.
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Plain GET without an Authorization header; the phone number and type are already in the URL.
     */
    private void SendSecurityCode(String url) {
        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangeBindPhoneActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                Log.d("NetworkError", "" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                if (!response.isSuccessful()) {
                    // On a non-2xx reply nothing reaches the handler, so no toast is shown, while
                    // the countdown keeps running.
                    throw new IOException("Unexpected code " + response);
                }
                // Any what other than 1 or 5 lands in the handler's code-request branch.
                message.what = 2;
                message.obj = response.body().string();
                if (message.obj != null) {
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by touching outside it; "重新登录" opens LoginSelectActivity
     * without finishing this screen, and "取消" only closes the dialog.
     */
    private void DialogShow() {
        new AlertDialog.Builder(this).setTitle("温馨提示")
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
                        Intent intent = new Intent(ChangeBindPhoneActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
