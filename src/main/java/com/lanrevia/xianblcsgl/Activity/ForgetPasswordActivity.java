/*
 * Resets a forgotten password using a phone number, an SMS code and the new password typed twice.
 * Sending the code and submitting both go through helpers inherited from SmsCodeActivity. sendCode
 * is called with type "1", and Send with the built request and 1. The checks run in a fixed order,
 * and the first one that fails shows its message. Only when all of them pass is the button
 * disabled and the request sent.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import okhttp3.Request;

/**
 * 工作人员、市民忘记密码：手机号、短信验证码、两次新密码
 */
public class ForgetPasswordActivity extends SmsCodeActivity {

    private ImageView img_back;
    private EditText edit_phone;
    private EditText edit_security_code;
    private Button btn_request_security_code;
    private EditText edit_new_password;
    private EditText edit_confirm_password;
    private Button btn_verify;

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
        // The verify button is also stored in the inherited btn_submit field, so parent-class code
        // that uses btn_submit acts on this button.
        btn_submit = btn_verify = findViewById(R.id.btn_verify);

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
                sendCode(edit_phone, btn_request_security_code, "1");
            }
        });
        //立即修改
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edit_new_password.getText().toString();
                // The phone format check is BandPhoneActivity.isMobile.
                if (!BandPhoneActivity.isMobile(edit_phone.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(ForgetPasswordActivity.this, "密码由6-12位数字或字母组成", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(edit_confirm_password.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "输入的两次密码不一致！请重新输入。", Toast.LENGTH_SHORT).show();
                } else if ("".equals(edit_security_code.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled before sending, so a second tap cannot start a second
                    // request.
                    btn_verify.setEnabled(false);
                    // The code and the password are encoded with Uri.encode, so characters such as
                    // & or = cannot split the query string. The phone number is appended as typed.
                    Send(new Request.Builder().url(ServerUrl.URL + "/admin/updatePasswordByCode?code=" + Uri.encode(edit_security_code.getText().toString())
                            + "&number=" + edit_phone.getText().toString() + "&newPassword=" + Uri.encode(password)).build(), 1);
                }
            }
        });
    }
}
