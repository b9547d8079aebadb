/*
 * Changes the signed-in user's password. After local input checks, the old and new passwords go to
 * the server as URL-encoded query parameters of a GET request, sent to one of two endpoints chosen
 * by the shared user type. The OkHttp callback handles an HTTP 401 by showing the re-login dialog
 * on the UI thread and forwards any successful body to handlerVerify. There the server message is
 * shown as a toast, and on code "200" the screen closes.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChangePasswordActivity extends AppCompatActivity {

    private ImageView img_back;
    private EditText edit_old_password;
    private EditText edit_new_password;
    private EditText edit_confirm_password;
    private Button btn_verify;

    /**
     * A new client is created on each SendChangePassword call.
     */
    private OkHttpClient okHttpClient;

    @SuppressLint("HandlerLeak")
    private Handler handlerVerify = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        finish();
                    } else if (jsonObject.getString("code").equals("500")) {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d("ParseNewsJsonError:", "" + e);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        init();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: old password non-empty, new password non-empty and at least 6
                // characters, confirmation non-empty and equal to the new password. Only the first
                // failure is reported.
                if (edit_old_password.getText().toString() == null || "".equals(edit_old_password.getText().toString())) {
                    Toast.makeText(ChangePasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                } else {
                    if (edit_new_password.getText().toString() == null || "".equals(edit_new_password.getText().toString())) {
                        Toast.makeText(ChangePasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else if (edit_new_password.getText().toString().length() < 6) {
                        Toast.makeText(ChangePasswordActivity.this, "密码由6-12位数字或字母组成", Toast.LENGTH_SHORT).show();
                    } else {
                        if (edit_confirm_password.getText().toString() == null || "".equals(edit_confirm_password.getText().toString())) {
                            Toast.makeText(ChangePasswordActivity.this, "请输入再次输入密码", Toast.LENGTH_SHORT).show();
                        } else if (edit_new_password.getText().toString().equals(edit_confirm_password.getText().toString())) {
                            // Arguments follow the signature's order: new password, current phone
                            // number from userInfo, old password.
                            SendChangePassword(edit_new_password.getText().toString(), MainActivity.userInfo.getUserNumber(), edit_old_password.getText().toString());
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, "输入的两次密码不一致！请重新输入。", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void init() {
        img_back = findViewById(R.id.img_back);
        edit_old_password = findViewById(R.id.edit_old_password);
        edit_new_password = findViewById(R.id.edit_new_password);
        edit_confirm_password = findViewById(R.id.edit_confirm_password);
        btn_verify = findViewById(R.id.btn_verify);
    }

    private void SendChangePassword(String newpassword, String number, String oldpassword) {
        // User type "-3" selects the business endpoint keyed by user id; every other type uses the
        // admin endpoint keyed by phone number. Both URLs contain '?', which the path-only logging
        // below relies on.
        String url;
        if ("-3".equals(MainActivity.userInfo.getUserType())) {
            // Uri.encode escapes characters such as & or = in the passwords so they cannot split
            // the query; the id and number are appended as they are.
            url = ServerUrl.URL + "/business/updatePassword?business_id=" + MainActivity.userInfo.getUserId() + "&business_password="
                    + Uri.encode(oldpassword) + "&newPassword=" + Uri.encode(newpassword);
        } else {
            url = ServerUrl.URL + "/admin/updatePassword?newpassword=" + Uri.encode(newpassword) + "&number=" + number + "&oldpassword=" + Uri.encode(oldpassword);
        }
        // the query holds the passwords, so only the path is logged
        Log.d("URL:", "-----" + url.substring(0, url.indexOf('?')));
        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError", "" + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangePasswordActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                Log.e("2222222222222222", String.valueOf(response.code()));
                // A 401 is handled directly with runOnUiThread rather than through the handler.
                if (response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();
                        }
                    });
                } else {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply other than 401 throws here, so nothing reaches
                        // handlerVerify and no message appears.
                        throw new IOException("Unexpected code " + response);
                    }
                    // The what value is set but not read by handlerVerify.
                    message.what = 1;
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        handlerVerify.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Non-cancelable dialog; "重新登录" opens LoginSelectActivity and leaves this screen on the back
     * stack, while "取消" just closes the dialog.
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
                        Intent intent = new Intent(ChangePasswordActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
