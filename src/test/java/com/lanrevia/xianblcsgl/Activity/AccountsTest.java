/*
 * Runs the account screens end to end against the test server from AppTest: staff and store login,
 * binding a phone, resetting and changing passwords, registering, and changing the bound phone.
 * The tests build activities with Robolectric, type into fields through fill and click buttons.
 * They then wait with waitFor until the asynchronous reply has closed the screen or enabled the
 * button again. Finally they check toasts, activity results, MainActivity's static user and the
 * records the server stores. The failure tests point ServerUrl.URL at a path with no handler, or
 * stop the server, and check that the buttons come back.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.SQLlite.UserDBOperate;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {

    /** Types texts into the EditTexts ids of a started screen. */
    static <T extends Activity> T fill(T a, int[] ids, String... texts) {
        // ids and texts are matched by index. Fewer texts than ids throws; extra texts are
        // ignored.
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(texts[i]);
        return a;
    }

    LoginActivity staffLogin(String number, String password) throws Exception {
        // setup() takes the activity through to resumed, so its listeners are wired before the
        // fields are filled.
        final LoginActivity a = fill(Robolectric.buildActivity(LoginActivity.class).setup().get(),
                new int[]{R.id.edit_account, R.id.edit_password}, number, password);
        a.findViewById(R.id.btn_login).performClick();
        // Waits for whichever comes first: success closing the screen, or a failure enabling the
        // button again.
        waitFor(() -> a.isFinishing() || a.findViewById(R.id.btn_login).isEnabled());
        return a;
    }

    @Test
    public void staffLoginFillsTheUserSavesItAndANewStartRestoresIt() throws Exception {
        LoginActivity a = staffLogin("13800000011", "123456");
        assertTrue(a.isFinishing());
        // RESULT_OK tells the caller of the login screen that the login completed.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1", MainActivity.userInfo.getUserLoginState());
        assertEquals(1, MainActivity.login);
        assertEquals("赵科员", MainActivity.userInfo.getUserName());
        final UserDBOperate db = new UserDBOperate(RuntimeEnvironment.getApplication());
        // The user row may be written after the screen closes, so the test waits for it before
        // simulating a restart.
        waitFor(() -> db.getUser() != null);
        // Clearing the static user and the login flag imitates a fresh start. Building
        // MainActivity must then restore both from the saved row.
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
        // With empty fields the check fails before any request is sent, so the toast is there at
        // once without waiting.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        a = staffLogin("13800000011", "654321");
        assertEquals("登录失败，请检查您输入的账号和密码！", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing() && a.findViewById(R.id.btn_login).isEnabled());
        assertEquals("-1", MainActivity.userInfo.getUserLoginState());
    }

    StoreLoginActivity storeLogin(Intent intent, String password) throws Exception {
        final StoreLoginActivity a = fill(Robolectric.buildActivity(StoreLoginActivity.class, intent).setup().get(),
                new int[]{R.id.edit_password}, password);
        a.findViewById(R.id.btn_login).performClick();
        // A store login can end three ways: it closes, it starts the phone-binding screen for a
        // store with no phone, or it enables the button again.
        waitFor(() -> a.isFinishing() || shadowOf(a).peekNextStartedActivityForResult() != null || a.findViewById(R.id.btn_login).isEnabled());
        return a;
    }

    StoreLoginActivity storeLogin(String id, String password) throws Exception {
        return storeLogin(new Intent().putExtra("storeid", id), password);
    }

    @Test
    public void aStoreWithABoundPhoneLogsInFromTheLoginChoice() throws Exception {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_store_login).performClick();
        // An empty store id is rejected with a toast before anything starts.
        assertEquals("请输入正确的店铺编号", ShadowToast.getTextOfLatestToast());
        fill(select, new int[]{R.id.edit_store_id}, "1001").findViewById(R.id.btn_store_login).performClick();
        Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("1001", started.getStringExtra("storeid"));
        StoreLoginActivity a = storeLogin(started, "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("-3", MainActivity.userInfo.getUserType());
        assertEquals("1", MainActivity.userInfo.getUserLoginState());
        // Handing the child's RESULT_OK back to the choice screen makes it finish with RESULT_OK
        // too, passing the login up the chain.
        shadowOf(select).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    @Test
    public void aStoreWithoutPhoneBindsOneAndTheLoginCompletes() throws Exception {
        StoreLoginActivity login = storeLogin("1002", "123456");
        // Store 1002 has no bound phone in the test data, so its login starts BandPhoneActivity
        // instead of closing.
        Intent bind = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BandPhoneActivity.class.getName(), bind.getComponent().getClassName());
        final BandPhoneActivity a = fill(Robolectric.buildActivity(BandPhoneActivity.class, bind).setup().get(),
                new int[]{R.id.edit_phone}, "13900002002");
        a.findViewById(R.id.btn_request_security_code).performClick();
        // The server records each code it sends, so the test types the real code instead of
        // guessing it.
        waitFor(() -> server.lastCode("13900002002") != null);
        fill(a, new int[]{R.id.edit_security_code}, server.lastCode("13900002002")).findViewById(R.id.btn_bind).performClick();
        // The bind button is disabled right after the click, before any reply arrives.
        assertTrue(!a.findViewById(R.id.btn_bind).isEnabled());
        waitFor(a::isFinishing);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals("13900002002", server.find("stores", "business_id", "1002").get("business_number"));
        assertEquals("1", MainActivity.userInfo.getUserLoginState());
        // The binding screen's result code is passed to the store login by hand with
        // receiveResult, which then finishes with RESULT_OK.
        shadowOf(login).receiveResult(bind, shadowOf(a).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongCodeOrAShortNumberDoesNotBind() throws Exception {
        loginStore("1002");
        BandPhoneActivity a = fill(Robolectric.buildActivity(BandPhoneActivity.class, new Intent().putExtra("storeid", "1002")).setup().get(),
                new int[]{R.id.edit_phone, R.id.edit_security_code}, "1390000", "123");
        a.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        fill(a, new int[]{R.id.edit_phone}, "13900002002").findViewById(R.id.btn_bind).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.btn_bind).isEnabled() && !a.isFinishing());
        // The stored number is still empty, so nothing was bound.
        assertEquals("", server.find("stores", "business_id", "1002").get("business_number"));
    }

    /** Clicks 获取验证码 on a screen whose phone is set and returns the code the server sent. */
    String requestCode(Activity a, final String phone) throws Exception {
        a.findViewById(R.id.btn_request_security_code).performClick();
        waitFor(() -> server.lastCode(phone) != null);
        return server.lastCode(phone);
    }

    @Test
    public void aStoreResetsItsPasswordWithACodeSentToItsBoundPhone() throws Exception {
        final StoreForgetPasswordActivity a = Robolectric.buildActivity(StoreForgetPasswordActivity.class,
                new Intent().putExtra("storeid", "1001")).setup().get();
        final TextView phone = a.findViewById(R.id.text_phone);
        // The screen loads the bound phone when it starts and shows it masked. Waiting for that
        // text makes sure the load finished before a code is requested.
        waitFor(() -> phone.getText().toString().equals("当前账号绑定的手机号：139****1001"));
        String code = requestCode(a, "13900001001");
        fill(a, new int[]{R.id.edit_new_password, R.id.edit_confirm_password, R.id.edit_security_code}, "abcdef", "abcdef", code)
                .findViewById(R.id.btn_verify).performClick();
        waitFor(a::isFinishing);
        // A login with the new password that closes the screen proves the reset took effect.
        assertTrue(storeLogin("1001", "abcdef").isFinishing());
    }

    @Test
    public void aRegisteredAccountAndAResetPasswordLogIn() throws Exception {
        final RegisterActivity r = fill(Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("from", "LoginActivity")).setup().get(),
                new int[]{R.id.edit_phone}, "13700000007");
        // requestCode runs first, as an argument, so the code request and the countdown happen
        // before the code and password are typed.
        fill(r, new int[]{R.id.edit_security_code, R.id.edit_password}, requestCode(r, "13700000007"), "abcdef")
                .findViewById(R.id.btn_register).performClick();
        waitFor(r::isFinishing);
        assertTrue(staffLogin("13700000007", "abcdef").isFinishing());
        assertEquals("匿名", MainActivity.userInfo.getUserName());

        final ForgetPasswordActivity f = fill(Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get(),
                new int[]{R.id.edit_phone}, "13800000005");
        fill(f, new int[]{R.id.edit_security_code, R.id.edit_new_password, R.id.edit_confirm_password}, requestCode(f, "13800000005"), "newpass", "newpass")
                .findViewById(R.id.btn_verify).performClick();
        waitFor(f::isFinishing);
        assertTrue(staffLogin("13800000005", "newpass").isFinishing());
    }

    @Test
    public void aRefusedCodeRequestGivesTheButtonBack() throws Exception {
        ForgetPasswordActivity f = fill(Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get(),
                new int[]{R.id.edit_phone, R.id.edit_new_password, R.id.edit_confirm_password}, "13700000009", "newpass", "newpas");
        f.findViewById(R.id.btn_verify).performClick();
        assertEquals("输入的两次密码不一致！请重新输入。", ShadowToast.getTextOfLatestToast());
        final Button send = f.findViewById(R.id.btn_request_security_code);
        send.performClick();
        // The server refuses a code for an unregistered number. The handler must then stop the
        // countdown, leaving the button enabled with its original text.
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
        fill(f, new int[]{R.id.edit_phone}, "13800000005");
        send.performClick();
        waitFor(() -> server.lastCode("13800000005") != null && !send.isEnabled());
        // With a registered number, a code is sent and the button stays locked with the countdown
        // text.
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));
    }

    void changePassword(String old, String password) throws Exception {
        ChangePasswordActivity a = fill(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(),
                new int[]{R.id.edit_old_password, R.id.edit_new_password, R.id.edit_confirm_password}, old, password, password);
        // Clearing the toasts first lets waitFor tell a fresh toast from one left by an earlier
        // step.
        ShadowToast.reset();
        a.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aStoreAndAStaffMemberChangeTheirPasswords() throws Exception {
        loginStore("1001");
        // A wrong old password is refused with a toast, and the password stays as it was.
        changePassword("654321", "store66");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        changePassword("123456", "store66");
        // The old password must now fail and the new one succeed, first for a store and then for a
        // staff member.
        assertTrue(!storeLogin("1001", "123456").isFinishing());
        assertTrue(storeLogin("1001", "store66").isFinishing());
        loginAs("13800000001");
        changePassword("123456", "staff66");
        assertTrue(!staffLogin("13800000001", "123456").isFinishing());
        assertTrue(staffLogin("13800000001", "staff66").isFinishing());
    }

    @Test
    public void aChangedPhoneIsStoredByTheServerAndInTheUserTable() throws Exception {
        storeLogin("1001", "123456");
        final UserDBOperate db = new UserDBOperate(RuntimeEnvironment.getApplication());
        // The saved row must exist before the change, since the last check reads the new number
        // back from it.
        waitFor(() -> db.getUser() != null);
        final ChangeBindPhoneActivity a = fill(Robolectric.buildActivity(ChangeBindPhoneActivity.class).setup().get(),
                new int[]{R.id.edit_phone}, "13900009999");
        assertEquals("当前账号绑定的手机号：139****1001", ((TextView) a.findViewById(R.id.text_phone)).getText().toString());
        fill(a, new int[]{R.id.edit_security_code}, requestCode(a, "13900009999")).findViewById(R.id.btn_change_phone).performClick();
        waitFor(a::isFinishing);
        assertEquals("13900009999", server.find("stores", "business_id", "1001").get("business_number"));
        // Both the server's record and the local user table must carry the new number.
        assertEquals("13900009999", db.getUser().getUserNumber());
    }

    /** Makes every later request answer 404, as a server in trouble does. */
    void serverAnswersAnError() {
        // The host stays reachable, so requests get an HTTP error reply instead of a connection
        // failure, which exercises a different callback.
        ServerUrl.URL = server.url() + "/none";
    }

    @Test
    public void aStoreLoginThatFailsGivesTheButtonBack() throws Exception {
        serverAnswersAnError();
        assertTrue(!storeLogin("1001", "123456").isFinishing());
        // Stopping the server turns the next attempt into a connection failure, the onFailure path
        // instead of an error status.
        server.stop();
        assertTrue(!storeLogin("1001", "123456").isFinishing());
        assertEquals("连接服务器失败，请稍后尝试！", ShadowToast.getTextOfLatestToast());
        assertNoCallbackLooping();
    }

    @Test
    public void theResetScreenCopesWithNoNumberAFailedChangeAndTheServerDown() throws Exception {
        // Clearing the stored number makes the reset screen report that no phone is bound.
        server.find("stores", "business_id", "1002").put("business_number", null);
        final StoreForgetPasswordActivity none = Robolectric.buildActivity(StoreForgetPasswordActivity.class,
                new Intent().putExtra("storeid", "1002")).setup().get();
        waitFor(() -> ((TextView) none.findViewById(R.id.text_phone)).getText().toString().equals("当前账号没有绑定手机号码"));

        final StoreForgetPasswordActivity a = fill(Robolectric.buildActivity(StoreForgetPasswordActivity.class,
                new Intent().putExtra("storeid", "1001")).setup().get(),
                new int[]{R.id.edit_new_password, R.id.edit_confirm_password, R.id.edit_security_code}, "abcdef", "abcdef", "000000");
        waitFor(() -> ((TextView) a.findViewById(R.id.text_phone)).getText().toString().endsWith("139****1001"));
        serverAnswersAnError();
        a.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> a.findViewById(R.id.btn_verify).isEnabled());

        server.stop();
        // With the server down, a new reset screen must close its loading dialog, so the test
        // waits until the latest dialog is no longer showing.
        Robolectric.buildActivity(StoreForgetPasswordActivity.class, new Intent().putExtra("storeid", "1001")).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> a.findViewById(R.id.btn_verify).isEnabled());
        assertNoCallbackLooping();
    }

    @Test
    public void aPasswordChangeWithTheServerDownOrAnExpiredLoginFreesTheCallback() throws Exception {
        loginStore("1001");
        // A bad token must bring up the expired-login dialog instead of a toast.
        MainActivity.userInfo.setToken("expired");
        ChangePasswordActivity a = fill(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(),
                new int[]{R.id.edit_old_password, R.id.edit_new_password, R.id.edit_confirm_password}, "123456", "store66", "store66");
        a.findViewById(R.id.btn_verify).performClick();
        assertEquals("您的身份已过期，请重新登陆！", shadowOf(dialogAfter(null)).getMessage().toString());
        server.stop();
        changePassword("123456", "store66");
        // This network text differs from the one SmsCodeActivity shows, so the assert checks this
        // screen's own wording.
        assertEquals("连接服务器失败，请开启网络或稍后尝试！", ShadowToast.getTextOfLatestToast());
        assertNoCallbackLooping();
    }

    @Test
    public void aPhoneChangeOrBindThatFailsGivesTheButtonBack() throws Exception {
        loginStore("1001");
        final ChangeBindPhoneActivity c = fill(Robolectric.buildActivity(ChangeBindPhoneActivity.class).setup().get(),
                new int[]{R.id.edit_phone, R.id.edit_security_code}, "13900009999", "000000");
        final BandPhoneActivity b = fill(Robolectric.buildActivity(BandPhoneActivity.class, new Intent().putExtra("storeid", "1002")).setup().get(),
                new int[]{R.id.edit_phone, R.id.edit_security_code}, "13900002002", "000000");
        serverAnswersAnError();
        // Both clicks are made before waiting, so the two requests are in flight together and both
        // buttons must come back.
        c.findViewById(R.id.btn_change_phone).performClick();
        b.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> c.findViewById(R.id.btn_change_phone).isEnabled() && b.findViewById(R.id.btn_bind).isEnabled());
        server.stop();
        c.findViewById(R.id.btn_change_phone).performClick();
        b.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> c.findViewById(R.id.btn_change_phone).isEnabled() && b.findViewById(R.id.btn_bind).isEnabled());
        assertNoCallbackLooping();
    }
}
