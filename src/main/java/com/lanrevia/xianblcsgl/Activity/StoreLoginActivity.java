/*
 * Signs a store in with its password and, on success, fills the shared MainActivity.userInfo
 * record from the server reply. The store id arrives in the "storeid" extra and is kept in a
 * public static field, which the forgot-password link passes on. Login posts a JSON body on an
 * OkHttp background thread, and the raw reply goes to a main-thread Handler that either re-enables
 * the button or stores the user. A store with a bound phone number finishes at once with
 * RESULT_OK. A store without one is sent to BandPhoneActivity first, and this screen returns
 * RESULT_OK only after that screen reports RESULT_OK.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.lanrevia.xianblcsgl.Util.UtilTool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreLoginActivity extends AppCompatActivity {
    //店铺id
    public static String storeid;
    //页面
    private EditText edit_password;
    private Button btn_login;
    private TextView text_forget_password;
    private ImageView back_button;
    //网络操作必用
    private OkHttpClient okHttpClient;
    /**
     * The same value is checked in onActivityResult to recognise the return from the phone-binding
     * screen.
     */
    private static final int REQUEST_CODE_BIND_PHONE = 9;  //直接去绑定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_login);

        // Each creation overwrites the static field, so the value seen elsewhere is that of the
        // most recently opened login screen.
        storeid = getIntent().getStringExtra("storeid");  //这就是店铺id

        //绑定
        btn_login = (Button) findViewById(R.id.btn_login);
        edit_password = (EditText) findViewById(R.id.edit_password);
        text_forget_password = (TextView) findViewById(R.id.text_forget_password);
        back_button=(ImageView) findViewById(R.id.back_button);
        //返回
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //忘记密码
        text_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), StoreForgetPasswordActivity.class);
                intent.putExtra("storeid",storeid);
                startActivity(intent);  //启动
            }
        });
        //登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; any other length is left to the server.
                if (edit_password.getText().toString() == null || "".equals(edit_password.getText().toString())) {
                    Toast.makeText(StoreLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled and greyed until a failure path restores it to
                    // colorPrimary, so only one login request is in flight at a time.
                    btn_login.setEnabled(false);
                    btn_login.setBackgroundColor(getResources().getColor(R.color.gray));
                    Login(storeid, edit_password.getText().toString());
                }
            }
        });
    }

    //网络请求操作，登录
    private void Login(final String business_id, final String business_password) {
        String url = ServerUrl.URL + "/business/businessLogin";

        Log.d("URL:", "-----" + url);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //创建json对象
        JSONObject json = new JSONObject();
        try {
            json.put("business_id", business_id);
            json.put("business_password", business_password);
            json.put("registrationId", MainActivity.registrationID);  //注册id
            json.put("deviceType", "1");     //  1 表示安卓端
        } catch (JSONException e) {
            // A put failure is only printed. The request still goes out with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(json));
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError", "" + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StoreLoginActivity.this, "连接服务器失败，请稍后尝试！", Toast.LENGTH_LONG).show();
                        btn_login.setEnabled(true);
                        btn_login.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                // A non-2xx status reuses onFailure, which shows the connection toast and restores
                // the button on the UI thread.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    message.what = 1;
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    //返回处理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread. Only code "200" counts as success. Any other code, a missing
        // key, or a "data" or "business" value that is not valid JSON shows "login failed" and
        // restores the button.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(StoreLoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                        //成功登陆
                        JSONObject data = new JSONObject(jsonObject.getString("data"));  //data中包含Business和token
                        //将网络状态内存信息更改，开一个线程保存用户信息
                        MainActivity.userInfo.setToken(data.getString("token"));
                        // "data" and its "business" entry are themselves JSON strings, so each is
                        // parsed again with new JSONObject.
                        MainActivity.userInfo.setTokenHead(data.getString("tokenHead"));
                        JSONObject user = new JSONObject(data.getString("business"));

                        // These values go straight into the shared in-memory user record that
                        // MainActivity holds.
                        MainActivity.userInfo.setUserId(user.getString("business_id"));
                        MainActivity.userInfo.setUserNumber(user.getString("business_number"));
                        MainActivity.userInfo.setUserName(user.getString("business_name"));
                        MainActivity.userInfo.setUserAvatarUrl(user.getString("business_avatar"));
                        //用户类型
                        MainActivity.userInfo.setUserType("-3");
                        //登录状态
                        MainActivity.userInfo.setUserLoginState("-1");

                        MainActivity.userInfo.setUserSex("1");
                        MainActivity.userInfo.setUserAddress("userAddress");
                        MainActivity.userInfo.setUserBirthday("2020-01-08");
                        MainActivity.userInfo.setUserIntroduction("userIntroduction");

                        //无账号则登陆，进行绑定手机号操作,直接显示的是输入框
                        if (user.getString("business_number") == null || "".equals(user.getString("business_number"))||"null".equals(user.getString("business_number"))) {
                            // A business_number that is null, empty, or the text "null" counts as
                            // unbound; org.json's getString returns "null" for a JSON null. In
                            // that case the login state stays "-1" and the phone-binding screen
                            // opens for a result.
                            Intent intent = new Intent(getApplicationContext(), BandPhoneActivity.class);
                            intent.putExtra("storeid",storeid);
                            startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);   //启动，用于返回
                        } else {

                            // The state is raised to "1" only for a store that already has a bound
                            // number.
                            MainActivity.userInfo.setUserLoginState("1");
                            //保存用户到本地数据库中
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // The flag is set on the worker thread before the avatar
                                    // download, so it is set even when the save below is skipped.
                                    MainActivity.isSaveUser = 1;
                                    // The avatar is fetched on this thread rather than the main
                                    // thread. The user row is written only when a bitmap comes
                                    // back.
                                    Bitmap Userbitmap=UtilTool.getbitmap(getApplicationContext(), MainActivity.userInfo.getUserAvatarUrl());
                                    UserDBOperate dbOperate = new UserDBOperate(getApplicationContext());
                                    if (Userbitmap != null) {
                                        Log.d("保存","用户信息");
                                        dbOperate.saveUser(Userbitmap, MainActivity.userInfo);    //存
                                    }
                                }
                            }.start();  //启动新线程，将用户保存到本地数据库中

                            // The screen returns RESULT_OK and closes without waiting for the save
                            // thread to finish.
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(StoreLoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                        btn_login.setEnabled(true);
                        btn_login.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    }
                } catch (JSONException e) {
                    Log.d("ParseNewsJsonError:", "" + e);
                    Toast.makeText(StoreLoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                    btn_login.setEnabled(true);
                    btn_login.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    };

    /**
     * Only a RESULT_OK coming back from the bind-phone request passes success on to this screen's
     * caller. Any other result leaves the login screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //requestCode 是自定义的请求码，区分不同的页面返回
            if (requestCode == REQUEST_CODE_BIND_PHONE) {
                //回执给到达页面，完成状态的回执
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
