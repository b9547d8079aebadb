package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWithItsTwoTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("首页", ((TextView) activity.findViewById(R.id.tab_home)).getText().toString());
        assertEquals("爆料", ((TextView) activity.findViewById(R.id.tab_broke)).getText().toString());
        assertEquals("-1", MainActivity.userInfo.getUserLoginState());
    }

    @Test
    public void locationIsTurnedOnOnlyWhenThePermissionIsHeld() {
        MainActivity.initFlag = "first";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("first", MainActivity.initFlag);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("second", MainActivity.initFlag);
    }
}
