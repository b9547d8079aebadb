/*
 * Locks a button and shows the seconds left while a CountDownTimer runs, then puts back the text
 * the button had when the timer was built.
 */
package com.lanrevia.xianblcsgl.Util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码按钮倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复原来的文字
 */
public class CountDownTimerUtils extends CountDownTimer {
    private Button mButton;
    private CharSequence text;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mButton = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        // Whole seconds are rounded down: 59400 ms left shows 59.
        mButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mButton.setText(text);
        mButton.setEnabled(true);
    }
}
