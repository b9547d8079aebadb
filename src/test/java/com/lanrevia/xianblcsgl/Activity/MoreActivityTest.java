/*
 * Checks the rows of MoreActivity's list: logged out, the first row only prompts, and the login
 * screen starts after the positive button; logged in, each of the ten rows starts its listed
 * screen, and rows 1 and 2 both open ApplyRecordActivity, told apart by the "from" extra.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreActivityTest extends AppTest {

    @Test
    public void everyRowOpensItsScreenOnceLoggedIn() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ListView list = more.findViewById(R.id.more_list);
        list.performItemClick(null, 0, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，你还没有登录！", shadowOf(prompt).getMessage().toString());
        assertNull(shadowOf(more).getNextStartedActivity());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000002");
        Class<?>[] screens = {MybrokecontentActivity.class, ApplyRecordActivity.class, ApplyRecordActivity.class,
                RectifyRecordActivity.class, MarkRecordActivity.class, SectionMemberActivity.class, ChangePasswordActivity.class,
                ChangeBindPhoneActivity.class, EditBrokeActivity.class, AuditListActivity.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each round sees
            // only the start its own click made.
            Intent next = shadowOf(more).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // A non-null resolution shows the screen is declared in the manifest, so the app could
            // really start it.
            assertNotNull(more.getPackageManager().resolveActivity(next, 0));
            if (i == 1 || i == 2) assertEquals(i, next.getIntExtra("from", 0)); // my applications, their review
        }
    }
}
