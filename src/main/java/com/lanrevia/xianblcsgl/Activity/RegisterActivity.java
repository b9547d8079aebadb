/*
 * Registers an account. The phone field drives a code request through the inherited sendCode. The
 * register button checks the three fields on the device, then posts them as JSON through the
 * inherited Send with operate 1. The same button is stored in btn_submit, so the parent's handler
 * can enable it again when the server refuses, and closes the screen when the reply code is "200".
 */
package com.lanrevia.xianblcsgl.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册账号：手机号、短信验证码、密码，成功后回到登录页面
 */
public class RegisterActivity extends SmsCodeActivity {

    private ImageView img_back;
    private EditText edit_phone;
    private EditText edit_security_code;
    private Button btn_request_security_code;
    private EditText edit_password;
    private Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        img_back = findViewById(R.id.img_back);
        edit_phone = findViewById(R.id.edit_phone);
        edit_security_code = findViewById(R.id.edit_security_code);
        btn_request_security_code = findViewById(R.id.btn_request_security_code);
        edit_password = findViewById(R.id.edit_password);
        // This assignment is required: the parent's handler calls btn_submit.setEnabled(true) on
        // every failed reply, a failed code request included, and would hit a null button without
        // it.
        btn_submit = btn_register = findViewById(R.id.btn_register);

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
                // Type "2" selects the registration code. The phone check and the button countdown
                // happen inside sendCode.
                sendCode(edit_phone, btn_request_security_code, "2");
            }
        });
        //注册
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is shown. The password check tests only a minimum
                // length: "abcde" is rejected and "abcdef" passes.
                if (!BandPhoneActivity.isMobile(edit_phone.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if ("".equals(edit_security_code.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (edit_password.getText().toString().length() < 6) {
                    Toast.makeText(RegisterActivity.this, "密码由6-12位数字或字母组成", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled before sending so a second tap can't post twice. Only
                    // the parent's handler enables it again, after a failed reply.
                    btn_register.setEnabled(false);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userNumber", edit_phone.getText().toString());
                        json.put("userPassword", edit_password.getText().toString());
                        json.put("code", edit_security_code.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(json));
                    // Operate 1 marks this as the submit. A reply with code "200" closes the
                    // screen; any other reply enables btn_submit again.
                    Send(new Request.Builder().url(ServerUrl.URL + "/admin/register").post(body).build(), 1);
                }
            }
        });
    }
}
