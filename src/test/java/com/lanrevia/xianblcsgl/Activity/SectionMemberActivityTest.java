/*
 * Tests SectionMemberActivity's monthly work statistics. Before each test the four record tables
 * named by SectionRoutes are emptied; record() inserts rows shaped by a table's descriptor array,
 * and row() reads a list row as its TextViews' texts joined by spaces. A section head sees one row
 * per member of its own section, for the current month and then a picked one; the bureau login
 * sees one row per section; an expired login or stopped server must be reported.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanrevia.stubserver.SectionRoutes;
import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionMemberActivityTest extends AppTest {
    /**
     * Records dated now fall in the month the screen opens on; month has no leading zero, as in
     * the titles.
     */
    private final String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    private final String month = new SimpleDateFormat("M").format(new Date());

    @Before
    public void noRecords() {
        for (String[] t : new String[][]{SectionRoutes.RECTIFY, SectionRoutes.SCORE, SectionRoutes.DOOR, SectionRoutes.WASTE})
            server.table(t[0]).clear();
    }

    /**
     * A descriptor holds the table at 0, an id column at 1 and a date column at 2; longer ones add
     * a second id column at 3, a state at 4 and, at 5, a date column used when keyed by column 1.
     * The unkeyed id column gets "0": WASTE keyed by column 3 with "2" stores "0" at 1, "2" at 3,
     * the state at 4, the date at 2.
     */
    private void record(String[] table, String key, String value, String date, String state) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(table[1], key.equals(table[1]) ? value : "0");
        if (table.length > 3) {
            row.put(table[3], key.equals(table[3]) ? value : "0");
            row.put(table[4], state);
        }
        row.put(table[table.length > 5 && key.equals(table[1]) ? 5 : 2], date);
        server.insert(table[0], row);
    }

    /** The texts of row i of the list, header not counted. */
    private String row(SectionMemberActivity activity, int list, int i) {
        ListView view = activity.findViewById(list);
        // The list has a header, so its adapter is a HeaderViewListAdapter; the wrapped adapter is
        // read so index 0 is the first data row.
        ViewGroup row = (ViewGroup) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getView(i, null, view);
        StringBuilder out = new StringBuilder();
        for (int c = 0; c < row.getChildCount(); c++) out.append(c > 0 ? " " : "").append(((TextView) row.getChildAt(c)).getText());
        return out.toString();
    }

    private int rows(SectionMemberActivity activity, int list) {
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(list)).getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void aSectionHeadSeesItsMembersForThisMonthAndAPickedOne() throws Exception {
        // User 5, in the head's section, gets two orders now, a score in an older month and one
        // waste record; user 3's order is in another section and must not show up.
        record(SectionRoutes.RECTIFY, SectionRoutes.RECTIFY[1], "5", now, null);
        record(SectionRoutes.RECTIFY, SectionRoutes.RECTIFY[1], "5", now, null);
        record(SectionRoutes.SCORE, SectionRoutes.SCORE[1], "5", "2024-03-15T10:00:00", null);
        record(SectionRoutes.WASTE, SectionRoutes.WASTE[1], "5", now, "5");
        record(SectionRoutes.RECTIFY, SectionRoutes.RECTIFY[1], "3", now, null); // 市容管理科
        loginAs("13800000003"); // 王科长, head of 环境卫生科
        final SectionMemberActivity activity = Robolectric.buildActivity(SectionMemberActivity.class).setup().get();
        waitFor(() -> rows(activity, R.id.section_member_list) == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.section_member_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.section_list).getVisibility());
        assertEquals(month + "月份科室工作统计", ((TextView) activity.findViewById(R.id.form_title)).getText().toString());
        // Name and four counts: the two orders, no score this month, no door plaque, one waste
        // record.
        assertEquals("钱科员 2 0 0 1", row(activity, R.id.section_member_list, 0));
        assertEquals("王科长 0 0 0 0", row(activity, R.id.section_member_list, 1));

        activity.findViewById(R.id.change_month).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker dialog's view holds the wheels: child 0 takes the year and child 2 the month.
        ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(2024);
        ((NumberPicker) wheels.getChildAt(2)).setValue(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(activity, R.id.section_member_list) == 2 && row(activity, R.id.section_member_list, 0).equals("钱科员 0 1 0 0"));
        assertEquals("2024-3", ((TextView) activity.findViewById(R.id.show_date1)).getText().toString());
        assertEquals("3月份科室工作统计", ((TextView) activity.findViewById(R.id.form_title)).getText().toString());
    }

    @Test
    public void theBureauSeesEverySectionWithAppliedAndSolved() throws Exception {
        record(SectionRoutes.RECTIFY, SectionRoutes.RECTIFY[1], "3", now, null);
        record(SectionRoutes.RECTIFY, SectionRoutes.RECTIFY[1], "5", now, null);
        // Waste and door rows are keyed by column 3: value 2 counts for the second section and 1
        // for the first.
        record(SectionRoutes.WASTE, SectionRoutes.WASTE[3], "2", now, "3");
        record(SectionRoutes.WASTE, SectionRoutes.WASTE[3], "2", now, "5");
        record(SectionRoutes.WASTE, SectionRoutes.WASTE[3], "2", "2024-03-15T10:00:00", "5");
        record(SectionRoutes.DOOR, SectionRoutes.DOOR[3], "1", now, "1");
        loginAs("13800000002");
        final SectionMemberActivity activity = Robolectric.buildActivity(SectionMemberActivity.class).setup().get();
        waitFor(() -> rows(activity, R.id.section_list) == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.section_list).getVisibility());
        assertEquals(month + "月份科室工作统计", ((TextView) activity.findViewById(R.id.form_title_in_section)).getText().toString());
        // Pairs read as solved over applied: the door record with state 1 gives 0/1; the two waste
        // records this month, states 3 and 5, give 1/2, while the older one is left out.
        assertEquals("市容管理科 1 0 0/1 0/0", row(activity, R.id.section_list, 0));
        assertEquals("环境卫生科 1 0 0/0 1/2", row(activity, R.id.section_list, 1));
    }

    @Test
    public void anExpiredLoginOrAServerDownIsToldAndFreesTheCallback() throws Exception {
        loginAs("13800000003");
        // The token is replaced before the screen starts, so its first request is refused.
        MainActivity.userInfo.setToken("expired");
        Robolectric.buildActivity(SectionMemberActivity.class).setup();
        assertEquals("您的身份已过期，请重新登陆！", shadowOf(dialogAfter(null)).getMessage().toString());
        server.stop();
        Robolectric.buildActivity(SectionMemberActivity.class).setup();
        waitFor(() -> "连接服务器失败，请开启网络或稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNoCallbackLooping();
    }
}
