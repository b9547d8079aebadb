/*
 * Lets a store reset its password with an SMS code. On start it posts the store id from the
 * "storeid" extra to fetch the bound phone number, then shows that number masked. The same number
 * is then used both to request a code and to submit the code with the new password. Every network
 * call runs on an OkHttp background thread and passes the raw reply text to one of two main-thread
 * Handlers: handlerBindPhone fills bingPhone and closes the loading dialog, and handlerVerify
 * reports results and closes the screen after a successful change. Both button actions read
 * bingPhone, so they depend on the phone lookup having finished.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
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
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.CountDownTimerUtils;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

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

public class StoreForgetPasswordActivity extends AppCompatActivity {

    //控件
    private ImageView img_back;    // 返回
    private Button btn_request_security_code;  //发送获取验证码
    private Button btn_verify;   //立即修改

    private EditText edit_security_code;  //输入验证码
    private EditText edit_new_password;     // 新密码
    private EditText edit_confirm_password;   //确认新密码

    private TextView text_phone;   //显示绑定手机号
    //网络操作
    private OkHttpClient okHttpClient;
    //加载提示框
    private LoadingDialog loadingDialog;
    //定时器工具
    private CountDownTimerUtils mCountDownTimerUtils;

    //变量，绑定手机号
    private String bingPhone;
    //网络请求,附带的参数
    private String storeid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_forget_password);

        // Stays null when the extra is missing. It is sent as business_id both in the phone lookup
        // and in the password change.
        storeid=getIntent().getStringExtra("storeid");  //得到店铺id

        // Views must be bound before the listeners below are attached and before getBindPhone,
        // because its handler writes into text_phone.
        init();
        loadingDialog=new LoadingDialog(this);
        // The dialog is shown before the lookup starts, and every outcome of getBindPhone closes
        // it: the handler, onFailure, and the non-2xx branch.
        loadingDialog.setLoadingText("加载中").closeSuccessAnim().show();
        getBindPhone();
        //显示
        text_phone.setText("当前账号绑定的手机号：");

        //返回
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //发送获取验证码
        btn_request_security_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码发送
                String url=ServerUrl.URL+"/verify/sendVerify?number="+bingPhone+"&type=1";
                // If the phone lookup has not finished yet, bingPhone is still null and string
                // concatenation puts the text "null" into the number parameter.
                Send(url,0);
                // 获取验证码之后，开始倒计时
                mCountDownTimerUtils = new CountDownTimerUtils(btn_request_security_code,60000,1000);
                mCountDownTimerUtils.start();
            }
        });
        //立即修改
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and only the first failing one shows a toast. For
                // example, "abc12" passes the empty check but fails the length check at 5
                // characters, before the confirmation field is looked at.
                if(edit_new_password.getText().toString()==null||"".equals(edit_new_password.getText().toString())){
                    Toast.makeText(StoreForgetPasswordActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }else if(edit_new_password.getText().toString().length()<6){
                    Toast.makeText(StoreForgetPasswordActivity.this,"密码由6-12位数字或字母组成",Toast.LENGTH_SHORT).show();
                }else if(edit_confirm_password.getText().toString() ==null||"".equals(edit_confirm_password.getText().toString())){
                    Toast.makeText(StoreForgetPasswordActivity.this,"请再次输入密码",Toast.LENGTH_SHORT).show();
                }else if(edit_security_code.getText().toString() ==null || "".equals(edit_security_code.getText().toString())){
                    Toast.makeText(StoreForgetPasswordActivity.this,"请输入手机验证码",Toast.LENGTH_SHORT).show();
                }else if(!edit_new_password.getText().toString().equals(edit_confirm_password.getText().toString())){
                    Toast.makeText(StoreForgetPasswordActivity.this,"输入的两次密码不一致！请重新输入。",Toast.LENGTH_SHORT).show();
                }else{
                    //提交验证码和新密码
                    btn_verify.setEnabled(false);
                    // The code, phone, new password and store id all travel as query parameters of
                    // a GET request built in Send.
                    String url=ServerUrl.URL+"/business/updatePasswordByCode?code="+
                            edit_security_code.getText().toString()+"&number="+bingPhone+"&newPassword="+edit_new_password.getText().toString()+"&business_id="+storeid;
                    // Operate 1 makes handlerVerify close the activity on a 200 reply.
                    Send(url,1);
                }
            }
        });

    }

    //初始化
    private void init(){
        img_back=(ImageView)findViewById(R.id.img_back);
        text_phone=(TextView) findViewById(R.id.text_phone);

        edit_new_password=(EditText) findViewById(R.id.edit_new_password);
        edit_confirm_password=(EditText) findViewById(R.id.edit_confirm_password);
        edit_security_code=(EditText) findViewById(R.id.edit_security_code);

        btn_request_security_code=(Button) findViewById(R.id.btn_request_security_code);
        btn_verify=(Button) findViewById(R.id.btn_verify);
    }

    /**
     * Runs on the main thread. It parses the body posted by getBindPhone and updates the phone
     * label. A missing "code" key throws JSONException, which is caught at the end and still
     * closes the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerBindPhone=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                if(msg.obj!=null){
                    JSONObject jsonObject=new JSONObject((String) msg.obj);
                    // The status is compared as a string, so a code sent as the number 200 still
                    // matches through getString.
                    if(jsonObject.getString("code").equals("200")){
                        Toast.makeText(StoreForgetPasswordActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        // Only getBindPhone posts with what 1, and its reply carries the phone
                        // number in "data".
                        if(msg.what==1){
                            bingPhone=jsonObject.getString("data");  //手机号
                            // Anything shorter than 7 characters counts as no bound phone. This
                            // also keeps substring(7) in range. For example, a JSON null comes
                            // back from getString as "null", which has 4 characters, so the "no
                            // phone" text is shown.
                            if(bingPhone.length()<7){
                                text_phone.setText("当前账号没有绑定手机号码");
                            }else{
                                // The characters at positions 3 to 6 are replaced with four stars.
                                // For example, "12345678901" becomes "123" + "****" + "8901".
                                String tenpPhone=bingPhone.substring(0,3)+"****"+bingPhone.substring(7,bingPhone.length());
                                text_phone.setText("当前账号绑定的手机号："+tenpPhone);
                            }

                        }
                    }else{
                        // A code other than 200 or 500 shows no message, but the dialog below is
                        // still closed.
                        if(jsonObject.getString("code").equals("500")){
                            Toast.makeText(StoreForgetPasswordActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        }

                    }
                    // The dialog is closed only when a body was posted. getBindPhone posts only
                    // when the body is non-null.
                    loadingDialog.close();
                }
            }catch (JSONException e){
                Log.d("ParseNewsJsonError:",""+e);
                loadingDialog.close();
            }
        }
    };

    //获取绑定手机号
    private void getBindPhone(){
        //网络请求

        String url=ServerUrl.URL+"/business/getNumber";
        okHttpClient=new OkHttpClient();
        MediaType FORM=MediaType.parse("text/plain");
        // The store id is sent as the multipart form field business_id of a POST. The "text/plain"
        // MediaType above is not attached to this body.
        RequestBody body=new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("business_id",storeid).build();
        Request request=new Request.Builder()
                .url(url)
                .method("POST",body)
                .build();
        final Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError",""+e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StoreForgetPasswordActivity.this,"连接服务器失败，请稍后尝试！", Toast.LENGTH_LONG).show();
                        loadingDialog.close();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message=new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                // A non-2xx reply only closes the dialog, on the UI thread, without a toast. A 2xx
                // reply reads the body here on the background thread and hands it to the handler
                // with what 1.
                if (response.isSuccessful()) {
                    message.what = 1;
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        handlerBindPhone.sendMessage(message);
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.close();
                        }
                    });

                }
            }
        });
    }

    //处理验证
    @SuppressLint("HandlerLeak")
    private Handler handlerVerify=new Handler(){
        // Handles replies for both operations of Send; msg.what carries the operate value. A body
        // that is not JSON only re-enables the submit button and is logged.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(StoreForgetPasswordActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        // With what 0 (code requested) a 200 reply only shows the server message
                        // and the screen stays open. With what 1 (password changed) the activity
                        // closes.
                        if (msg.what == 1) {
                            finish();
                        }
                    }else {
                        //没有验证成功
                        if (jsonObject.getString("code").equals("500")) {
                            Toast.makeText(StoreForgetPasswordActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            //终止计时器
                            if (mCountDownTimerUtils != null) {
                                // onFinish is called directly before cancel, so the timer's
                                // end-of-countdown handling runs now instead of after the full 60
                                // s.
                                mCountDownTimerUtils.onFinish();
                                mCountDownTimerUtils.cancel();
                            }
                        }
                        //可以再次提交修改
                        btn_verify.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // A parse error lets the user submit again.
                    btn_verify.setEnabled(true);
                    Log.d("ParseNewsJsonError:", "" + e);
                }
            }
        }
    };

    //发送网络请求
    private void Send(String url,final int operate){

        // 只记录地址，不记录包含密码和验证码的参数
        Log.d("URL:",  "-----" + url.split("\\?")[0]);
        // Each request gets a new client, which replaces the one held in the field.
        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError", "" + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StoreForgetPasswordActivity.this,"连接服务器失败，请稍后尝试！", Toast.LENGTH_LONG).show();
                        btn_verify.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                // A non-2xx status goes through the same path as a network error: a toast and the
                // submit button enabled again. handlerVerify is not reached, so a running
                // countdown keeps going.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                }else {
                    // The handler uses this value to tell a code request (0) from a password
                    // change (1).
                    message.what = operate; //0 发送验证码，1 修改密码
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        handlerVerify.sendMessage(message);
                    }
                }
            }
        });
    }

}
