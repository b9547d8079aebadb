/*
 * Tests the list of a user's own reports, shown ten at a time: myReports seeds the brokes table
 * and opens the screen, pullUp drags the refresh layout at the list's end for the next page, and
 * openDetail replays a row's intent into MyBrokeDetailActivity. Covered are paging and details, a
 * failed page fetched again on the next pull, and a reload from page one after an expired login.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MybrokecontentActivityTest extends AppTest {
    /**
     * The served picture's URL; reports carry it, or it plus "?2" as a second picture, so detail
     * clicks can be matched to a slot.
     */
    private String pic;
    private ActivityController<MybrokecontentActivity> screen;

    /** Twelve reports of user 6 (the newest, day 12, handled and with one picture) and one of user 5. */
    private ListView myReports() throws Exception {
        loginAs("13800000005");
        pic = server.url() + "/files/avatar.png";
        // Thirteen rows: day 13 belongs to user 5, so user 6 has twelve, which the screen shows as
        // a page of ten and a page of two.
        for (int day = 1; day <= 13; day++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("version", "1");
            row.put("userId", day == 13 ? "5" : "6");
            // day % 6 + 1 spreads types over 1 to 6; day 12 gets 12 % 6 + 1 = 1, the type the
            // newest row is checked for.
            row.put("brokeType", String.valueOf(day % 6 + 1));
            row.put("brokeContent", "爆料" + day);
            // Pictures are joined with ";" and their count is stored beside them; only day 12 has
            // a single picture.
            row.put("brokeImg", day == 12 ? pic : pic + ";" + pic + "?2");
            row.put("brokeImgNumb", day == 12 ? "1" : "2");
            row.put("brokeAddress", "北大街" + day + "号");
            row.put("brokeProcessState", day == 12 ? "1" : "0");
            row.put("brokeTime", String.format("2026-01-%02dT09:30:00", day));
            for (String key : new String[]{"brokeProcessResultContent", "brokeProcessResultImg", "brokeProcessResultImgNumb", "brokeProcessTime"}) {
                row.put(key, "");
            }
            server.insert("brokes", "brokeId", row);
        }
        screen = Robolectric.buildActivity(MybrokecontentActivity.class).setup();
        final ListView list = screen.get().findViewById(R.id.mybroke_listview);
        waitFor(() -> list.getAdapter().getCount() == 10);
        return list;
    }

    private MyBrokeDetailActivity openDetail(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // The detail intent is taken from the list's own activity and replayed, because
        // Robolectric only records starts rather than performing them.
        Intent detail = shadowOf((MybrokecontentActivity) list.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(MyBrokeDetailActivity.class, detail).setup().get();
    }

    /** Pulls up at the end of the list, once the last load has finished. */
    private void pullUp(ListView list) {
        // A simulated second on the main looper lets pending delayed work of the previous load run
        // before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = ((MybrokecontentActivity) list.getContext()).findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // A 200-pixel upward drag, from y 300 to y 100, with events 50 ms apart on one down time.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void myReportsComeTenAPageAndOpenTheirDetails() throws Exception {
        final ListView list = myReports();
        // Row 0 is the newest report, day 12: type 1, handled, and its day as the time.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("广告乱贴", text(newest, R.id.broke_type));
        assertEquals("已处理", text(newest, R.id.broke_state));
        assertEquals("2026-01-12", text(newest, R.id.broke_time));
        assertEquals("未处理", text(list.getAdapter().getView(1, null, list), R.id.broke_state));
        assertEquals(View.GONE, openDetail(list, 0).findViewById(R.id.mybrokeimag1).getVisibility());

        pullUp(list);
        waitFor(() -> list.getAdapter().getCount() == 12);

        // Position 11 is the last row, the oldest report of day 1, which has two pictures.
        MyBrokeDetailActivity detail = openDetail(list, 11);
        View root = detail.getWindow().getDecorView();
        assertEquals("爆料1", text(root, R.id.mybrokedetail_content));
        assertEquals("2026-01-01", text(root, R.id.mybroketime));
        assertEquals("北大街1号", text(root, R.id.mybrokeaddress));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mybrokeimag1).getVisibility());
        detail.findViewById(R.id.mybrokeimag).performClick();
        assertEquals(pic, shadowOf(detail).getNextStartedActivity().getStringExtra("No"));
        detail.findViewById(R.id.mybrokeimag1).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(PictureDisplayActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(pic + "?2", full.getStringExtra("No"));
    }

    @Test
    public void aPageThatFailsToLoadComesOnTheNextPullAndItsRowsOpenTheirOwnDetails() throws Exception {
        final ListView list = myReports();
        // The count stays at ten after a failed page, so data-set changes are counted to know the
        // answer has arrived.
        final AtomicInteger changes = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes.incrementAndGet(); }
        });
        // ServerUrl.URL is static, so the next pull goes under a path the server does not have; it
        // is restored before the retry.
        ServerUrl.URL = server.url() + "/gone"; // answered 404
        pullUp(list);
        final int pulled = changes.get();
        waitFor(() -> changes.get() > pulled); // the answer came and the list was rebuilt
        ServerUrl.URL = server.url();
        pullUp(list);
        // Twelve rows with day 1 last show the failed page was fetched again, neither skipped nor
        // repeated.
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("爆料1", text(openDetail(list, 11).getWindow().getDecorView(), R.id.mybrokedetail_content));
    }

    @Test
    public void afterAnExpiredLoginTheListReloadsFromItsFirstPage() throws Exception {
        final ListView list = myReports();
        pullUp(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        MainActivity.userInfo.setToken("expired");
        pullUp(list);
        AlertDialog expired = dialogAfter(null);
        assertEquals("您的身份已过期，请重新登陆！", shadowOf(expired).getMessage().toString());
        assertNoCallbackLooping();
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loginAs("13800000005");
        // Pausing and resuming after logging in again must reload from the first page: ten rows,
        // newest on top.
        screen.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("爆料12", text(openDetail(list, 0).getWindow().getDecorView(), R.id.mybrokedetail_content));
    }
}
