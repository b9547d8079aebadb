/*
 * Checks the store page and the scoring screens against the test server: what a store shows, which
 * views each kind of logged-in user gets, and how failures and expired logins are reported. It
 * also checks how a new score reaches the store's history. Screens are started directly with an
 * Intent through the StoreAppTest helpers. The scoring flow runs from the store page through the
 * chooser and back through handBack, after which the page reloads its lists.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class StoreTest extends StoreAppTest {

    @Test
    public void storePageShowsTheStoreItsScoresAndItsOrders() throws Exception {
        loginAs("13800000001");
        // store() waits until the store name has loaded, so every view read below is already
        // filled.
        StoreActivity a = store("1001");
        assertEquals("老街面馆", text(a, R.id.tv_storePid));
        assertEquals("和平路8号", text(a, R.id.tv_address));
        assertEquals("吴老板", text(a, R.id.tv_contactName));
        // row() draws a list row through the adapter, so fields of the first inspection row can be
        // read without scrolling.
        assertEquals("85.0", text(row(a, R.id.lv_inspect, 0), R.id.tv_resultMsg));
        assertEquals("2026-05-01", text(row(a, R.id.lv_inspect, 0), R.id.tv_date));
        // Two orders are listed; the second is still unhandled and shows its assigned staff
        // member.
        assertEquals(2, count(a, R.id.lv_broke));
        assertEquals("未处理", text(row(a, R.id.lv_broke, 1), R.id.tv_stateresult));
        assertEquals("周科员", text(row(a, R.id.lv_broke, 1), R.id.tv_correcter));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_record).getVisibility());
    }

    @Test
    public void userTypesDecideWhoSeesTheOrdersAndTheRecordButtonAndWithWhichOperator() throws Exception {
        loginAs("13800000005"); // a citizen sees neither on a store's page
        StoreActivity a = store("1001");
        assertEquals(View.GONE, a.findViewById(R.id.lv_broke).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.promt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_phone).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_record).getVisibility());

        // A fresh page is opened after each login, so each check sees what that user gets when the
        // page loads.
        loginStore("1001"); // the store on its own page may upload
        a = store("1001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.lv_broke).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_record).getVisibility());
        // The store opens its first order's rectify screen with operator 1, and has no record
        // button.
        assertEquals(1, tapOrder(a, 0).getIntExtra("operator", -1));

        loginAs("13800000011"); // section staff: operator 2 on their own order only
        a = store("1001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_record).getVisibility());
        // Operator 0 on the second order means this staff member may not act on it.
        assertEquals(2, tapOrder(a, 0).getIntExtra("operator", -1));
        assertEquals(0, tapOrder(a, 1).getIntExtra("operator", -1));
    }

    @Test
    public void storePageWithTheServerDownClosesItsDialogAndFreesTheCallback() throws Exception {
        loginAs("13800000001");
        // The server is stopped before the page starts, so its first load fails and the failure
        // toast is what the test waits for.
        server.stop();
        StoreActivity a = start(StoreActivity.class, new Intent().putExtra("storeid", "1001"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNoCallbackLooping();
    }

    @Test
    public void storePageOnAnErrorStatusClosesItsDialogAndFreesTheCallback() throws Exception {
        loginAs("13800000001");
        ServerUrl.URL = server.url() + "/moved"; // 404 for every path
        start(StoreActivity.class, new Intent().putExtra("storeid", "1001"));
        // The latest dialog is the page's loading dialog, which a 404 answer must close.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNoCallbackLooping();
    }

    @Test
    public void scoreScreensWithTheServerDownSayItAndFreeTheCallback() throws Exception {
        loginAs("13800000011");
        server.stop();
        MarkActivity mark = start(MarkActivity.class, new Intent().putExtra("storeid", "1002"));
        mark.findViewById(R.id.sendmark_button).performClick();
        // shownToastCount counts every toast in the test, so each screen's failure is awaited as
        // the next number: 1 for sending a score, 2 for the score detail, then the record list's
        // own message.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        start(MarkDetailActivity.class, new Intent().putExtra("id", "1"));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        start(MarkRecordActivity.class, new Intent());
        waitFor(() -> "请求失败，请开启网络或重新尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNoCallbackLooping();
    }

    @Test
    public void storeAndScoreScreensAfterTheLoginExpiredOfferALoginAndFreeTheCallback() throws Exception {
        loginAs("13800000011");
        MainActivity.userInfo.setToken("expired");
        // Each screen must add its own expired-login dialog, newer than the previous one, so
        // before is moved along after every screen.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        start(StoreActivity.class, new Intent().putExtra("storeid", "1001"));
        before = dialogAfter(before);
        start(MarkActivity.class, new Intent().putExtra("storeid", "1002")).findViewById(R.id.sendmark_button).performClick();
        before = dialogAfter(before);
        start(MarkDetailActivity.class, new Intent().putExtra("id", "1"));
        before = dialogAfter(before);
        ActivityController<MarkRecordActivity> records = Robolectric.buildActivity(MarkRecordActivity.class, new Intent()).setup();
        dialogAfter(before);
        assertNoCallbackLooping();

        // back from logging in again, the record screen reloads today and says so
        records.get().findViewById(R.id.calendar_day_before_inmark).performClick();
        loginAs("13800000011");
        // Pausing and resuming brings the screen back as after the login screen; it then shows
        // today rather than the day it was moved to.
        records.pause().resume();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1; only the label's first space-separated word
        // is compared.
        String day = (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DATE) + "日";
        assertEquals(day, text(records.get(), R.id.show_date_inmark).split(" ")[0]);
    }

    @Test
    public void scoreRecordsShowOnlyTheLastDayAskedForWhenTheDayButtonsAreTappedQuickly() throws Exception {
        loginAs("13800000011");
        // A copy of score 1 is stored as a new record, with id cleared, a score of 70.0, and a day
        // two days before the one picked below.
        Map<String, Object> score = new HashMap<>(server.find("scores", "id", "1"));
        score.put("id", null);
        score.put("date", "2026-04-30T10:00:00");
        score.put("score", "70.0");
        server.insert("scores", score);
        MarkRecordActivity a = start(MarkRecordActivity.class, new Intent());
        RectifyTest.pick(a, R.id.layout_calendar_inmark, 2026, 5, 2);
        a.findViewById(R.id.calendar_day_before_inmark).performClick();
        a.findViewById(R.id.calendar_day_before_inmark).performClick();
        // Two quick taps send two requests; the list must settle at one row reading 70.0, the
        // copied score on the second day back, so a late answer for the first tap showing last
        // would fail this.
        waitFor(() -> count(a, R.id.staff_record_inmark) == 1
                && text(row(a, R.id.staff_record_inmark, 0), R.id.score_inmark).equals("评分：70.0"));
    }

    @Test
    public void searchFindsAStoreByNameAndOpensItsPage() throws Exception {
        loginAs("13800000011");
        SearchStoreActivity a = start(SearchStoreActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.edit_keyword)).setText("便利");
        a.findViewById(R.id.btn_search).performClick();
        waitFor(() -> count(a, R.id.lv_store) == 1);
        assertEquals("新华便利店", text(row(a, R.id.lv_store, 0), R.id.tv_store_name));
        ((ListView) a.findViewById(R.id.lv_store)).performItemClick(null, 0, 0);
        assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("storeid"));
    }

    @Test
    public void scoringAStoreSendsTheWeightedTotalAndThePageListsItsDetail() throws Exception {
        loginAs("13800000011");
        StoreActivity a = store("1002");
        // record() goes through the chooser's score button, and handBack later returns through the
        // same chooser.
        MarkActivity mark = record(a, R.id.btn_mark_inchoose, MarkActivity.class);
        // The total starts at 85.0 and is recomputed on each spinner selection.
        waitFor(() -> text(mark, R.id.total_mark).equals("当前分值为：85.0"));
        ((Spinner) mark.findViewById(R.id.Spinner01)).setSelection(4); // 不合格: 85 - 8.5 + 5.5
        ((Spinner) mark.findViewById(R.id.Spinner06)).setSelection(4); // half weight: - 4.25 + 2.75
        waitFor(() -> text(mark, R.id.total_mark).equals("当前分值为：80.0"));
        ((EditText) mark.findViewById(R.id.remarks_inchoose)).setText("门前不洁");
        mark.findViewById(R.id.sendmark_button).performClick();
        waitFor(mark::isFinishing);
        // The new score row is found by the store's id; score6 and score7 hold per-item grades
        // sent along with the total.
        Map<String, Object> score = server.find("scores", "business_id", "1002");
        assertEquals("1", score.get("score6"));
        assertEquals("4", score.get("score7"));

        // handBack returns RESULT_OK through the chooser, and the store page reloads; its
        // inspection list then holds the new 80.0 score.
        handBack(a, mark);
        waitFor(() -> count(a, R.id.lv_inspect) == 1);
        assertEquals("80.0", text(row(a, R.id.lv_inspect, 0), R.id.tv_resultMsg));
        ((ListView) a.findViewById(R.id.lv_inspect)).performItemClick(null, 0, 0);
        // The detail screen opens from the intent the tapped row started, and shows the total, the
        // per-item grades and the remark.
        MarkDetailActivity detail = start(MarkDetailActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> text(detail, R.id.mark_total).equals("总分：80.0"));
        assertEquals("不合格", text(detail, R.id.mark6_text));
        assertEquals("良", text(detail, R.id.mark7_text));
        assertEquals("备注：门前不洁", text(detail, R.id.remark_inmark));
    }
}
