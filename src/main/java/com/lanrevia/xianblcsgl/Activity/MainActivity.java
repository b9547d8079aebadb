package com.lanrevia.xianblcsgl.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.Fragment.BrokeFragment;
import com.lanrevia.xianblcsgl.Fragment.HomeFragment;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.SQLlite.UserDBOperate;
import com.lanrevia.xianblcsgl.UserInfo;

/**
 * The start: a bottom bar with the 首页 and 爆料 tabs over one container, and the login state
 * that every other screen reads and writes.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These statics live as long as the process and are read and written by other screens.
     */
    public static UserInfo userInfo = new UserInfo();
    public static int login;
    public static int isSaveUser;
    /** HomeFragment starts location only when this is "second", that is when the permission is held. */
    public static String initFlag = "first";
    /** The push registration id; there is no push SDK, so it stays null. */
    public static String registrationID;

    private static final int LOCATION_PERMISSION = 1;

    private TextView tabHome;
    private TextView tabBroke;
    private Fragment homeFragment;
    private Fragment brokeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // the user saved at the last login stays logged in
        UserInfo saved = new UserDBOperate(this).getUser();
        // Restores the saved user only when no login is already held in memory. This keeps a
        // recreated MainActivity from overwriting a login made in this process.
        if (!"1".equals(userInfo.getUserLoginState()) && saved != null && "1".equals(saved.getUserLoginState())) {
            userInfo = saved;
            login = 1;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Set before HomeFragment is created, so its first view already sees the permission.
            initFlag = "second";
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
        }
        tabHome = findViewById(R.id.tab_home);
        tabBroke = findViewById(R.id.tab_broke);
        tabHome.setOnClickListener(this);
        tabBroke.setOnClickListener(this);
        // Both fragments are created once and reused on every tab switch.
        homeFragment = new HomeFragment();
        brokeFragment = new BrokeFragment();
        showTab(tabHome);
    }

    @Override
    public void onClick(View v) {
        showTab((TextView) v);
    }

    private void showTab(TextView tab) {
        tabHome.setTextColor(getResources().getColor(tab == tabHome ? R.color.colorPrimary : R.color.gray));
        tabBroke.setTextColor(getResources().getColor(tab == tabBroke ? R.color.colorPrimary : R.color.gray));
        Fragment fragment = tab == tabHome ? homeFragment : brokeFragment;
        // replace removes whichever fragment was showing, so its view is destroyed and rebuilt on
        // return.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initFlag = "second";
                // the home tab starts location when it makes its view
                getSupportFragmentManager().beginTransaction().detach(homeFragment).attach(homeFragment).commit();
            }
        } else {
            // HomeFragment asks for the camera through this activity (request 110)
            homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
