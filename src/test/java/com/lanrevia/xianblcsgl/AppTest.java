package com.lanrevia.xianblcsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrevia.stubserver.StubServer;
import com.lanrevia.xianblcsgl.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
    /**
     * Threads already looping when the test starts, so assertNoCallbackLooping counts only the
     * callbacks of this test.
     */
    private Set<Thread> loopingBefore;

    /** The geocoder of the device (Robolectric's answers per instance; the screens make their own): every place has these addresses. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because each Geocoder gets its own shadow; streets() empties it before and after
         * every test.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Clips maxResults to the list size, so 5 asked of 1 address gives 1. A sublist is a
            // view, and streets() swaps in a new list rather than clearing this one, so a view
            // handed out earlier stays valid.
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    /** Gives the DeviceGeocoder one address per name, the name as its street. */
    protected static void streets(String... names) {
        DeviceGeocoder.addresses = new ArrayList<>();
        for (String name : names) {
            Address address = new Address(Locale.CHINA);
            address.setThoroughfare(name);
            DeviceGeocoder.addresses.add(address);
        }
    }

    /** Writes a small PNG picture of one colour to file. */
    protected static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void startServer() throws Exception {
        // With no names, every place has no address until a test calls streets.
        streets();
        // Taken before the server starts, so OkHttp threads left looping by earlier tests are not
        // blamed on this one.
        loopingBefore = looping();
        server = StubServer.launch(0);
        // Static: it points every screen at this test's server, so it is set before any screen is
        // built.
        ServerUrl.URL = server.url();
        // These statics outlive a test in the same process, so each test starts logged out.
        MainActivity.userInfo = new UserInfo();
        MainActivity.login = 0;
    }

    @After
    public void stopServer() {
        server.stop();
        streets();
        // Reset again here so a failed test leaves nothing behind for the next one.
        MainActivity.userInfo = new UserInfo();
        MainActivity.login = 0;
    }

    /** Idles the main looper until the condition holds (OkHttp answers on its own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with 50 ms sleeps come to about 10 s, plus idle time, before failing.
        for (int i = 0; i < 200; i++) {
            // Runs the tasks that OkHttp callbacks posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The OkHttp threads inside Looper.loop, which returns only when its looper quits. */
    private static Set<Thread> looping() {
        Set<Thread> threads = new HashSet<>();
        // A thread counts when its name starts with "OkHttp" and some frame is a Looper method
        // whose name ends in "loop".
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (e.getKey().getName().startsWith("OkHttp"))
                for (StackTraceElement frame : e.getValue())
                    if (frame.getClassName().equals("android.os.Looper") && frame.getMethodName().endsWith("loop")) threads.add(e.getKey());
        return threads;
    }

    /** Fails if a server callback of this test is left blocked in Looper.loop (given a moment to get there). */
    protected void assertNoCallbackLooping() throws Exception {
        // A thread that reaches Looper.loop after these 300 ms goes unnoticed.
        Thread.sleep(300);
        Set<Thread> now = looping();
        now.removeAll(loopingBefore);
        assertTrue("callback thread blocked in Looper.loop: " + now, now.isEmpty());
    }

    /** Logs a seeded staff member or citizen in (password 123456) and fills MainActivity.userInfo as LoginActivity does. */
    protected void loginAs(String userNumber) throws Exception {
        // The body is built by concatenation, so userNumber must hold no quote or backslash.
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
        // getString throws when a field is absent, so the reply must carry every one of these.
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
        // The type is fixed here, not read from the reply.
        info.setUserType("-3");
    }

    private JSONObject login(String path, String body) throws Exception {
        RequestBody json = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        // A synchronous call on the test thread, so the main looper need not be idled for it.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(json).build()).execute().body().string();
        // A reply without a data object throws here, so a failed login fails the test.
        JSONObject data = new JSONObject(reply).getJSONObject("data");
        MainActivity.userInfo.setToken(data.getString("token"));
        MainActivity.userInfo.setTokenHead(data.getString("tokenHead"));
        MainActivity.userInfo.setUserLoginState("1");
        MainActivity.login = 1;
        return data;
    }

    /** Builds the screen that from started last (Robolectric keeps started screens last-first). */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each call takes one started intent off; with none it returns null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with that intent, so its extras reach the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what to finished with back to from, as the system does. */
    protected static void answer(Activity from, Activity to) {
        // The start intent of to identifies the request, so to must have been built from the
        // intent that from started.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for a dialog other than before and returns it. */
    protected AlertDialog dialogAfter(final AlertDialog before) throws Exception {
        // Compares identity: with null, any dialog already shown ends the wait at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
