/*
 * Checks that each of the help screen's three rows starts its own guide screen, using Robolectric
 * without the app's test server.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrevia.xianblcsgl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserHelpActivityTest {

    @Test
    public void theThreeGuidesOpenFromHelp() {
        UserHelpActivity help = Robolectric.buildActivity(UserHelpActivity.class).setup().get();
        int[] rows = {R.id.door_help, R.id.garbage_help, R.id.login_help};
        Class<?>[] guides = {HowToUseDoorActivity.class, HowToUseGarbageActivity.class, HowToUseLoginActivity.class};
        // Rows and guides are paired by index; each click's started intent is taken off the queue,
        // so a row that starts nothing fails on getComponent.
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Intent started = shadowOf(help).getNextStartedActivity();
            assertEquals(guides[i].getName(), started.getComponent().getClassName());
        }
    }
}
