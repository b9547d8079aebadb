/*
 * The start command (see README): starts the server stand-in, points ServerUrl.URL at it, opens
 * MainActivity as the launcher does under Robolectric, and prints what the screen shows.
 */
package com.lanrevia.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.launch(0);
        ServerUrl.URL = server.url();
        System.out.println("Server stand-in at " + server.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0xFFFFFF ? view.getResources().getResourceEntryName(view.getId()) : ""; // ids made in code have no name
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
