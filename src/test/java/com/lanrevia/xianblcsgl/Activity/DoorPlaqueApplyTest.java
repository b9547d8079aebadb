/*
 * Walks one door-plaque application end to end under Robolectric: the promise screen, the first
 * form with its location and pictures, the second form with pictures, a video, size, material and
 * the submit, then the success screen. FilmingRecorder makes a stopped recording leave a file
 * behind. device() sets permissions, a GPS fix and the street it resolves to before each test.
 * pick() stands in for the gallery picker and uses the shared pictures counter to name files. The
 * submit is made to fail twice before it succeeds, and the stored server row is then checked field
 * by field.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.widget.CheckBox;
import android.widget.VideoView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

/**
 * Registering both shadows here makes every MediaRecorder and geocoder in these tests use them,
 * not only the ones created directly by a test.
 */
@Config(shadows = {AppTest.DeviceGeocoder.class, DoorPlaqueApplyTest.FilmingRecorder.class})
public class DoorPlaqueApplyTest extends DoorPlaqueTest {

    /** The camera of the device: stopping a recording leaves the filmed file behind. */
    @Implements(MediaRecorder.class)
    public static class FilmingRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The parent stop runs first so the shadow's own recorder state still changes as it
            // would on a device.
            super.stop();
            try {
                // Writes a fixed eight-byte header to the path the recorder was given, so the
                // recording screen returns a real, non-empty file.
                Files.write(Paths.get(getOutputPath()), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                // stop() cannot declare IOException, so a failed write ends the test as an
                // unchecked error instead of being swallowed.
                throw new IllegalStateException(e);
            }
        }
    }

    // Incremented before each use, so file names start at picture1 and never repeat within a test;
    // every picked picture is a separate file.
    private int pictures;

    @Before
    public void device() {
        // With both permissions granted up front, the screens can read the location and open the
        // camera without stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.27);
        here.setLongitude(108.95);
        // The fix is stamped with the current time rather than left at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Sets the street the fix resolves to; the test later calls streets() with no names to
        // make resolution come back empty.
        streets("长安北路");
    }

    /** Taps an upload button, picks 相册 and answers the picker with count new pictures. */
    private void pick(Activity screen, int button, int count, int expectedMax) throws Exception {
        screen.findViewById(button).performClick();
        // Item 0 of the source dialog is the album choice that leads to the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker must be asked for exactly the remaining allowance: upload_imag1 holds 5, so
        // the first call expects 5 and, after 2 are picked, the next expects 3.
        assertEquals(expectedMax, request.intent.getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0));
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            paths.add(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + (++pictures) + ".png"), 0).getPath());
        }
        // Delivers the paths as if the picker returned them, so the screen handles them in its
        // result callback.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
    }

    @Test
    public void applicationGoesThroughBothStepsToTheServerAndClosesTheChain() throws Exception {
        loginAs("13800000005");
        DoorPalaqueActivity promise = Robolectric.buildActivity(DoorPalaqueActivity.class,
                new Intent().putExtra("apply_people_name", "nullll")).setup().get();
        // Without the box ticked, the next button only shows a toast and starts nothing.
        promise.findViewById(R.id.next_dowhat).performClick();
        assertEquals("请先确认已阅读承诺书！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(promise).getNextStartedActivity());
        ((CheckBox) promise.findViewById(R.id.checkbox11)).setChecked(true);
        promise.findViewById(R.id.next_dowhat).performClick();
        final ApplyDoorPalaqueActivity apply = open(promise, ApplyDoorPalaqueActivity.class);

        streets(); // no address at first: confirm locates again
        apply.findViewById(R.id.door_replace).performClick();
        final GetDoorGarbageLocationActivity locate = open(apply, GetDoorGarbageLocationActivity.class);
        // Nothing resolves yet, so the location screen reports that no address was found.
        waitFor(() -> text(locate, R.id.show_current_location).equals("未获取到地址，请重试"));
        streets("长安北路");
        // After the street is restored, the first confirm locates again and shows it; only the
        // second confirm returns it to the form.
        locate.findViewById(R.id.confirm_location).performClick();
        waitFor(() -> text(locate, R.id.show_current_location).equals("长安北路"));
        locate.findViewById(R.id.confirm_location).performClick();
        answer(apply, locate);
        assertEquals("已定位", text(apply, R.id.ok_getlocation_door));
        assertEquals("长安北路", text(apply, R.id.input_location));

        type(apply, R.id.input_door_name, "老王面馆");
        type(apply, R.id.input_people, "王店主");
        // Ten digits are rejected as a phone number, and the form stays open.
        type(apply, R.id.input_phone, "1390000123");
        apply.findViewById(R.id.confirm_next).performClick();
        assertEquals("请输入正确的联系电话！", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.input_phone, "13900001234");
        pick(apply, R.id.upload_imag1, 2, 5);
        pick(apply, R.id.upload_imag1, 3, 3);
        // 2 + 3 pictures fill the limit of 5, shown as 共5张.
        assertEquals("共5张", text(apply, R.id.upload_imag1_num));
        apply.findViewById(R.id.upload_imag1).performClick();
        // A sixth attempt is refused with a toast and no picker is opened.
        assertEquals("您最多可以选择5张相片！", ShadowToast.getTextOfLatestToast());
        int[] buttons = {R.id.upload_imag2, R.id.upload_imag3, R.id.upload_imag4, R.id.upload_imag5, R.id.upload_imag6, R.id.upload_imag7, R.id.upload_imag8};
        // Each value is the picker limit the matching button must request; one picture is picked
        // for each.
        int[] maxima = {1, 3, 6, 1, 1, 1, 1};
        for (int i = 0; i < buttons.length; i++) pick(apply, buttons[i], 1, maxima[i]);
        apply.findViewById(R.id.confirm_next).performClick();

        final NextApplyDoorPalaqueActivity next = open(apply, NextApplyDoorPalaqueActivity.class);
        pick(next, R.id.nextupload_imag2, 1, 1);
        // This slot allows 4, and its count of 2 appears in upload_imag10_num.
        pick(next, R.id.nextupload_imag3, 2, 4);
        assertEquals("共2张", text(next, R.id.upload_imag10_num));
        for (int take = 1; take <= 2; take++) { // the first video is deleted, which frees its slot for the second
            // Reset clears the earlier dialogs, so the latest one is the source dialog of this
            // take.
            ShadowAlertDialog.reset();
            next.findViewById(R.id.nextupload_imag4).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            RecordVideoActivity camera = open(next, RecordVideoActivity.class);
            // The first tap starts recording and relabels the button; the second stops it, and
            // FilmingRecorder writes the file before the screen finishes.
            camera.findViewById(R.id.record_button).performClick();
            assertEquals("停止录制", text(camera, R.id.record_button));
            camera.findViewById(R.id.record_button).performClick();
            assertTrue(camera.isFinishing());
            answer(next, camera);
            next.findViewById(R.id.nextupload_imag4).performClick();
            // While one video is held, another tap on the slot is refused.
            assertEquals("您最多可以选择1张相片！", ShadowToast.getTextOfLatestToast());
            if (take == 2) break;
            next.findViewById(R.id.videoView).performClick();
            VidoDisplayActivity player = open(next, VidoDisplayActivity.class);
            // The player must play the same path the camera screen returned.
            assertEquals(shadowOf(camera).getResultIntent().getStringExtra("VideoPath"), shadowOf((VideoView) player.findViewById(R.id.video_play)).getVideoPath());
            player.findViewById(R.id.video_delete).performClick();
            answer(next, player);
        }
        next.findViewById(R.id.input_door_size).performClick();
        InputDoorSizeActivity size = open(next, InputDoorSizeActivity.class);
        type(size, R.id.input_door_lenght, "200");
        type(size, R.id.input_door_width, "80");
        type(size, R.id.input_door_thickness, "5");
        size.findViewById(R.id.certain_button).performClick();
        answer(next, size);
        type(next, R.id.input_material, "铝塑板");
        next.findViewById(R.id.nextimag_show1).performClick(); // the effect image is deleted in the viewer
        // The image viewer answers with an empty list, which removes the effect image, so
        // mtpbEffectImg is null in the stored row.
        shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos", new ArrayList<>()));
        // A refused connection and then a 404: after each one the submit button must be enabled
        // again and the loading dialog closed.
        for (String url : new String[]{"http://127.0.0.1:1", server.url() + "/gone"}) { // unreachable, then a 404
            ServerUrl.URL = url;
            next.findViewById(R.id.confirm_next_forsure).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> next.findViewById(R.id.confirm_next_forsure).isEnabled());
            assertFalse(loading());
        }
        ServerUrl.URL = server.url();
        assertNoCallbackLooping();
        next.findViewById(R.id.confirm_next_forsure).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the contact person typed on the first form.
        assertEquals("本人（单位）已知晓上述规定!\n申请人：王店主", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "申请成功！".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> row = server.find("mtpb", "userId", "6");
        // 200*80*5 is length*width*thickness from the size screen, and the audit state starts at
        // 1.
        assertEquals("老王面馆|长安北路|王店主|13900001234|200*80*5|铝塑板|1", row.get("mtpbName") + "|" + row.get("mtpbShopAddress") + "|"
                + row.get("mtpbContactPeople") + "|" + row.get("mtpbContactNumber") + "|" + row.get("mtpbSize") + "|" + row.get("mtpbPlaqueMaterial") + "|" + row.get("mtpbAuditStates"));
        // Stored picture lists are joined with ';', so the piece counts match the 5 and 2 pictures
        // picked.
        assertEquals(5, ((String) row.get("mtpbCommisionFile")).split(";").length);
        assertEquals(2, ((String) row.get("mtpbRealImg")).split(";").length);
        assertNull(row.get("mtpbEffectImg"));
        assertTrue(((String) row.get("mtpbRightNeighborEffectImg")).endsWith(".mp4"));

        SubmitteSuccessActivity done = open(next, SubmitteSuccessActivity.class);
        assertEquals("门头牌匾设置申请结果", text(done, R.id.text_title));
        // Confirming the success screen closes the chain: each result is handed up in turn, all
        // three screens finish, and the promise screen ends with RESULT_OK.
        done.findViewById(R.id.btn_confirm).performClick();
        answer(next, done);
        answer(apply, next);
        answer(promise, apply);
        assertTrue(next.isFinishing() && apply.isFinishing() && promise.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(promise).getResultCode());
    }
}
