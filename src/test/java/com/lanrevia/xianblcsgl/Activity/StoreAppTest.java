package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;

import org.robolectric.Robolectric;

/** Base of the store-area tests: starting screens, reading their views and rows, the store page. */
public abstract class StoreAppTest extends AppTest {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        // The text is read from the whole decor view, so any view in the window can be found by
        // id.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row view of a list at position i, as its adapter draws it. */
    static View row(Activity a, int list, int i) {
        ListView lv = a.findViewById(list);
        // A null convertView makes the adapter build a fresh row, so rows off screen can be read
        // too.
        return lv.getAdapter().getView(i, null, lv);
    }

    static int count(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter().getCount();
    }

    StoreActivity store(String id) throws Exception {
        StoreActivity a = start(StoreActivity.class, new Intent().putExtra("storeid", id));
        // The page counts as loaded once the store name has arrived.
        waitFor(() -> text(a, R.id.tv_storePid).length() > 0);
        return a;
    }

    /** Taps a row of the store's order list; the intent it opens RectifyActivity with. */
    static Intent tapOrder(StoreActivity a, int i) {
        ListView lv = a.findViewById(R.id.lv_broke);
        // performItemClick with a null view calls the item listener without any row on screen.
        lv.performItemClick(null, i, i);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RectifyActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The chooser is kept between record() and handBack(), which returns results through it.
     */
    private ChooseRectifyOrMarkActivity chooser;

    /** From the store page's record button, one of the chooser's buttons: the screen it opens. */
    <T extends Activity> T record(StoreActivity a, int button, Class<T> type) {
        a.findViewById(R.id.btn_record).performClick();
        chooser = start(ChooseRectifyOrMarkActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        chooser.findViewById(button).performClick();
        return start(type, shadowOf(chooser).getNextStartedActivityForResult().intent);
    }

    /** Hands a finished screen's result back through the chooser to the store page, which reloads. */
    void handBack(StoreActivity a, Activity done) {
        // The result reaches the chooser first. It must answer RESULT_OK before the store page
        // gets it and reloads.
        shadowOf(chooser).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(a).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }
}
