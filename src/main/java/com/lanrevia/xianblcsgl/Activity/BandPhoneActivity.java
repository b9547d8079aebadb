/*
 * Binds a phone number to the store id from the launching intent, after the user requests and
 * enters an SMS code. Both click handlers validate the number locally, then send OkHttp requests
 * whose callbacks run off the main thread and forward the body to the handler as a Message: what 1
 * for the bind reply, 2 for the code reply, 5 for HTTP 401. The handler runs on the main thread,
 * updates the shared MainActivity.userInfo on a successful bind and returns RESULT_OK. The bind
 * button stays disabled while a bind is in flight.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.SQLlite.UserDBOperate;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.CountDownTimerUtils;
import com.lanrevia.xianblcsgl.Util.UtilTool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BandPhoneActivity extends AppCompatActivity {

    private ImageView img_back;
    private EditText edit_phone;
    private EditText edit_security_code;
    private Button btn_bind;
    private Button btn_request_security_code;
    /**
     * Created anew on each valid code request; the handler stops it when the server answers a code
     * request with 500.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Replaced by a new client on every request rather than shared between them.
     */
    private OkHttpClient okHttpClient;
    /**
     * Store id from the intent's storeid extra, sent as business_id when binding; it stays null if
     * the extra is absent.
     */
    private String storeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_phone);

        Intent intent=getIntent();
        storeid=intent.getStringExtra("storeid");

        img_back=(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_security_code=(EditText)findViewById(R.id.edit_security_code);
        btn_bind=(Button)findViewById(R.id.btn_bind);
        btn_request_security_code=(Button)findViewById(R.id.btn_request_security_code);


        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: non-empty number, exactly 11 characters, non-empty code,
                // then the isMobile pattern, so only the first failing rule shows its toast.
                if(edit_phone.getText().toString() !=null &&
                        !"".equals(edit_phone.getText().toString())){
                    if(edit_phone.getText().toString().length()!=11){
                        Toast.makeText(BandPhoneActivity.this,"请输入11位手机号",Toast.LENGTH_SHORT).show();
                    }else{
                        if(edit_security_code.getText().toString() !=null &&
                                !"".equals(edit_security_code.getText().toString())){
                            if(!isMobile(edit_phone.getText().toString())){
                                Toast.makeText(BandPhoneActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                            }else{
                                // Disabling before the request stops a second tap from sending a
                                // duplicate bind; every failure path restores the colorPrimary
                                // background and enables it again, while success finishes the
                                // screen.
                                btn_bind.setEnabled(false);
                                btn_bind.setBackgroundColor(getResources().getColor(R.color.gray));
                                BindPhoneNumber(storeid,edit_phone.getText().toString(),
                                        edit_security_code.getText().toString());
                            }
                        }else{
                            Toast.makeText(BandPhoneActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();

                        }
                    }
                }else{
                    Toast.makeText(BandPhoneActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_request_security_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edit_phone.getText().toString() !=null &&
                        !"".equals(edit_phone.getText().toString())){
                    if(edit_phone.getText().toString().length()!=11){
                        Toast.makeText(BandPhoneActivity.this,"请输入11位手机号",Toast.LENGTH_SHORT).show();
                    }else{
                        if(!isMobile(edit_phone.getText().toString())){
                            Toast.makeText(BandPhoneActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                        }else{
                            // The number goes into the query unencoded; by this point isMobile has
                            // limited it to eleven digits.
                            String url=ServerUrl.URL+"/verify/sendVerify?number="
                                    +edit_phone.getText().toString()+"&type=2";
                                    // The countdown starts as soon as the request is queued,
                                    // before any reply, and runs 60000 ms with 1000 ms ticks; the
                                    // handler can only process the reply after this click handler
                                    // returns, so the timer is already assigned when a 500 reply
                                    // stops it.
                                    SendSecurityCode(url);
                        //启动倒计时器
                        mCountDownTimerUtils = new CountDownTimerUtils(btn_request_security_code, 60000, 1000);
                        mCountDownTimerUtils.start();
                        }
                    }
                }else{
                    Toast.makeText(BandPhoneActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /*
验证手机号
 */
public static boolean isMobile(String number) {
    // Example: 13000000000 matches (1, then 3, then nine digits); a string whose second digit is 2
    // fails, and 10 or 12 digits fail because matches() needs the whole string to fit.
    String num = "[1][345789]\\d{9}";//"[1]"代表第1位为数字1，"[345789]"代表第二位可以为3、4、5、7、8、9中的一个，"\\d{9}"代表后面是数字0到9的9个数字，总共十一位
    // Null or empty input returns false before matches() is reached.
    if (TextUtils.isEmpty(number)) {
        return false;
    } else {
        //matches():字符串是否在给定的正则表达式匹配
        return number.matches(num);
    }
}

    /*
绑定手机号
 */
    private void BindPhoneNumber(String business_id,String business_number,String code) {
        String url=ServerUrl.URL+"/business/bind_number";
        Log.d("URL:","-----"+url);
        okHttpClient=new OkHttpClient();
        MediaType mediaType = MediaType.parse("text/plain");
        // The three values go as multipart form fields in the POST body, not in the query string.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("business_id", business_id)
                .addFormDataPart("business_number",business_number)
                .addFormDataPart("code",code)
                .build();

                // The header value is the token head and token from MainActivity.userInfo joined
                // with nothing between them, so any separator has to come from the head value
                // itself.
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                        .method("POST", body)
                        .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast and the button belong to the UI thread, so they are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BandPhoneActivity.this,"连接服务器失败，请开启网络或稍后尝试！",Toast.LENGTH_LONG).show();
                        btn_bind.setEnabled(true);
                        btn_bind.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                });
                Log.d("NetworkError",""+e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message=new Message();
                Log.d("返回码1:",""+response.isSuccessful());
                // 401 is checked first and becomes what 5, which offers re-login; the string
                // "error" only lets the handler's non-null obj check pass.
                if (response.code()==401) {
                    message.what = 5;
                    message.obj="error";
                    handler.sendMessage(message);
                }else{
                    if (!response.isSuccessful()) {
                        // Any other non-success status calls onFailure directly, so it gets the
                        // same toast and button reset as a network error.
                        onFailure(call, new IOException("Unexpected code " + response));
                    }else{
                        message.what=1;
                        // body().string() reads the whole body on this background thread; only the
                        // resulting String crosses to the handler.
                        message.obj =response.body().string();
                        if(message.obj!=null){
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        });
    }

    /*
发送验证码
 */
    private void SendSecurityCode(String url) {
        okHttpClient=new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BandPhoneActivity.this,"连接服务器失败，请开启网络或稍后尝试！",Toast.LENGTH_LONG).show();
                    }
                });
                Log.d("NetworkError",""+e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message=new Message();
                Log.d("返回码1:",""+response.isSuccessful());
                // Unlike the bind call, a non-success status here throws out of the callback, so
                // no message reaches the handler, no toast appears and the countdown keeps
                // running.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }else{
                    message.what=2;
                    message.obj =response.body().string();
                    if(message.obj!=null){
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /*
弹出对话框
*/
    private void DialogShow() {
        // Shown on a 401 and not cancelable, so the user must pick a button; the re-login button
        // starts LoginSelectActivity without finishing this screen.
        final AlertDialog.Builder builder = new AlertDialog.Builder(BandPhoneActivity.this);
        builder.setTitle("温馨提示")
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
                        Intent intent=new Intent(BandPhoneActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with a null obj are dropped; every sender sets obj, so this only filters a
            // body that came back null.
            if(msg.obj!=null){
                if(msg.what==1){
                    try{
                        JSONObject jsonObject=new JSONObject((String)msg.obj);
                        if(jsonObject.getString("code").equals("200")){
                            Toast.makeText(BandPhoneActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            // The shared user record is updated before the thread below starts, so
                            // the copy it saves carries the new number and login state 1.
                            MainActivity.userInfo.setUserNumber(edit_phone.getText().toString());
                            MainActivity.userInfo.setUserLoginState("1");
                            // Fetching the avatar runs off the main thread; the user is saved to
                            // the local database only when a bitmap comes back, and the activity
                            // finishes without waiting for this thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    MainActivity.isSaveUser = 1;
                                    Bitmap Userbitmap =
                                            UtilTool.getbitmap(getApplicationContext(), MainActivity.userInfo.getUserAvatarUrl());
                                    UserDBOperate dbOperate = new UserDBOperate(getApplicationContext());
                                    if (Userbitmap != null) {
                                        Log.d("保存","用户信息");
                                        dbOperate.saveUser(Userbitmap,MainActivity.userInfo);
                                    }
                                }
                            }.start();
                            // The original launch intent is returned as the result data, so the
                            // caller gets its own extras, including storeid, back with RESULT_OK.
                            Intent intent=getIntent();
                            //setResult()函数向上一层返回数据。
                            //设置返回数据
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            Toast.makeText(BandPhoneActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            // A non-200 reply leaves the screen open and re-arms the button so the
                            // user can correct the code and retry.
                            btn_bind.setEnabled(true);
                            btn_bind.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }catch(JSONException e){
                        Log.d("ParseNewsJsonError:",""+e);
                        btn_bind.setEnabled(true);
                        btn_bind.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                }else if(msg.what==5){
                    DialogShow();
                    btn_bind.setEnabled(true);
                    btn_bind.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    try {
                        JSONObject jsonObject=new JSONObject((String)msg.obj);
                        if( jsonObject.getString("code").equals("200")){
                            Toast.makeText(BandPhoneActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        }else{
                            // On 500 the timer's onFinish is run early and the timer cancelled;
                            // codes other than 200 and 500 produce no toast.
                            if( jsonObject.getString("code").equals("500")){
                                Toast.makeText(BandPhoneActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                mCountDownTimerUtils.onFinish();
                                mCountDownTimerUtils.cancel();
                            }
                        }
                    }catch(JSONException e){
                        Log.d("ParseNewsJsonError:",""+e);
                    }
                }
            }
        }
    };
}
