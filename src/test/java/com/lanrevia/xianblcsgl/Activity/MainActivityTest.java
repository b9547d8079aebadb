/*
 * Runs under the plain Robolectric runner, without the shared test base: the manifest's launcher
 * intent must name MainActivity and a fresh start must leave the static login state at "-1", while
 * the static initFlag must move from "first" to "second" only once fine location is granted.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals("-1", MainActivity.userInfo.getUserLoginState());
    }

    @Test
    public void locationIsTurnedOnOnlyWhenThePermissionIsHeld() {
        // initFlag is static, so it is set here to keep an earlier test's value out; the first
        // start, without the permission, must leave it alone.
        MainActivity.initFlag = "first";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("first", MainActivity.initFlag);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("second", MainActivity.initFlag);
    }
}
