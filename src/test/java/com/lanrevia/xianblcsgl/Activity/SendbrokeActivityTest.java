/*
 * Drives the report screen through Robolectric against the server inherited from AppTest. It opens
 * the screen from the home screen's report tab, fills in text, address and photos, then checks the
 * stored row and the screen's refusals and failures. Child screens (address list, gallery, viewer)
 * are built by hand from the intents the report screen starts. Their result code and data go back
 * through receiveResult on that same intent, so the screen takes them as answers to its own
 * requests. The helpers keep no fields; each returns or leaves behind what the next step needs.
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
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@Config(shadows = AppTest.DeviceGeocoder.class)
public class SendbrokeActivityTest extends AppTest {

    /** The camera's file:// output goes through MediaStore.scanFile, and Robolectric has no media provider: this one answers with the file itself. */
    public static class FileMediaProvider extends ContentProvider {
        /**
         * Answers every call, whatever the method, with a bundle whose EXTRA_STREAM is a file Uri
         * for the path given in arg, so a scan of the camera's output path yields that same file.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Returning true lets Robolectric install the provider; the other overrides answer with
         * null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity brokeTab() {
        // The permission is granted before setup(), so it is already in place while MainActivity
        // is created and resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_broke).performClick();
        // Runs anything the tab click posted to the main thread before the caller touches the
        // tab's buttons.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Opens the form directly with the report type in Broke_type, skipping the home screen.
     */
    private SendbrokeActivity sendScreen(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendbrokeActivity.class);
        intent.putExtra(SendbrokeActivity.Broke_type, type);
        return Robolectric.buildActivity(SendbrokeActivity.class, intent).setup().get();
    }

    /** Puts a picture in the device's Pictures folder, then ticks and confirms it in the gallery (the ImageSelector stand-in) that 相册 opens. */
    private void addFromGallery(SendbrokeActivity send, String name, int color) throws Exception {
        // The public Pictures folder may not exist in a fresh Robolectric file system; mkdirs
        // makes it, and does nothing if it is already there.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        picture(new File(pictures, name), color);
        send.findViewById(R.id.add_picture).performClick();
        // Item 0 of the picture source dialog is the gallery; item 1, used by the camera step,
        // opens the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, gallery).setup().get();
        // The selector's layout is walked by position: the content view's first child holds the
        // top bar at index 0 and the picture list at index 1, and the bar's last child is the
        // confirm button, so a changed layout breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        // Each list item equal to the file name is clicked; a name not in the list selects
        // nothing.
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals(name)) list.performItemClick(null, i, i);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // 确定
        // The selector's own result code and data are handed back with the intent the form
        // started, which is how the form receives the selection.
        shadowOf(send).receiveResult(gallery, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    private String clickSend(SendbrokeActivity send) {
        send.findViewById(R.id.sendbroke_button).performClick();
        // String.valueOf turns a missing toast into "null"; the text read is the latest toast,
        // which is an older one if this click showed none.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportFromTheTabIsSentWithAnAddressAndThePhotoLeftAfterTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        loginAs("13800000005");
        MainActivity main = brokeTab();
        // nocar_button is second in the tab's button order, so the form opens with type "2",
        // checked on the stored row at the end.
        main.findViewById(R.id.nocar_button).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        SendbrokeActivity send = Robolectric.buildActivity(SendbrokeActivity.class, start).setup().get();
        ((EditText) send.findViewById(R.id.broke_content)).setText("路口有车辆长期占道");
        // The counter shows the typed length over 300: the nine characters typed give "9/300".
        assertEquals("9/300", ((TextView) send.findViewById(R.id.num_total)).getText().toString());

        // the address: the device's position, the addresses around it, one tapped
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.26);
        here.setLongitude(108.94);
        here.setTime(System.currentTimeMillis());
        // The last known GPS fix is set before the address row is tapped, so the address list
        // starts from this position; streets is given the two addresses expected around it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        streets("西安市莲湖区北大街1号", "西安市莲湖区西华门2号");
        send.findViewById(R.id.layout_local).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        final Location_list_Activity list = Robolectric.buildActivity(Location_list_Activity.class, pick).setup().get();
        final ListView places = list.findViewById(R.id.location_list);
        // The address list fills asynchronously, so the test waits for both entries before tapping
        // the second.
        waitFor(() -> places.getAdapter().getCount() == 2);
        shadowOf(places).performItemClick(1);
        // A tap closes the list; its result is then handed to the form as the chosen address.
        assertTrue(list.isFinishing());
        shadowOf(send).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // one photo from the gallery, one from the camera
        addFromGallery(send, "gallery.png", Color.RED);
        // The provider is installed only now, under MediaStore's authority, so the gallery step
        // above ran without it.
        Robolectric.setupContentProvider(FileMediaProvider.class, MediaStore.AUTHORITY);
        send.findViewById(R.id.add_picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test draws the photo itself at the path the camera intent names as EXTRA_OUTPUT,
        // then answers RESULT_OK with no data, so the form must find the photo through the Uri it
        // handed out.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), Color.BLUE);
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        // pict1 is the second thumbnail slot; it shows once the camera photo has joined the
        // gallery one.
        assertEquals(View.VISIBLE, send.findViewById(R.id.pict1).getVisibility());

        // the second opens full screen at its place, is deleted through the action sheet, and the screen keeps the first
        send.findViewById(R.id.pict1).performClick();
        Intent look = shadowOf(send).getNextStartedActivityForResult().intent;
        ImageLookActivity viewer = Robolectric.buildActivity(ImageLookActivity.class, look).setup().get();
        // Tapping the second thumbnail opens the viewer on that photo, so its counter reads
        // position 2 of 2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tvNumber)).getText().toString());
        viewer.findViewById(R.id.ivDelete).performClick();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        viewer.findViewById(R.id.tvReturn).performClick();
        // The viewer's result tells the form which photo went; with one photo left the second slot
        // is hidden.
        shadowOf(send).receiveResult(look, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(View.GONE, send.findViewById(R.id.pict1).getVisibility());

        clickSend(send);
        // The form finishes when the upload completes, so the test waits for that before reading
        // the toast and the stored row.
        waitFor(send::isFinishing);
        assertEquals("爆料成功，感谢您的参与！", ShadowToast.getTextOfLatestToast());
        // The citizen account is stored as user 6, the key the new report is looked up by.
        Map<String, Object> row = server.find("brokes", "userId", "6");
        assertEquals("2", row.get("brokeType"));
        assertEquals("西安市莲湖区西华门2号", row.get("brokeAddress"));
        assertEquals("路口有车辆长期占道", row.get("brokeContent"));
        // One photo is stored: the count field says "1" and the ';'-separated image list has one
        // entry, so the deleted camera photo was not uploaded.
        assertEquals("1", row.get("brokeImgNumb"));
        assertEquals(1, ((String) row.get("brokeImg")).split(";").length);
    }

    @Test
    public void eachReportTypeOpensTheFormWithItsTypeOnlyWhenLoggedIn() throws Exception {
        // Nobody is logged in yet, so tapping a report type asks for a login instead of opening
        // the form.
        MainActivity main = brokeTab();
        main.findViewById(R.id.ad_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，你还没有登录！", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The positive button leads to LoginActivity; idling lets the start queued by the click
        // run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same home screen is reused after logging in, so the login state is read at click
        // time, not when the screen was created.
        loginAs("13800000005");
        int[] buttons = {R.id.ad_button, R.id.nocar_button, R.id.roadwater_button, R.id.clean_button, R.id.road_button, R.id.others_button};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent start = shadowOf(main).getNextStartedActivity();
            assertEquals(SendbrokeActivity.class.getName(), start.getComponent().getClassName());
            // Type numbers follow the button order from 1: ad_button gives "1" and others_button
            // "6".
            assertEquals(String.valueOf(i + 1), start.getStringExtra(SendbrokeActivity.Broke_type));
        }
    }

    @Test
    public void aFailedUploadClosesItsSpinnerAndKeepsTheForm() throws Exception {
        loginAs("13800000005");
        SendbrokeActivity send = sendScreen("3");
        ((EditText) send.findViewById(R.id.broke_content)).setText("积水");
        send.findViewById(R.id.layout_local).performClick();
        // The picker is bypassed: a result with a "location" extra is fed straight to the form.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("location", "北大街1号"));
        addFromGallery(send, "one.png", Color.GREEN);

        // With the token set to "expired", the form answers the upload with the expired-login
        // dialog, found as the dialog newer than before.
        MainActivity.userInfo.setToken("expired");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clickSend(send);
        // The dialog shown right after the click is the upload spinner; every failure below must
        // close it.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals("您的身份已过期，请重新登陆！", shadowOf(dialogAfter(before)).getMessage().toString());
        waitFor(() -> !spinner.isShowing());

        // A 404 is a failed status rather than a failed connection, a separate path in the form.
        ServerUrl.URL = server.url() + "/gone"; // answered 404
        clickSend(send);
        Dialog spinner2 = ShadowDialog.getLatestDialog();
        waitFor(() -> !spinner2.isShowing());

        // With the server stopped the connection itself fails, which has its own toast.
        server.stop();
        clickSend(send);
        Dialog spinner3 = ShadowDialog.getLatestDialog();
        waitFor(() -> "连接服务器失败，请开启网络或稍后尝试！".equals(ShadowToast.getTextOfLatestToast()));
        // Idling runs any pending dismiss before the spinner is checked closed and the form
        // checked still open.
        assertNoCallbackLooping();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner3.isShowing());
        assertFalse(send.isFinishing());
    }

    @Test
    public void reportWithoutTextAddressOrPhotoIsRefused() throws Exception {
        loginAs("13800000005");
        SendbrokeActivity send = sendScreen("3");
        // Each click reports only the first failing check, in a fixed order: text, then address,
        // then photos, then the address text.
        assertEquals("意见不能为空！", clickSend(send));
        ((EditText) send.findViewById(R.id.broke_content)).setText("积水");
        assertEquals("请添加地址！", clickSend(send));
        // Opening the picker is enough to pass the address check even though no address came back,
        // so once a photo is added the empty address field is refused with its own message.
        send.findViewById(R.id.layout_local).performClick(); // the picker is left without a choice
        assertEquals("请添加至少一张图片！", clickSend(send));
        addFromGallery(send, "one.png", Color.GREEN);
        assertEquals("请点击按钮选择地址，该栏不能为空！", clickSend(send));
        // None of the refused clicks reached the server: the reports table is still empty.
        assertTrue(server.table("brokes").isEmpty());
        assertTrue(!send.isFinishing());
    }
}
