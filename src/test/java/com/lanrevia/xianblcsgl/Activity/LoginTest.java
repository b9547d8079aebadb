package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.SQLlite.UserDBOperate;
import com.lanrevia.xianblcsgl.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /** Types texts into the EditTexts ids of a started screen. */
    static <T extends Activity> T fill(T a, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(texts[i]);
        return a;
    }

    LoginActivity staffLogin(String number, String password) throws Exception {
        final LoginActivity a = fill(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                new int[]{R.id.edit_account, R.id.edit_password}, number, password);
        a.findViewById(R.id.btn_login).performClick();
        waitFor(() -> a.isFinishing() || a.findViewById(R.id.btn_login).isEnabled());
        return a;
    }

    @Test
    public void staffLoginFillsTheUserSavesItAndAnewStartRestoresIt() throws Exception {
        LoginActivity a = staffLogin("13800000011", "123456");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1", MainActivity.userInfo.getUserLoginState());
        assertEquals(1, MainActivity.login);
        assertEquals("赵科员", MainActivity.userInfo.getUserName());
        final UserDBOperate db = new UserDBOperate(RuntimeEnvironment.getApplication());
        waitFor(() -> db.getUser() != null);
        MainActivity.userInfo = new UserInfo();
        MainActivity.login = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("1", MainActivity.userInfo.getUserLoginState());
        assertEquals("11", MainActivity.userInfo.getUserType());
        assertEquals(1, MainActivity.login);
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordToastsAndKeepsTheButton() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        a = staffLogin("13800000011", "654321");
        assertEquals("登录失败，请检查您输入的账号和密码！", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing() && a.findViewById(R.id.btn_login).isEnabled());
        assertEquals("-1", MainActivity.userInfo.getUserLoginState());
    }
}
