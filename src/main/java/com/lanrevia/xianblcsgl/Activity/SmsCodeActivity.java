/*
 * Base for screens that send a text-message code and then submit a form. sendCode checks the
 * phone, requests a code with operate 0 and starts a countdown on the button. Send runs any
 * request in the background and hands the outcome to one shared handler, keyed by operate. The
 * handler toasts the server's message and closes the screen on a successful submit. On a failure
 * it stops the countdown (for a code request) and enables btn_submit again, so subclasses must set
 * btn_submit before any request can fail.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
 * 注册、忘记密码共用的请求：0 发送验证码（失败时按钮复原），1 提交（成功后关闭页面，失败时 btn_submit 复原）
 */
public abstract class SmsCodeActivity extends AppCompatActivity {

    /**
     * Subclasses set this to their submit button in onCreate.
     */
    protected Button btn_submit;
    protected CountDownTimerUtils mCountDownTimerUtils;

    //发送验证码（type 2 注册，1 忘记密码），按钮倒计时
    protected void sendCode(EditText edit_phone, Button btn_request_security_code, String type) {
        if (!BandPhoneActivity.isMobile(edit_phone.getText().toString())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            Send(new Request.Builder().url(ServerUrl.URL + "/verify/sendVerify?number="
                    + edit_phone.getText().toString() + "&type=" + type).build(), 0);
            // The timer counts down about 60 seconds in one-second steps. It starts as soon as the
            // request is queued, before any reply, and is kept so a failed request can stop it.
            mCountDownTimerUtils = new CountDownTimerUtils(btn_request_security_code, 60000, 1000);
            mCountDownTimerUtils.start();
        }
    }

    protected void Send(Request request, final int operate) {
        Log.d("URL:", "-----" + request.url().encodedPath());
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError", "" + e);
                // arg1 -1 marks a ready-made text: the handler shows it as it is and treats the
                // outcome as a failure.
                handler.obtainMessage(operate, -1, 0, "连接服务器失败，请稍后尝试！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // obtainMessage(what, obj) leaves arg1 at 0, so the handler parses this body
                    // as JSON.
                    handler.obtainMessage(operate, response.body().string()).sendToTarget();
                } else {
                    // A non-2xx status gets the same text as a network error.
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
                // If the body isn't valid JSON, the raw text is toasted and ok stays false. If
                // "message" is present but "code" is not, the message is shown and ok still stays
                // false.
                if (msg.arg1 != -1) {
                    JSONObject jsonObject = new JSONObject(text);
                    text = jsonObject.getString("message");
                    ok = jsonObject.getString("code").equals("200");
                }
            } catch (JSONException e) {
                Log.d("ParseNewsJsonError:", "" + e);
            }
            Toast.makeText(SmsCodeActivity.this, text, Toast.LENGTH_SHORT).show();
            // A successful code request (operate 0) does nothing more, so its countdown keeps
            // running.
            if (ok && msg.what == 1) {
                finish();
            } else if (!ok) {
                if (msg.what == 0 && mCountDownTimerUtils != null) {
                    // onFinish is called by hand to restore the text and enable the button. cancel
                    // then stops later ticks from locking the button again.
                    mCountDownTimerUtils.onFinish();
                    mCountDownTimerUtils.cancel();
                }
                btn_submit.setEnabled(true);
            }
        }
    };
}
