/*
 * Lets a user sign in with a phone number and password and stores the resulting session in the
 * shared MainActivity state. The login button checks both fields, disables itself and calls Login,
 * which posts a JSON body to the server's /admin/login endpoint through OkHttp without blocking.
 * The network callbacks run off the UI thread, so they hand their outcome to handler as a Message:
 * what=1 carries the raw reply and what=0 carries an error text to show. On a reply whose code is
 * "200", handler fills MainActivity.userInfo, starts a background save of the user to the local
 * database, returns RESULT_OK and finishes. onCreate also asks for location, storage, camera and
 * internet permissions that are not yet granted.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private ImageView img_back;
    private TextView text_registered;
    private EditText edit_account;
    private EditText edit_password;
    private Button btn_login;
    private TextView text_forget_password;
    /**
     * Replaced by a new client on every Login call.
     */
    private OkHttpClient okHttpClient;
    public static String token;

    /**
     * Request code sent with the permission request in initialPermission.
     */
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 初始化
        init();
        // Closing through the back arrow sets no result, so the caller receives Android's default
        // RESULT_CANCELED.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        text_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        RegisterActivity.class);
                intent.putExtra("from", "LoginActivity");
                startActivity(intent);
            }
        });
        // Runs once per creation, before any login attempt; the login button does not wait for the
        // user's answer.
        initialPermission();
        // 登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is checked first, so when both fields are empty only the phone
                // prompt is shown.
                if(edit_account.getText().toString() == null || "".equals(edit_account.getText().toString())){
                    Toast.makeText(LoginActivity.this,"请输入手机号", Toast.LENGTH_SHORT).show();
                }else if(edit_password.getText().toString() == null || "".equals(edit_password.getText().toString())){
                    Toast.makeText(LoginActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The button stays disabled and gray until the handler re-enables it, which
                    // happens on network failure, an HTTP error, a non-200 code or an unreadable
                    // reply. This blocks a second login while one is pending.
                    btn_login.setEnabled(false);
                    btn_login.setBackgroundColor(getResources().getColor(R.color.gray));
                    // The two "123" strings fill loginLongitude and loginLatitude, and "Android"
                    // fills loginDeviceId.
                    Login(edit_account.getText().toString(), edit_password.getText().toString(), "123",
                            "123", "Android");
                }
            }
        });

        // 忘记密码
        text_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void init() {
        img_back = findViewById(R.id.img_back);
        text_registered = findViewById(R.id.text_registered);
        edit_account = findViewById(R.id.edit_account);
        edit_password = findViewById(R.id.edit_password);
        btn_login = findViewById(R.id.btn_login);
        text_forget_password = findViewById(R.id.text_forget_password);
    }

    // 登录
    private void Login(String userNumber, String userPassword, String loginLongitude,
                       String loginLatitude, String loginDeviceId){

        // Builds the body from the five arguments plus MainActivity.registrationID and a fixed
        // deviceType of "1". A JSONException from put is only printed, and the request is still
        // sent with whichever fields were added before the failure.
        String url = ServerUrl.URL + "/admin/login";
        Log.d("URL:", "-----" + url);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject json = new JSONObject();
        // 将用户填写的值加入到JSON对象中
        try {
            json.put("userNumber", userNumber);
            json.put("userPassword", userPassword);
            json.put("loginLongitude", loginLongitude);
            json.put("loginLatitude", loginLatitude);
            json.put("loginDeviceId", loginDeviceId);
            json.put("registrationId",MainActivity.registrationID);
            json.put("deviceType","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        okHttpClient =new OkHttpClient();
        // 将JSON解析成字符串
        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(json));
        // 发送数据
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread where views
        // must not be touched. Every outcome therefore becomes a Message for handler, which was
        // created on the main thread while this activity was being built.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 0;
                message.obj = "连接网络失败！请稍后再试！";
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                // isSuccessful means an HTTP 2xx status. The body can be read only once, and it is
                // read here as a whole string for handler to parse.
                if (response.isSuccessful()) {
                    message.what = 1;
                    message.obj = response.body().string();
                    if( message.obj != null){
                        handler.sendMessage(message);
                    }
                } else {
                    // Any non-2xx status, whatever the cause, is reported to the user as a wrong
                    // account or password.
                    message.what = 0;
                    message.obj = "登录失败，请检查您输入的账号和密码！";
                    if( message.obj != null){
                        handler.sendMessage(message);
                    }
                }
            }

        });
    }

    /**
     * Runs on the main thread. what=1 means a 2xx reply to be parsed, and any other message is a
     * ready error text shown as a long Toast. Each failure path turns the button back on and
     * restores colorPrimary.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1&& msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // getString also turns a numeric 200 into "200", so the check passes whether
                    // the server sends the code as a number or as a string. Any other code is
                    // treated as rejected credentials.
                    if (jsonObject.getString("code").equals("200")){
                        // token获取成功
                        Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                        // 数据的获取,将用户信息保存到本地数据库中
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // getString followed by new JSONObject accepts "data" and "userInfo" both
                        // as nested objects and as JSON-encoded strings. Every key read below is
                        // required: a missing one throws into the catch, and the fields already
                        // copied into userInfo keep their new values.
                        MainActivity.userInfo.setToken(data.getString("token"));
                        MainActivity.userInfo.setTokenHead(data.getString("tokenHead"));
                        JSONObject user = new JSONObject(data.getString("userInfo"));
                        MainActivity.userInfo.setUserId(user.getString("userId"));
                        MainActivity.userInfo.setUserNumber(user.getString("userNumber"));
                        // getString returns the text "null" for a JSON null, so a user with no
                        // name is stored as "匿名".
                        MainActivity.userInfo.setUserName(user.getString("userName").equals("null")?"匿名":user.getString("userName"));
                        MainActivity.userInfo.setUserAvatarUrl(user.getString("userAvatar"));
                        MainActivity.userInfo.setUserSex(user.getString("userSex"));
                        MainActivity.userInfo.setUserType(user.getString("userType"));
                        MainActivity.userInfo.setUserAddress(user.getString("userAddress"));
                        MainActivity.userInfo.setUserBirthday(user.getString("userBirthday"));
                        MainActivity.userInfo.setUserIntroduction(user.getString("userIntroduction"));
                        // These two flags mark the session as active for the rest of the app.
                        MainActivity.userInfo.setUserLoginState("1");
                        MainActivity.login = 1;
                        // The avatar download is network work and cannot run on the main thread.
                        // isSaveUser is set before the download, but saveUser runs only when a
                        // bitmap comes back, so without an avatar nothing is written to the
                        // database.
                        new Thread() {
                            public void run() {
                                super.run();
                                MainActivity.isSaveUser = 1;
                                Bitmap Userbitmap = UtilTool.getbitmap(getApplicationContext(),
                                        MainActivity.userInfo.getUserAvatarUrl());
                                UserDBOperate dbOperate = new UserDBOperate(getApplicationContext());
                                if (Userbitmap != null) {
                                    Log.d("保存", "用户信息");
                                    dbOperate.saveUser(Userbitmap, MainActivity.userInfo);
                                }
                            }
                        }.start();
                        // Finishes right away without waiting for the save thread, and returns the
                        // launching intent with RESULT_OK.
                        Intent intent = getIntent();
                        LoginActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        Toast.makeText(LoginActivity.this,"登录失败，请检查您输入的账号和密码！",Toast.LENGTH_SHORT).show();

                        btn_login.setEnabled(true);
                        btn_login.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    }
                } catch (JSONException e) {
                    Log.d("ParseNewsJsonError:", "" + e);
                    Toast.makeText(LoginActivity.this,"登录失败！",Toast.LENGTH_SHORT).show();
                    btn_login.setEnabled(true);
                    btn_login.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }else {
                Toast.makeText(LoginActivity.this,(String)msg.obj,Toast.LENGTH_LONG).show();
                btn_login.setEnabled(true);
                btn_login.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    };

    /**
     * Collects only the permissions that are not yet granted, so a fully granted app sends no
     * request.
     */
    private ArrayList<String> permissionList = new ArrayList<>();
    private void initialPermission() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.INTERNET);
        }

        if (!permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[permissionList
                    .size()]);
            ActivityCompat.requestPermissions(LoginActivity.this, permissions,
                    REQUEST_PERMISSION);
        }
    }
}
