package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

public class MybrokecontentActivityTest extends AppTest {
    private String pic;

    /** Twelve reports of user 6 (the newest, day 12, handled and with one picture) and one of user 5. */
    private ListView myReports() throws Exception {
        loginAs("13800000005");
        pic = server.url() + "/files/avatar.png";
        for (int day = 1; day <= 13; day++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("version", "1");
            row.put("userId", day == 13 ? "5" : "6");
            row.put("brokeType", String.valueOf(day % 6 + 1));
            row.put("brokeContent", "爆料" + day);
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
        MybrokecontentActivity activity = Robolectric.buildActivity(MybrokecontentActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.mybroke_listview);
        waitFor(() -> list.getAdapter().getCount() == 10);
        return list;
    }

    private MyBrokeDetailActivity openDetail(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        Intent detail = shadowOf((MybrokecontentActivity) list.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(MyBrokeDetailActivity.class, detail).setup().get();
    }

    @Test
    public void myReportsComeTenAPageAndOpenTheirDetails() throws Exception {
        final ListView list = myReports();
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("广告乱贴", text(newest, R.id.broke_type));
        assertEquals("已处理", text(newest, R.id.broke_state));
        assertEquals("2026-01-12", text(newest, R.id.broke_time));
        assertEquals("未处理", text(list.getAdapter().getView(1, null, list), R.id.broke_state));
        assertEquals(View.GONE, openDetail(list, 0).findViewById(R.id.mybrokeimag1).getVisibility());

        // pull up at the end of the list
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = ((MybrokecontentActivity) list.getContext()).findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        waitFor(() -> list.getAdapter().getCount() == 12);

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
}
