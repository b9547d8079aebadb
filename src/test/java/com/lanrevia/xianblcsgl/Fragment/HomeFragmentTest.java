/*
 * Robolectric tests of the home tab inside MainActivity: the banner turning on its own, tab
 * switching, the login prompt in front of the feature buttons, handling of scanned QR text, and
 * the street name found from the device location. Each test builds the screen with start() and
 * then clicks views. It reads what the click opened through next(), which also checks that the
 * intent resolves to a declared activity. Server, login state and the geocoder's street list come
 * from AppTest, which resets them around every test.
 */
package com.lanrevia.xianblcsgl.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity2;
import com.lanrevia.xianblcsgl.Activity.DoorPalaqueActivity;
import com.lanrevia.xianblcsgl.Activity.FeedbackActivity;
import com.lanrevia.xianblcsgl.Activity.GoverActivity;
import com.lanrevia.xianblcsgl.Activity.GuideActivity;
import com.lanrevia.xianblcsgl.Activity.LoginSelectActivity;
import com.lanrevia.xianblcsgl.Activity.MainActivity;
import com.lanrevia.xianblcsgl.Activity.MoreActivity;
import com.lanrevia.xianblcsgl.Activity.SearchStoreActivity;
import com.lanrevia.xianblcsgl.Activity.ServiceActivity;
import com.lanrevia.xianblcsgl.Activity.StoreActivity;
import com.lanrevia.xianblcsgl.Activity.UserHelpActivity;
import com.lanrevia.xianblcsgl.Activity.WasteNoteActivity;
import com.lanrevia.xianblcsgl.Activity.WcActivity;
import com.lanrevia.xianblcsgl.AppTest;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The geocoder shadow makes getFromLocation answer with the addresses set by streets(), so
 * location tests can expect a known street name.
 */
@Config(shadows = AppTest.DeviceGeocoder.class)
public class HomeFragmentTest extends AppTest {

    /** MainActivity, with its request for the location permission put aside. */
    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the home
        // fragment is already attached.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears whatever the activity started while being created, so the next started activity
        // can only come from a later click.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // resolveActivity returns null when no declared activity matches the intent, so this also
        // catches buttons that point at a screen missing from the manifest.
        assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    @Test
    public void itOpensOnTheHomeTabWithItsBannerTurningAndTheTabsSwitch() {
        MainActivity main = start();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Moving the main looper clock forward 3000 ms runs the banner's timed tasks; the pager
        // then shows page 1 of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tab_broke).performClick();
        // The tab click only posts the fragment transaction; idling the looper commits it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof BrokeFragment);
        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
    }

    @Test
    public void theButtonsAskForALoginAndOpenTheirScreensAfterIt() throws Exception {
        // With the camera already granted, the scan button opens its scanner after login instead
        // of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = start();
        main.findViewById(R.id.layout_helper).performClick();
        assertEquals(UserHelpActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.more).performClick();
        assertEquals(MoreActivity.class.getName(), next(main).getComponent().getClassName());

        int[] buttons = {R.id.iv_code, R.id.btn_searchStore, R.id.btn_wc, R.id.gover, R.id.servicer,
                R.id.feedback, R.id.Business_Guide, R.id.door_plaque, R.id.Garbage_ischarge};
        Class<?>[] screens = {CaptureActivity2.class, SearchStoreActivity.class, WcActivity.class, GoverActivity.class,
                ServiceActivity.class, FeedbackActivity.class, GuideActivity.class, DoorPalaqueActivity.class, WasteNoteActivity.class};
        AlertDialog prompt = null;
        // While logged out, each of the nine buttons must show the same not-logged-in dialog and
        // start nothing. The previous dialog is dismissed first, so the latest dialog is the one
        // this click opened.
        for (int button : buttons) {
            if (prompt != null) prompt.dismiss();
            main.findViewById(button).performClick();
            prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            assertEquals("亲，你还没有登录！", shadowOf(prompt).getMessage().toString());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // The positive button of the last prompt starts LoginSelectActivity for a result.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginSelectActivity.class.getName(), login.getComponent().getClassName());
        // Logs in against the server before the result is delivered, so the home screen sees a
        // filled userInfo and login set to 1 when it handles RESULT_OK.
        loginAs("13800000005");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(1, MainActivity.login);
        // buttons[i] must open screens[i]; the two arrays are matched by index.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void aScannedStoreCodeOpensTheStoreAndOtherTextIsRefused() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.iv_code).performClick();
        // Without the camera permission, the scan button asks for it with request code 110.
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        // A denied result shows a toast; a granted one then starts the scanner for a result.
        main.onRequestPermissionsResult(110, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请手动打开摄像头权限", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(110, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity2.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        loginAs("13800000011");
        // Only the server's QR prefix followed by an id, or a bare id, opens a store. Example:
        // QR_FORMAT + "=1001" opens store 1001 and "1002" opens store 1002. A foreign link, text
        // that merely contains an id, or the prefix with nothing after "=" is refused with a
        // toast.
        String[] texts = {ServerUrl.QR_FORMAT + "=1001", "1002", "http://other.example/?id=1001", "店铺1001", ServerUrl.QR_FORMAT + "="};
        String[] stores = {"1001", "1002", null, null, null};
        for (int i = 0; i < texts.length; i++) {
            // Reset so a refusal toast from an earlier round cannot satisfy this round's check.
            ShadowToast.reset();
            main.findViewById(R.id.iv_code).performClick();
            Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
            // Removes the scanner intent so that next() below sees only the store screen.
            shadowOf(main).clearNextStartedActivities();
            // The scanned text reaches the home screen in the CaptureIsbn extra, as if the scanner
            // had returned it.
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", texts[i]));
            if (stores[i] == null) {
                assertNull(shadowOf(main).getNextStartedActivity());
                assertEquals("请扫描碑林城管的二维码！", ShadowToast.getTextOfLatestToast());
            } else {
                Intent store = next(main);
                assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
                assertEquals(stores[i], store.getStringExtra("storeid"));
            }
        }
    }

    @Test
    public void onceTheLocationPermissionIsGrantedTheStreetIsShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.25);
        here.setLongitude(108.95);
        here.setTime(System.currentTimeMillis());
        // The last known GPS location must exist before the screen asks for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        streets("长乐路");
        MainActivity.initFlag = "first";
        final MainActivity main = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 1 is the location request. waitFor keeps idling the looper, because the
        // street name shows up only after later tasks have run.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "长乐路".equals(((TextView) main.findViewById(R.id.textView3)).getText().toString()));
    }

    @Test
    public void aHomeViewThatIsLeftNoLongerTakesTheLocation() throws Exception {
        // Granted before start, so the home view asks for the location as soon as it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.25);
        here.setLongitude(108.95);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        streets("长乐路");
        final MainActivity main = start();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Switching away and back builds a fresh home view.
        main.findViewById(R.id.tab_broke).performClick();
        fragments.executePendingTransactions();
        main.findViewById(R.id.tab_home).performClick();
        fragments.executePendingTransactions();
        TextView left = main.findViewById(R.id.textView3); // left before its location comes
        // Leaves that view before its location arrives, then returns to a third home view.
        main.findViewById(R.id.tab_broke).performClick();
        fragments.executePendingTransactions();
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> "长乐路".equals(((TextView) main.findViewById(R.id.textView3)).getText().toString()));
        // The third view shows the street while the left view stays empty: a location answer must
        // not land in a view that is no longer shown.
        assertEquals("", left.getText().toString());
    }
}
