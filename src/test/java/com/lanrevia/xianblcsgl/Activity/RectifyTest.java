/*
 * Tests rectification orders (the corrects table) and the store's self-rectification entries
 * (self_corrects) from both sides. An enforcer issues an order with text and a camera picture; the
 * store uploads an entry, which the enforcer comments on and audits; the operator extra decides
 * who may upload or audit; day lists of orders and scores follow a picked date. Expired logins,
 * HTTP errors and a stopped server must each be reported while buttons, dialogs and callbacks stay
 * usable; camera, pick, failing and expired drive screens and server the same way across tests.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class RectifyTest extends StoreAppTest {

    /** An order's page, once its header and its rows (after the header row) are in. */
    RectifyActivity rectify(Intent intent, int rows) throws Exception {
        RectifyActivity r = start(RectifyActivity.class, intent);
        // The first list row is a header, so an order with n entries is ready at n + 1 rows;
        // rectify(order, 2) waits for three.
        waitFor(() -> text(r, R.id.correctcontent).length() > 0 && count(r, R.id.correct_list) == rows + 1);
        return r;
    }

    /** Adds a picture through the screen's chooser: 拍照, answered with the camera's small bitmap. */
    static void camera(Activity a, int addPicture) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(addPicture).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // The started-for-result intent is kept so receiveResult can hand the photo back to the
        // same request.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF2E7D32);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // pict0, the first picture slot, must show once the result is handled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pict0).getVisibility());
    }

    @Test
    public void anEnforcerIssuesAnOrderWithTextAndAPictureAndTheStoreListsIt() throws Exception {
        loginAs("13800000011");
        StoreActivity a = store("1002");
        CompulsoryRectifyActivity c = record(a, R.id.btn_rectify_inchoose, CompulsoryRectifyActivity.class);
        ((EditText) c.findViewById(R.id.rectify_content)).setText("占道经营");
        c.findViewById(R.id.sendrectify_button).performClick();
        assertEquals("请添加图片！", ShadowToast.getTextOfLatestToast());
        // The counter reads characters typed over the limit: the four characters of the content
        // give 4/300.
        assertEquals("4/300", text(c, R.id.num_total_inrectify));
        camera(c, R.id.add_picture1);
        c.findViewById(R.id.sendrectify_button).performClick();
        waitFor(c::isFinishing);
        // The stored img starts with the server's /files/ URL, so the picture was uploaded, not
        // just named.
        assertTrue(((String) server.find("corrects", "business_id", "1002").get("img")).startsWith(server.url() + "/files/"));

        handBack(a, c);
        // The store page must then list the new order as its one row.
        waitFor(() -> count(a, R.id.lv_broke) == 1);
        assertEquals("未处理", text(row(a, R.id.lv_broke, 0), R.id.tv_stateresult));
        assertEquals("赵科员", text(row(a, R.id.lv_broke, 0), R.id.tv_correcter));
    }

    @Test
    public void theStoreUploadsASelfRectificationAndItsEnforcerRepliesAndPassesIt() throws Exception {
        loginStore("1001");
        // Order 0 of store 1001 has no entries yet, so only the header row is waited for.
        RectifyActivity r = rectify(tapOrder(store("1001"), 0), 0);
        r.findViewById(R.id.upload_RectifyButton).performClick();
        // The same intent both starts the upload screen and later carries its result back to r, as
        // a real result would.
        Intent toUpload = shadowOf(r).getNextStartedActivityForResult().intent;
        UploadSelfRectifyActivity u = start(UploadSelfRectifyActivity.class, toUpload);
        ((EditText) u.findViewById(R.id.selfrectify_content)).setText("已清理");
        camera(u, R.id.add_pictureinselfrectify);
        u.findViewById(R.id.sendselfrectify_button).performClick();
        waitFor(u::isFinishing);
        shadowOf(r).receiveResult(toUpload, Activity.RESULT_OK, shadowOf(u).getResultIntent());
        waitFor(() -> count(r, R.id.correct_list) == 2);
        assertEquals("未审核", text(row(r, R.id.correct_list, 1), R.id.tv_result));
        assertEquals(View.GONE, r.findViewById(R.id.upload_RectifyButton).getVisibility());

        loginAs("13800000011");
        // As the enforcer, the same order now has the store's entry, one row after the header.
        Intent toOrder = tapOrder(store("1001"), 0);
        RectifyActivity e = rectify(toOrder, 1);
        View entry = row(e, R.id.correct_list, 1);
        entry.findViewById(R.id.iv_comment).performClick();
        ((EditText) e.findViewById(R.id.ed_comment)).setText("已核实");
        e.findViewById(R.id.btn_send_comment).performClick();
        entry.findViewById(R.id.bt_pass).performClick();
        // Waits on the server rather than the screen, which shows the outcome only once the page
        // is opened again.
        waitFor(() -> "1".equals(server.find("corrects", "id", "1").get("state"))
                && "已核实".equals(server.find("self_corrects", "coercive_corrective_id", "1").get("text_content")));

        View passed = row(rectify(toOrder, 1), R.id.correct_list, 1);
        assertEquals("通过", text(passed, R.id.tv_result));
        assertEquals("城管人员：已核实", text(passed, R.id.correct_reply));
        assertEquals("通过", text(row(store("1001"), R.id.lv_broke, 0), R.id.tv_stateresult));
    }

    /**
     * Inserts an entry for order 1 with the given audit_result and returns the stored row; the
     * tests use "-1" for one still waiting and "0" for a failed one.
     */
    Map<String, Object> entry(String audit) {
        Map<String, Object> row = new HashMap<>();
        row.put("coercive_corrective_id", "1");
        row.put("upload_date", "2026-05-04T08:00:00");
        row.put("audit_result", audit);
        return server.insert("self_corrects", "self_correcrive_id", row);
    }

    static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    /**
     * The activity form looks in the window's decor view, so ids anywhere on the screen are found.
     */
    static int shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    @Test
    public void theStoreMayUploadAgainOnlyAfterAFailAndOnlyTheOrdersEnforcerAuditsWaitingEntries() throws Exception {
        loginStore("1001");
        entry("0");
        // One intent is reused; each putExtra replaces "operator": 1 opens the page as the store,
        // 2 as the order's enforcer, 0 as any other user.
        Intent order = new Intent().putExtra("coercive_corrective_id", "1");
        // With only the failed entry the store may upload again.
        assertEquals(View.VISIBLE, shown(rectify(order.putExtra("operator", 1), 1), R.id.upload_RectifyButton));
        entry("-1");
        // A waiting entry, now the second of two, hides the upload button.
        assertEquals(View.GONE, shown(rectify(order.putExtra("operator", 1), 2), R.id.upload_RectifyButton));

        RectifyActivity enforcer = rectify(order.putExtra("operator", 2), 2);
        // Only the waiting entry offers audit buttons to the enforcer; the failed one does not.
        assertEquals(View.GONE, shown(row(enforcer, R.id.correct_list, 1), R.id.layout_button));
        assertEquals(View.VISIBLE, shown(row(enforcer, R.id.correct_list, 2), R.id.layout_button));
        assertEquals(View.VISIBLE, shown(row(enforcer, R.id.correct_list, 2), R.id.iv_comment));
        RectifyActivity other = rectify(order.putExtra("operator", 0), 2);
        assertEquals(View.GONE, shown(row(other, R.id.correct_list, 2), R.id.layout_button));
        assertEquals(View.GONE, shown(row(other, R.id.correct_list, 2), R.id.iv_comment));
        assertEquals(View.GONE, shown(other, R.id.upload_RectifyButton));
    }

    /** Opens CalendarActivity from the screen's date, taps a day there and hands its result back. */
    static void pick(Activity a, int calendar, int year, int month, int day) throws Exception {
        a.findViewById(calendar).performClick();
        Intent toCalendar = shadowOf(a).getNextStartedActivityForResult().intent;
        CalendarActivity c = start(CalendarActivity.class, toCalendar);
        // onDateClicked is not public, so it is reached by reflection to tap a day as a user
        // would; a library without that method makes getDeclaredMethod throw
        // NoSuchMethodException.
        Method tap = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        tap.setAccessible(true);
        // CalendarDay counts months from zero here, so month 5 passed in becomes 4.
        tap.invoke(c.findViewById(R.id.calendarView), CalendarDay.from(year, month - 1, day), true);
        // The calendar's result code and intent are handed to the caller as if it had returned.
        shadowOf(a).receiveResult(toCalendar, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    public void ordersAndScoresByDayFollowThePickedDateAndTheDayButtons() throws Exception {
        loginAs("13800000011");
        RectifyRecordActivity orders = start(RectifyRecordActivity.class, new Intent());
        pick(orders, R.id.layout_calendar, 2026, 5, 2);
        waitFor(() -> count(orders, R.id.staff_record) == 1);
        assertEquals("5月2日 周六", text(orders, R.id.show_date));
        assertEquals("2026-05-02 09:30:00", text(row(orders, R.id.staff_record, 0), R.id.record_time));
        // Each day button moves the shown date by one day and reloads; the following day has no
        // orders.
        orders.findViewById(R.id.calendar_day_after).performClick();
        assertEquals("5月3日 周日", text(orders, R.id.show_date));
        waitFor(() -> count(orders, R.id.staff_record) == 0);
        orders.findViewById(R.id.calendar_day_before).performClick();
        waitFor(() -> count(orders, R.id.staff_record) == 1);
        ((ListView) orders.findViewById(R.id.staff_record)).performItemClick(null, 0, 0);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("coercive_corrective_id"));
        // Orders opened from the enforcer's own day list carry operator 2, the enforcer's view.
        assertEquals(2, next.getIntExtra("operator", 0));

        MarkRecordActivity scores = start(MarkRecordActivity.class, new Intent());
        pick(scores, R.id.layout_calendar_inmark, 2026, 5, 1);
        waitFor(() -> count(scores, R.id.staff_record_inmark) == 1);
        assertEquals("评分：85.0", text(row(scores, R.id.staff_record_inmark, 0), R.id.score_inmark));
        assertEquals("老街面馆", text(row(scores, R.id.staff_record_inmark, 0), R.id.shop_name_inmark));
        scores.findViewById(R.id.calendar_day_before_inmark).performClick();
        // The day before the 1st rolls back into the previous month's last day, the 30th.
        assertEquals("4月30日 周四", text(scores, R.id.show_date_inmark));
        waitFor(() -> count(scores, R.id.staff_record_inmark) == 0);
    }

    /** From now on the server answers path with HTTP 500 (the stand-in takes the new handler, then objects to a second one). */
    void failing(String path) {
        try {
            server.route(path, true, r -> { throw new IllegalStateException("down"); });
        } catch (IllegalStateException replaced) {
        }
    }

    /** Runs a request with an expired login: the re-login dialog shows and no callback is left looping. */
    void expired(Runnable request) throws Exception {
        // The real token is kept and put back at the end, so the test goes on logged in.
        String token = MainActivity.userInfo.getToken();
        MainActivity.userInfo.setToken("expired");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        request.run();
        assertEquals("您的身份已过期，请重新登陆！", shadowOf(dialogAfter(before)).getMessage());
        assertNoCallbackLooping();
        MainActivity.userInfo.setToken(token);
    }

    @Test
    public void failedUploadsCloseTheirDialogAndLetTheUserSendAgain() throws Exception {
        loginStore("1001");
        UploadSelfRectifyActivity u = start(UploadSelfRectifyActivity.class, new Intent().putExtra("corrective_id", "1"));
        ((EditText) u.findViewById(R.id.selfrectify_content)).setText("已清理");
        camera(u, R.id.add_pictureinselfrectify);
        View send = u.findViewById(R.id.sendselfrectify_button);
        // The failure is set up after the picture is added, so only the send itself gets the 500.
        failing("/rectification/selfCorrect");
        send.performClick();
        // After a failure the send button must come back enabled and the progress dialog close, so
        // the user can try again.
        waitFor(() -> send.isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("连接服务器失败，请稍后尝试！", ShadowToast.getTextOfLatestToast());
        assertNoCallbackLooping();

        loginAs("13800000011");
        CompulsoryRectifyActivity c = record(store("1002"), R.id.btn_rectify_inchoose, CompulsoryRectifyActivity.class);
        ((EditText) c.findViewById(R.id.rectify_content)).setText("占道经营");
        camera(c, R.id.add_picture1);
        // With the server stopped, connections fail outright instead of getting an HTTP error, and
        // the toast asks the user to turn on the network.
        server.stop();
        c.findViewById(R.id.sendrectify_button).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("连接服务器失败，请开启网络或稍后尝试！", ShadowToast.getTextOfLatestToast());
        assertNoCallbackLooping();
        // The first upload screen, still open, must recover the same way when its send meets the
        // stopped server.
        send.performClick();
        waitFor(() -> send.isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        assertNoCallbackLooping();
    }

    @Test
    public void anOrderPageTellsOfFailedRequestsAndAFailedAuditLeavesTheEntryWaiting() throws Exception {
        loginAs("13800000011");
        entry("-1");
        Intent order = new Intent().putExtra("coercive_corrective_id", "1").putExtra("operator", 2);
        expired(() -> start(RectifyActivity.class, order));
        RectifyActivity e = rectify(order, 1);
        expired(() -> row(e, R.id.correct_list, 1).findViewById(R.id.bt_pass).performClick());
        assertEquals("未审核", text(row(e, R.id.correct_list, 1), R.id.tv_result));
        failing("/rectification/correctAudit");
        row(e, R.id.correct_list, 1).findViewById(R.id.bt_pass).performClick();
        waitFor(() -> "连接服务器失败，请稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未审核", text(row(e, R.id.correct_list, 1), R.id.tv_result));

        server.stop();
        // The same toast text was shown before, so the record is cleared for the wait to see the
        // new one.
        ShadowToast.reset();
        row(e, R.id.correct_list, 1).findViewById(R.id.bt_unpass).performClick();
        waitFor(() -> "连接服务器失败，请稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, shown(row(e, R.id.correct_list, 1), R.id.layout_button));
        row(e, R.id.correct_list, 1).findViewById(R.id.iv_comment).performClick();
        ((EditText) e.findViewById(R.id.ed_comment)).setText("已核实");
        e.findViewById(R.id.btn_send_comment).performClick();
        waitFor(() -> "连接服务器失败，请开启网络或稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNoCallbackLooping();
        start(RectifyActivity.class, order);
        waitFor(() -> "连接服务器失败，请开启网路或稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNoCallbackLooping();
    }

    @Test
    public void theDayListShowsOneDaysOrdersAndStaysUsableAfterFailedRequests() throws Exception {
        loginAs("13800000011");
        // Order 2 is copied for enforcer 3 with its id cleared, giving that enforcer another order
        // to list.
        Map<String, Object> sameEnforcer = new HashMap<>(server.find("corrects", "id", "2"));
        sameEnforcer.put("id", null);
        sameEnforcer.put("law_enforcer_id", "3");
        server.insert("corrects", sameEnforcer);
        // A one-element array lets the lambda hand the started screen out, since lambdas may only
        // capture effectively final locals.
        RectifyRecordActivity[] orders = new RectifyRecordActivity[1];
        expired(() -> orders[0] = start(RectifyRecordActivity.class, new Intent()));
        RectifyRecordActivity o = orders[0];
        pick(o, R.id.layout_calendar, 2026, 5, 2);
        waitFor(() -> count(o, R.id.staff_record) == 1);
        o.findViewById(R.id.calendar_day_before).performClick();
        waitFor(() -> count(o, R.id.staff_record) == 0);
        o.findViewById(R.id.calendar_day_after).performClick();
        // Two quick clicks move two days on; the count must settle at exactly one, not just above
        // zero, so answers of the overlapping requests do not pile up in the list.
        o.findViewById(R.id.calendar_day_after).performClick();
        Thread.sleep(500);
        waitFor(() -> count(o, R.id.staff_record) > 0);
        assertEquals(1, count(o, R.id.staff_record));

        server.stop();
        // With the server stopped, the day change fails with a toast, and the row already listed
        // must still open its order as the enforcer.
        o.findViewById(R.id.calendar_day_before).performClick();
        waitFor(() -> "请求失败，请开启网络或重新尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNoCallbackLooping();
        ((ListView) o.findViewById(R.id.staff_record)).performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(o).getNextStartedActivity().getIntExtra("operator", 0));
    }
}
