package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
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
import com.lanrevia.xianblcsgl.Util.CountDownTimerUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作人员、市民忘记密码：手机号、短信验证码、两次新密码
 */
public class ForgetPasswordActivity extends AppCompatActivity {

    private ImageView img_back;
    private EditText edit_phone;
    private EditText edit_security_code;
    private Button btn_request_security_code;
    private EditText edit_new_password;
    private EditText edit_confirm_password;
    private Button btn_verify;
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        img_back = findViewById(R.id.img_back);
        edit_phone = findViewById(R.id.edit_phone);
        edit_security_code = findViewById(R.id.edit_security_code);
        btn_request_security_code = findViewById(R.id.btn_request_security_code);
        edit_new_password = findViewById(R.id.edit_new_password);
        edit_confirm_password = findViewById(R.id.edit_confirm_password);
        btn_verify = findViewById(R.id.btn_verify);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //发送验证码
        btn_request_security_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BandPhoneActivity.isMobile(edit_phone.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    Send(ServerUrl.URL + "/verify/sendVerify?number=" + edit_phone.getText().toString() + "&type=1", 0);
                    mCountDownTimerUtils = new CountDownTimerUtils(btn_request_security_code, 60000, 1000);
                    mCountDownTimerUtils.start();
                }
            }
        });
        //立即修改
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edit_new_password.getText().toString();
                if (!BandPhoneActivity.isMobile(edit_phone.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(ForgetPasswordActivity.this, "密码由6-12位数字或字母组成", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(edit_confirm_password.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "输入的两次密码不一致！请重新输入。", Toast.LENGTH_SHORT).show();
                } else if ("".equals(edit_security_code.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                } else {
                    btn_verify.setEnabled(false);
                    Send(ServerUrl.URL + "/admin/updatePasswordByCode?code=" + Uri.encode(edit_security_code.getText().toString())
                            + "&number=" + edit_phone.getText().toString() + "&newPassword=" + Uri.encode(password), 1);
                }
            }
        });
    }

    //发送网络请求 0 发送验证码，1 修改密码
    private void Send(String url, final int operate) {
        Log.d("URL:", "-----" + url.split("\\?")[0]);
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError", "" + e);
                handler.obtainMessage(operate, -1, 0, "连接服务器失败，请稍后尝试！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    handler.obtainMessage(operate, response.body().string()).sendToTarget();
                } else {
                    handler.obtainMessage(operate, -1, 0, "连接服务器失败，请稍后尝试！").sendToTarget();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = (String) msg.obj;
            boolean ok = false;
            try {
                if (msg.arg1 != -1) {
                    JSONObject jsonObject = new JSONObject(text);
                    text = jsonObject.getString("message");
                    ok = jsonObject.getString("code").equals("200");
                }
            } catch (JSONException e) {
                Log.d("ParseNewsJsonError:", "" + e);
            }
            Toast.makeText(ForgetPasswordActivity.this, text, Toast.LENGTH_SHORT).show();
            if (ok && msg.what == 1) {
                finish();
            } else if (!ok) {
                if (msg.what == 0 && mCountDownTimerUtils != null) {
                    mCountDownTimerUtils.onFinish();
                    mCountDownTimerUtils.cancel();
                }
                btn_verify.setEnabled(true);
            }
        }
    };
}
