/*
 * Tests the construction-waste filing flow against the test server. An applicant files through the
 * notice, form and photo screens; the head then pushes or refuses the application, a section
 * receives it or sends it back, and section staff pass or fail it. Each side's lists are checked
 * for the resulting state. The server row's audit state moves between steps, and tests use set()
 * to start at a later step. rows() reads one state's list as strings; act() opens one
 * application's detail, taps a button, returns the dialog it answered with, and leaves the screen
 * in the detail field.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WasteTest extends AppTest {
    /**
     * Read after act() returns, by tests that check the screen act() opened; a test may also set
     * it itself, as the push test does.
     */
    private DetailCheckGarbageActivity detail; // the last one act() opened

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main thread before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the waste list of this state, "title state reason", once loaded. */
    private List<String> rows(String state) throws Exception {
        final ListView list = open(CheckGarbageIschargeAvtivity.class, new Intent().putExtra("state", state))
                .findViewById(R.id.check_garbage_list);
        // Waits for at least one row, so it is only called for states expected to list something.
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The reason is appended only when its view is visible: a refused application gives
            // "项目名称：新华街旧房拆除 审核不通过 失败理由：材料不全", while a pending one gives only title and state.
            String reason = row.findViewById(R.id.text_reason).getVisibility() == View.VISIBLE ? " " + text(row, R.id.text_reason) : "";
            out.add(text(row, R.id.program_title) + " " + text(row, R.id.check_state) + reason);
        }
        return out;
    }

    /** On the detail of one application in a list of this state: writes the reason, taps the button, returns the dialog. */
    private AlertDialog act(String state, String wasteId, int button, String reason) throws Exception {
        final DetailCheckGarbageActivity d = detail = open(DetailCheckGarbageActivity.class,
                new Intent().putExtra("wasteId", wasteId).putExtra("state", state));
        // The title filling in shows the detail has loaded before the reason is typed and the
        // button tapped.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.detail_check_garbage_input_title).length() > 0);
        type(d, R.id.unpass_remark_in_garbage, reason);
        // The latest dialog is taken before the click, so dialogAfter returns the one this button
        // produced rather than an earlier one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(button).performClick();
        return dialogAfter(before);
    }

    private void set(String wasteId, String... keyValues) {
        Map<String, Object> w = server.find("waste", "wasteId", wasteId);
        // Arguments are read in key, value pairs; an odd count throws at keyValues[i + 1]. For
        // example, set("3", "wasteAuditStates", "4") puts one pair.
        for (int i = 0; i < keyValues.length; i += 2) w.put(keyValues[i], keyValues[i + 1]);
    }

    private String picture(String name) throws Exception {
        // Colour 0 is enough, since only the file path is handed to the screens.
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 0).getPath();
    }

    private GarbageIschargeActivity form() {
        GarbageIschargeActivity g = open(GarbageIschargeActivity.class, new Intent());
        // Fills every text field of the form with valid values; the location, its located marker
        // and the dates are left to each test.
        type(g, R.id.garbage_input_title, "建设路门面装修");
        type(g, R.id.input_project_nature, "店铺装修");
        type(g, R.id.garbage_input_people, "孙市民");
        type(g, R.id.garbage_input_phone, "13800000005");
        type(g, R.id.garbage_input_area, "60");
        type(g, R.id.garbage_input_total_quantity, "3");
        type(g, R.id.input_groove, "1");
        type(g, R.id.garbage_input_soild, "2");
        return g;
    }

    @Test
    public void applyFromTheNoticeToTheSuccessPage() throws Exception {
        loginAs("13800000005");
        WasteNoteActivity note = open(WasteNoteActivity.class, new Intent());
        // Next is refused with a toast until the notice checkbox is ticked, and no screen starts.
        note.findViewById(R.id.next_inwastenote).performClick();
        assertEquals("请先确认已阅读须知！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(note).peekNextStartedActivity());
        note.findViewById(R.id.checkbox_wastenote).performClick();
        note.findViewById(R.id.next_inwastenote).performClick();
        assertEquals(GarbageIschargeActivity.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());
        // The form is opened through form() to get its fields filled, instead of being built from
        // the notice's intent.
        GarbageIschargeActivity g = form();

        // The locate button opens the location screen; its result fills the address and marks it
        // as located.
        g.findViewById(R.id.replace).performClick();
        Intent locate = shadowOf(g).getNextStartedActivity();
        assertEquals(GetDoorGarbageLocationActivity.class.getName(), locate.getComponent().getClassName());
        shadowOf(g).receiveResult(locate, Activity.RESULT_OK, new Intent().putExtra("location", "建设路18号"));
        assertEquals("已定位", text(g.getWindow().getDecorView(), R.id.ok_getlocation));
        // Each date field opens a date dialog; accepting the offered day for both keeps the start
        // no later than the end.
        for (int id : new int[]{R.id.input_start_date, R.id.input_over_date}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            g.findViewById(id).performClick();
            click(dialogAfter(before)); // today, the picker's first day
        }
        g.findViewById(R.id.confirm_next_forsure_ingarbage).performClick();
        NextGarbageIschargeActivity next = open(g, NextGarbageIschargeActivity.class);

        int[] buttons = {R.id.next_garbage_upload_imag1, R.id.next_garbage_upload_imag2, R.id.next_garbage_upload_imag3,
                R.id.next_garbage_upload_imag4, R.id.next_garbage_upload_imag5};
        // The maximum number of photos each slot tells the picker: six for the first, two for the
        // fifth, one for the others. Slots that allow more than one get two pictures.
        int[] max = {6, 1, 1, 1, 2};
        for (int i = 0; i < 5; i++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            next.findViewById(buttons[i]).performClick();
            shadowOf(dialogAfter(before)).clickOnItem(0); // 相册
            Intent pick = shadowOf(next).getNextStartedActivity();
            assertEquals(max[i], pick.getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0));
            ArrayList<String> chosen = new ArrayList<>(Arrays.asList(picture("p" + i + "a.png")));
            if (max[i] > 1) chosen.add(picture("p" + i + "b.png"));
            shadowOf(next).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, chosen));
        }
        // The fifth slot took two pictures, so its counter reads 2; the second slot is full at 1,
        // so tapping it again is refused with a toast.
        assertEquals("共2张", text(next.getWindow().getDecorView(), R.id.upload_imag5_num));
        next.findViewById(R.id.next_garbage_upload_imag2).performClick();
        assertEquals("您最多可以选择1张相片！", ShadowToast.getTextOfLatestToast());

        // Each failed submit is confirmed in its dialog. The submit button must then be enabled
        // again with no loading dialog showing, and the loading dialog is recognised by its class
        // being exactly Dialog.
        for (String url : new String[]{"http://127.0.0.1:1", server.url() + "/gone"}) { // unreachable, then a 404
            ServerUrl.URL = url;
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            next.findViewById(R.id.confirm_next_forsure).performClick();
            click(dialogAfter(before));
            waitFor(() -> next.findViewById(R.id.confirm_next_forsure).isEnabled());
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.getClass() == Dialog.class && d.isShowing()); // no loading dialog
        }
        ServerUrl.URL = server.url();
        // assertNoCallbackLooping runs only after both failures, before the real submit.
        assertNoCallbackLooping();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        next.findViewById(R.id.confirm_next_forsure).performClick();
        click(dialogAfter(before));
        // A successful submit starts the result screen; the test waits for that start before
        // opening it.
        waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
        SubmitteSuccessActivity success = open(next, SubmitteSuccessActivity.class);
        assertEquals("建筑垃圾(零星)排放备案结果", text(success.getWindow().getDecorView(), R.id.text_title));
        success.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());

        // RESULT_OK closes the chain back to the home screen
        answer(next, success);
        answer(g, next);
        // The notice gets its result through a newly built intent for the form screen, matching
        // the one it started.
        shadowOf(note).receiveResult(new Intent(note, GarbageIschargeActivity.class), Activity.RESULT_OK, shadowOf(g).getResultIntent());
        assertTrue(next.isFinishing() && g.isFinishing() && note.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());

        Map<String, Object> saved = server.find("waste", "wasteProjectName", "建设路门面装修");
        // The stored row holds the located address, the applicant's user id 6, audit state 1 and
        // two entries in the ';'-separated real-image field.
        assertEquals("建设路18号 6 1 2", saved.get("wasteProjectAddress") + " " + saved.get("userId") + " " + saved.get("wasteAuditStates")
                + " " + String.valueOf(saved.get("wasteRealImg")).split(";").length);
    }

    /** The screens that show a dialog. */
    private static Set<Context> owners() {
        Set<Context> owners = new HashSet<>();
        // A dialog's context wraps the screen that showed it, so its base context is the screen
        // itself; a screen joins the set once it has shown a dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) owners.add(((ContextWrapper) d.getContext()).getBaseContext());
        return owners;
    }

    @Test
    public void failedRequestsShowTheirMessageAndFreeTheCallbacks() throws Exception {
        loginAs("13800000001");
        // The section list loads and a section is picked; only then is the URL pointed at a 404
        // path and a second such screen opened, which must toast the failure.
        ChooseDepartmentsActivity choose = open(ChooseDepartmentsActivity.class, new Intent().putExtra("wasteId", "3"));
        final ListView sections = choose.findViewById(R.id.departments_list);
        waitFor(() -> sections.getAdapter() != null);
        shadowOf(sections).performItemClick(1);
        ServerUrl.URL = server.url() + "/gone"; // answered 404
        open(ChooseDepartmentsActivity.class, new Intent().putExtra("wasteId", "3"));
        waitFor(() -> "请求失败，请稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        ServerUrl.URL = server.url();

        MainActivity.userInfo.setToken("expired");
        // With the token expired, each of the three screens has to show the expired-login dialog;
        // the test waits until all three own a dialog.
        final List<Activity> screens = Arrays.asList(open(CheckGarbageIschargeAvtivity.class, new Intent().putExtra("state", "待推送")),
                open(DetailCheckGarbageActivity.class, new Intent().putExtra("wasteId", "3").putExtra("state", "待推送")),
                open(ChooseDepartmentsActivity.class, new Intent().putExtra("wasteId", "3")));
        waitFor(() -> owners().containsAll(screens));
        // Every alert dialog shown so far in this test must carry the expired message, so no
        // screen reported anything else.
        for (Dialog d : ShadowAlertDialog.getShownDialogs())
            assertEquals("您的身份已过期，请重新登陆！", shadowOf((AlertDialog) d).getMessage().toString());

        server.stop();
        open(CheckGarbageIschargeAvtivity.class, new Intent().putExtra("state", "待推送"));
        open(DetailCheckGarbageActivity.class, new Intent().putExtra("wasteId", "3").putExtra("state", "待推送"));
        // The push is retried on the first section screen, which still has its section picked from
        // above.
        choose.findViewById(R.id.btn_confirm_push).performClick();
        // Four toasts in all: the 404 toast above plus one for each of the three failed requests
        // here.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertNoCallbackLooping();
    }

    @Test
    public void formRefusesMissingLocationBadPhoneAndEndBeforeStart() throws Exception {
        loginAs("13800000005");
        GarbageIschargeActivity g = form();
        // The address text is typed but not the located marker, so the first refusal asks the user
        // to locate.
        type(g, R.id.garbage_input_location, "建设路18号");
        type(g, R.id.input_start_date, "2030-05-10");
        type(g, R.id.input_over_date, "2030-05-09");
        g.findViewById(R.id.confirm_next_forsure_ingarbage).performClick();
        assertEquals("请先定位", ShadowToast.getTextOfLatestToast());
        type(g, R.id.ok_getlocation, "已定位");
        // A number starting with 12 is refused as a phone number; with a valid one, the end date a
        // day before the start is refused, and no screen starts.
        type(g, R.id.garbage_input_phone, "12800000005");
        g.findViewById(R.id.confirm_next_forsure_ingarbage).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(g, R.id.garbage_input_phone, "13800000005");
        g.findViewById(R.id.confirm_next_forsure_ingarbage).performClick();
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).peekNextStartedActivity());
    }

    @Test
    public void applyRecordOpensTheApplicantsListsOrTheReviewMenus() throws Exception {
        loginAs("13800000005");
        // from = 1 opens the applicant's own lists; both buttons pass the state "只显示".
        ApplyRecordActivity mine = open(ApplyRecordActivity.class, new Intent().putExtra("from", 1));
        mine.findViewById(R.id.first_door).performClick();
        assertEquals("只显示", shadowOf(mine).getNextStartedActivity().getStringExtra("state"));
        mine.findViewById(R.id.second_garbage).performClick();
        assertEquals("只显示", open(mine, CheckGarbageIschargeAvtivity.class).getIntent().getStringExtra("state"));
        // The applicant's three applications are listed newest first, all still waiting to be
        // pushed.
        assertEquals(Arrays.asList("项目名称：解放路沟槽开挖 待推送", "项目名称：新华街旧房拆除 待推送", "项目名称：和平路店铺装修 待推送"), rows("只显示"));

        // from = 2 opens the audit menus instead of the lists.
        ApplyRecordActivity review = open(ApplyRecordActivity.class, new Intent().putExtra("from", 2));
        review.findViewById(R.id.first_door).performClick();
        assertEquals(LeaderCheckDoorPalaqueActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        review.findViewById(R.id.second_garbage).performClick();
        assertEquals(LeaderCheckGarbageFirstActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headPushesToASectionOrRefusesWithAReason() throws Exception {
        set("2", "wasteRejectionReasion", "不属本科室辖区"); // sent back by a section before
        loginAs("13800000001");
        LeaderCheckGarbageFirstActivity first = open(LeaderCheckGarbageFirstActivity.class, new Intent());
        ListView menu = first.findViewById(R.id.leader_check_garbage_list);
        shadowOf(menu).performItemClick(0); // 垃圾排放申请推送
        // Menu item 0, then the second menu's item 0, lead to the list of applications waiting to
        // be pushed.
        LeaderCheckGarbageSecondActivity second = open(first, LeaderCheckGarbageSecondActivity.class);
        shadowOf((ListView) second.findViewById(R.id.leader_check_garbage_second_list)).performItemClick(0);
        CheckGarbageIschargeAvtivity waiting = open(second, CheckGarbageIschargeAvtivity.class);
        final ListView list = waiting.findViewById(R.id.check_garbage_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(2); // the oldest: 和平路店铺装修
        detail = open(waiting, DetailCheckGarbageActivity.class);
        // An application waiting to be pushed shows the push buttons, not the pass buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_push).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_pass).getVisibility());

        detail.findViewById(R.id.btn_push).performClick();
        ChooseDepartmentsActivity choose = open(detail, ChooseDepartmentsActivity.class);
        final ListView sections = choose.findViewById(R.id.departments_list);
        waitFor(() -> sections.getAdapter() != null);
        choose.findViewById(R.id.btn_confirm_push).performClick();
        // Confirming with no section picked is refused; once one is picked, its name is shown.
        assertEquals("请先选择科室", ShadowToast.getTextOfLatestToast());
        shadowOf(sections).performItemClick(1);
        assertEquals("环境卫生科", text(choose.getWindow().getDecorView(), R.id.selected_departments));
        choose.findViewById(R.id.btn_confirm_push).performClick();
        waitFor(choose::isFinishing);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The section screen finishes on success; handing its result to the detail shows the
        // success dialog, and accepting it ends the detail with RESULT_OK.
        answer(detail, choose);
        AlertDialog done = dialogAfter(before);
        assertEquals("您的操作已成功！", shadowOf(done).getMessage());
        click(done);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Refusing application 2 gets a success message worded differently from the push one.
        assertEquals("您的操作已经成功！", shadowOf(act("待推送", "2", R.id.btn_unpush, "材料不全")).getMessage());
        assertEquals(Arrays.asList("项目名称：解放路沟槽开挖 待推送"), rows("待推送"));
        assertEquals(Arrays.asList("项目名称：和平路店铺装修 待接收"), rows("正处理"));
        // The refused application shows the reason just given, in place of the section's reason
        // set at the start of the test.
        assertEquals(Arrays.asList("项目名称：新华街旧房拆除 审核不通过 失败理由：材料不全"), rows("不通过"));
    }

    @Test
    public void sectionReceivesOrSendsBackWithAReason() throws Exception {
        set("1", "wasteAuditStates", "2", "wastePushSectionId", "2", "wastePushUserId", "1");
        set("2", "wasteAuditStates", "2", "wastePushSectionId", "2", "wastePushUserId", "1");
        // Both applications were set to audit state 2, pushed to section 2, which puts them in
        // that section's waiting-to-receive list.
        loginAs("13800000003"); // 王科长, head of 环境卫生科
        LeaderCheckGarbageFirstActivity first = open(LeaderCheckGarbageFirstActivity.class, new Intent());
        ListView menu = first.findViewById(R.id.leader_check_garbage_list);
        shadowOf(menu).performItemClick(1); // 垃圾排放任务接收
        LeaderCheckGarbageThirdActivity third = open(first, LeaderCheckGarbageThirdActivity.class);
        shadowOf((ListView) third.findViewById(R.id.leader_check_garbage_third_list)).performItemClick(0);
        assertEquals("待接收", open(third, CheckGarbageIschargeAvtivity.class).getIntent().getStringExtra("state"));
        assertEquals(Arrays.asList("项目名称：新华街旧房拆除 待接收", "项目名称：和平路店铺装修 待接收"), rows("待接收"));

        // Receiving needs no reason, so an empty one is typed; sending back gives one.
        assertEquals("您的操作已经成功！", shadowOf(act("待接收", "1", R.id.btn_receive, "")).getMessage());
        assertEquals("您的操作已经成功！", shadowOf(act("待接收", "2", R.id.btn_rejection, "不属本科室辖区")).getMessage());
        // Only the received application lists as received, now awaiting audit; the one sent back
        // returns to audit state 1 with the section's reason stored.
        assertEquals(Arrays.asList("项目名称：和平路店铺装修 待审核"), rows("已接收"));
        assertEquals("1 不属本科室辖区", server.find("waste", "wasteId", "2").get("wasteAuditStates") + " "
                + server.find("waste", "wasteId", "2").get("wasteRejectionReasion"));
    }

    @Test
    public void sectionStaffPassOrFailAndTheApplicantSeesIt() throws Exception {
        set("1", "wasteAuditStates", "3", "wastePushSectionId", "2", "wasteAcceptSectionId", "2", "wastePushUserId", "1");
        set("2", "wasteAuditStates", "3", "wastePushSectionId", "2", "wasteAcceptSectionId", "2", "wastePushUserId", "1");
        // Both applications were set to audit state 3 and accepted by section 2, which puts them
        // in its staff's audit list.
        loginAs("13800000012"); // 钱科员, 环境卫生科
        LeaderCheckGarbageFirstActivity first = open(LeaderCheckGarbageFirstActivity.class, new Intent());
        ListView menu = first.findViewById(R.id.leader_check_garbage_list);
        shadowOf(menu).performItemClick(0); // 待审核申请列表
        // The staff's first menu item opens the list with the state "待审核".
        assertEquals("待审核", shadowOf(first).getNextStartedActivity().getStringExtra("state"));
        assertEquals(Arrays.asList("项目名称：新华街旧房拆除 待审核", "项目名称：和平路店铺装修 待审核"), rows("待审核"));

        assertEquals("您的操作已经成功！", shadowOf(act("待审核", "1", R.id.btn_confirm, "")).getMessage());
        assertEquals("您的操作已经成功！", shadowOf(act("待审核", "2", R.id.btn_refuse, "渣土量有误")).getMessage());
        // Both audited applications list under "已审核", the failed one with its reason.
        assertEquals(Arrays.asList("项目名称：新华街旧房拆除 审核不通过 失败理由：渣土量有误", "项目名称：和平路店铺装修 审核通过"), rows("已审核"));

        // The head sees only the passed one under "已通过"; the applicant sees all three, including
        // the one still waiting.
        loginAs("13800000001");
        assertEquals(Arrays.asList("项目名称：和平路店铺装修 审核通过"), rows("已通过"));
        loginAs("13800000005");
        assertEquals(Arrays.asList("项目名称：解放路沟槽开挖 待推送", "项目名称：新华街旧房拆除 审核不通过 失败理由：渣土量有误",
                "项目名称：和平路店铺装修 审核通过"), rows("只显示"));
        final DetailCheckGarbageActivity mine = open(DetailCheckGarbageActivity.class,
                new Intent().putExtra("wasteId", "2").putExtra("state", "只显示"));
        // Once loaded, the applicant's detail shows the label and the reason with no separator,
        // and hides the remark input.
        waitFor(() -> mine.findViewById(R.id.refuse_reason).getVisibility() == View.VISIBLE);
        assertEquals("不通过理由渣土量有误", text(mine.getWindow().getDecorView(), R.id.refuse_reason));
        assertEquals(View.GONE, mine.findViewById(R.id.layout_remark).getVisibility());
    }

    @Test
    public void detailNeedsAReasonAndTellsWhenTheServerRefuses() throws Exception {
        loginAs("13800000001");
        final DetailCheckGarbageActivity d = open(DetailCheckGarbageActivity.class,
                new Intent().putExtra("wasteId", "3").putExtra("state", "待推送"));
        // With no reason typed, refusing is stopped by a toast and the push button stays enabled.
        d.findViewById(R.id.btn_unpush).performClick();
        assertEquals("请输入不通过的理由！", ShadowToast.getTextOfLatestToast());
        assertTrue(d.findViewById(R.id.btn_push).isEnabled());

        set("3", "wasteAuditStates", "4"); // already handled elsewhere
        AlertDialog refused = act("待推送", "3", R.id.btn_unpush, "材料不全");
        // With the row already in state 4 the server refuses the change and the detail shows the
        // failure dialog; after it is accepted the button is enabled again and the screen stays
        // open.
        assertEquals("操作失败！", shadowOf(refused).getMessage());
        click(refused);
        // detail here is the screen act() opened, not d.
        assertTrue(detail.findViewById(R.id.btn_unpush).isEnabled() && !detail.isFinishing());
    }
}
