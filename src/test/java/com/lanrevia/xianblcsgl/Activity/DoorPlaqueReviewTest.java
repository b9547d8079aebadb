/*
 * Covers the review side of door-plaque applications: the applicant's own list and read-only
 * detail, the first review and the section re-review with pass or fail, error handling while
 * loading, and reloading after paging. Rows are seeded with submit() and moved between audit
 * states by editing the returned maps directly, which the server then reads. list(), menu() and
 * detail() open a screen and wait for its data to load. review() then saves a decision and returns
 * to the list, where tests wait for the row count to change.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DoorPlaqueReviewTest extends DoorPlaqueTest {

    /**
     * The state extra selects the list mode; the wait covers the rows arriving from the server
     * after setup.
     */
    private CheckDoorPalaqueActivity list(String state, int expected) throws Exception {
        final CheckDoorPalaqueActivity list = Robolectric.buildActivity(CheckDoorPalaqueActivity.class,
                new Intent().putExtra("state", state)).setup().get();
        waitFor(() -> rows(list) == expected);
        return list;
    }

    /** Opens the menu entry of the review menu and waits for expected rows. */
    private CheckDoorPalaqueActivity menu(int entry, int expected) throws Exception {
        // Menu positions 0 to 3 open the waiting, passed, failed and re-reviewed lists, as the
        // assertions below use them.
        LeaderCheckDoorPalaqueActivity menu = Robolectric.buildActivity(LeaderCheckDoorPalaqueActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.leader_check_door_list)).performItemClick(null, entry, 0);
        final CheckDoorPalaqueActivity list = open(menu, CheckDoorPalaqueActivity.class);
        waitFor(() -> rows(list) == expected);
        return list;
    }

    private DetailCheckDoorActivity detail(Activity list, int position) throws Exception {
        ((ListView) list.findViewById(R.id.check_door_list)).performItemClick(null, position, 0);
        final DetailCheckDoorActivity detail = open(list, DetailCheckDoorActivity.class);
        // The name field is filled only once the detail has loaded, so a non-empty name marks the
        // end of loading.
        waitFor(() -> !text(detail, R.id.detail_check_doorname).isEmpty());
        return detail;
    }

    /** Passes (reason null) or fails the application shown in detail, then confirms the dialog. */
    private void review(Activity list, DetailCheckDoorActivity detail, String reason) throws Exception {
        if (reason != null) type(detail, R.id.unpass_remark, reason);
        // A failure needs its reason typed first, because an empty reason is refused with a toast.
        detail.findViewById(reason == null ? R.id.pass_bt : R.id.unpass_bt).performClick();
        AlertDialog saved = dialogAfter(null);
        assertEquals("审核操作已经保存成功！", shadowOf(saved).getMessage().toString());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog dismissal and the detail's finish run before its
        // result is handed to the list.
        shadowOf(Looper.getMainLooper()).idle();
        answer(list, detail);
        // Reset so the next review's dialog lookup starts from a clean list.
        ShadowAlertDialog.reset();
    }

    @Test
    public void applicantSeesOwnApplicationsAndTheirDetail() throws Exception {
        Map<String, Object> mine = submit("老王面馆");
        // The second row is moved to user 5, so the applicant sees only their own application.
        submit("别家").put("userId", "5");
        loginAs("13800000005");
        CheckDoorPalaqueActivity list = list("只显示", 1);
        assertEquals("牌匾名称：老王面馆", text(row(list, 0), R.id.program_title));
        assertEquals("待初审", text(row(list, 0), R.id.check_state));

        DetailCheckDoorActivity detail = detail(list, 0);
        assertEquals("200*80*5", text(detail, R.id.detail_check_door_size));
        assertEquals("共2张", text(detail, R.id.detail_img_num1));
        // Approval buttons are hidden for the applicant.
        assertEquals(View.GONE, detail.findViewById(R.id.Approval_button).getVisibility());
        detail.findViewById(R.id.detail_check_imag_show1).performClick();
        Intent pictures = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageLookActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(2, pictures.getStringArrayListExtra("photos").size());
        detail.findViewById(R.id.videoView).performClick();
        VidoDisplayActivity player = open(detail, VidoDisplayActivity.class);
        assertEquals(mine.get("mtpbRightNeighborEffectImg"), shadowOf((VideoView) player.findViewById(R.id.video_play)).getVideoPath());
        // In view mode the player hides its delete button.
        assertEquals(View.GONE, player.findViewById(R.id.video_delete).getVisibility());
        detail.findViewById(R.id.detail_check_show_safe_book).performClick();
        DoorPalaqueActivity promise = open(detail, DoorPalaqueActivity.class);
        assertEquals("承诺人：王店主", text(promise, R.id.promise));
        // The promise opens read-only, with no box to tick.
        assertEquals(View.GONE, promise.findViewById(R.id.checkbox11).getVisibility());
    }

    @Test
    public void firstReviewerPassesOrFailsWithAReason() throws Exception {
        Map<String, Object> failed = submit("甲店");
        Map<String, Object> passed = submit("乙店");
        Map<String, Object> done = submit("丙店");
        // Past the first review, so the waiting list holds only the other two.
        done.put("mtpbAuditStates", "5");
        done.put("mtpbTrialPeople", "1");
        loginAs("13800000001");
        CheckDoorPalaqueActivity waiting = menu(0, 2);
        DetailCheckDoorActivity detail = detail(waiting, 1);
        assertEquals("甲店", text(detail, R.id.detail_check_doorname));
        detail.findViewById(R.id.unpass_bt).performClick();
        // An empty reason is rejected before anything is sent.
        assertEquals("不通过意见不能为空！", ShadowToast.getTextOfLatestToast());
        review(waiting, detail, "字号过大");
        waitFor(() -> rows(waiting) == 1);
        review(waiting, detail(waiting, 0), null);
        // Failing sets state 2 with the reason; passing sets state 3 and section 1.
        assertEquals("2|字号过大|3|1", failed.get("mtpbAuditStates") + "|" + failed.get("mtpbAuditStatesFailureReasion")
                + "|" + passed.get("mtpbAuditStates") + "|" + passed.get("mtpbTrialSectionId"));

        assertEquals("牌匾名称：乙店", text(row(menu(1, 1), 0), R.id.program_title));
        View rejected = row(menu(2, 1), 0);
        assertEquals("初审不通过", text(rejected, R.id.check_state));
        assertEquals("失败理由：字号过大", text(rejected, R.id.text_reason));
        assertEquals("复审通过", text(row(menu(3, 1), 0), R.id.check_state));

        // an application past the first review: the server refuses, the screen says so
        DetailCheckDoorActivity late = Robolectric.buildActivity(DetailCheckDoorActivity.class,
                new Intent().putExtra("state", "待初审").putExtra("mtpbId", (String) done.get("mtpbId"))).setup().get();
        late.findViewById(R.id.pass_bt).performClick();
        waitFor(() -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The refused pass leaves the record in state 5.
        assertEquals("5", done.get("mtpbAuditStates"));
    }

    @Test
    public void sectionStaffReReviewAndTheApplicantSeesTheOutcome() throws Exception {
        for (String name : new String[]{"甲店", "乙店"}) {
            Map<String, Object> row = submit(name);
            // State 3 with section 1 makes both rows wait for the section reviewer.
            row.put("mtpbAuditStates", "3");
            row.put("mtpbTrialSectionId", "1");
        }
        loginAs("13800000011");
        CheckDoorPalaqueActivity waiting = menu(0, 2);
        review(waiting, detail(waiting, 0), null);
        waitFor(() -> rows(waiting) == 1);
        review(waiting, detail(waiting, 0), "材质不符");
        // Both decisions appear under menu entry 1, the passed and failed re-reviews alike.
        menu(1, 2);

        loginAs("13800000005");
        CheckDoorPalaqueActivity mine = list("只显示", 2);
        assertEquals("复审通过", text(row(mine, 0), R.id.check_state));
        assertEquals("复审不通过", text(row(mine, 1), R.id.check_state));
        assertEquals("失败理由：材质不符", text(row(mine, 1), R.id.text_reason));
    }

    @Test
    public void failedLoadsCloseTheLoadingDialogAndFreeTheCallbacks() throws Exception {
        Map<String, Object> row = submit("甲店");
        Intent open = new Intent().putExtra("state", "待初审").putExtra("mtpbId", (String) row.get("mtpbId"));
        loginAs("13800000001");
        // Removing a field makes the detail response incomplete, which must end in the generic
        // failure toast.
        row.remove("mtpbPlaqueMaterial"); // a record without one of its fields
        Robolectric.buildActivity(DetailCheckDoorActivity.class, open).setup();
        waitFor(() -> !loading());
        assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        ServerUrl.URL = server.url() + "/gone"; // answered 404
        Robolectric.buildActivity(DetailCheckDoorActivity.class, open).setup();
        waitFor(() -> !loading());
        ServerUrl.URL = server.url();

        // An expired token produces an expiry dialog on the detail screen.
        MainActivity.userInfo.setToken("expired");
        Robolectric.buildActivity(DetailCheckDoorActivity.class, open).setup();
        waitFor(() -> !loading());
        AlertDialog detailExpired = dialogAfter(null);
        list("待初审", 0);
        // The earlier detail dialog is passed in so that the list's own expiry dialog is the one
        // found.
        assertEquals("您的身份已过期，请重新登陆！", shadowOf(dialogAfter(detailExpired)).getMessage().toString());

        // With the server stopped, loading ends with the connection failure toast.
        server.stop();
        list("待初审", 0);
        waitFor(() -> "连接服务器失败，请开启网络或稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        Robolectric.buildActivity(DetailCheckDoorActivity.class, open).setup();
        waitFor(() -> !loading());
        assertNoCallbackLooping();
    }

    @Test
    public void aReviewAfterLoadingMoreReloadsFromTheFirstPage() throws Exception {
        // Eleven rows make two pages: 10, then 1.
        for (int i = 1; i <= 11; i++) submit("店" + i);
        loginAs("13800000001");
        final CheckDoorPalaqueActivity waiting = list("待初审", 10);
        ListView rows = waiting.findViewById(R.id.check_door_list);
        rows.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = waiting.findViewById(R.id.refreshLayout);
        // Scrolled to the last row, a drag from y 400 up to 100 on the refresh layout loads the
        // next page.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        waitFor(() -> rows(waiting) == 11);
        review(waiting, detail(waiting, 0), null);
        // After a review the list reloads from page one: 10 rows remain and one page holds 10.
        waitFor(() -> rows(waiting) == 10);
    }
}
