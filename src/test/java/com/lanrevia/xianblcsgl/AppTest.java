package com.lanrevia.xianblcsgl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrevia.stubserver.StubServer;
import com.lanrevia.xianblcsgl.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/** Base of the tests that reach the server stand-in: a fresh server and a logged-out app per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.launch(0);
        ServerUrl.URL = server.url();
        MainActivity.userInfo = new UserInfo();
        MainActivity.login = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (OkHttp answers on its own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Logs a seeded staff member or citizen in (password 123456) and fills MainActivity.userInfo as LoginActivity does. */
    protected void loginAs(String userNumber) throws Exception {
        JSONObject data = login("/admin/login", "{\"userNumber\":\"" + userNumber + "\",\"userPassword\":\"123456\"}");
        JSONObject user = data.getJSONObject("userInfo");
        UserInfo info = MainActivity.userInfo;
        info.setUserId(user.getString("userId"));
        info.setUserNumber(user.getString("userNumber"));
        info.setUserName(user.getString("userName"));
        info.setUserAvatarUrl(user.getString("userAvatar"));
        info.setUserSex(user.getString("userSex"));
        info.setUserType(user.getString("userType"));
        info.setUserAddress(user.getString("userAddress"));
        info.setUserBirthday(user.getString("userBirthday"));
        info.setUserIntroduction(user.getString("userIntroduction"));
    }

    /** Logs a seeded store in (password 123456) and fills MainActivity.userInfo as StoreLoginActivity does. */
    protected void loginStore(String businessId) throws Exception {
        JSONObject data = login("/business/businessLogin", "{\"business_id\":\"" + businessId + "\",\"business_password\":\"123456\"}");
        JSONObject business = data.getJSONObject("business");
        UserInfo info = MainActivity.userInfo;
        info.setUserId(business.getString("business_id"));
        info.setUserNumber(business.getString("business_number"));
        info.setUserName(business.getString("business_name"));
        info.setUserAvatarUrl(business.getString("business_avatar"));
        info.setUserType("-3");
    }

    private JSONObject login(String path, String body) throws Exception {
        RequestBody json = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(json).build()).execute().body().string();
        JSONObject data = new JSONObject(reply).getJSONObject("data");
        MainActivity.userInfo.setToken(data.getString("token"));
        MainActivity.userInfo.setTokenHead(data.getString("tokenHead"));
        MainActivity.userInfo.setUserLoginState("1");
        MainActivity.login = 1;
        return data;
    }
}
