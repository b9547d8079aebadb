/*
 * Shows the report page. Six buttons each open SendbrokeActivity with their own report type code,
 * "1" to "6", in the Broke_type extra. Before launching, every button checks the shared static
 * MainActivity.userInfo. When its login state is not "1", a dialog offering LoginActivity is shown
 * instead. The six click listeners are the same apart from the button id and the code they set.
 */
package com.lanrevia.xianblcsgl.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrevia.xianblcsgl.Activity.LoginActivity;
import com.lanrevia.xianblcsgl.Activity.MainActivity;
import com.lanrevia.xianblcsgl.Activity.SendbrokeActivity;
import com.lanrevia.xianblcsgl.R;

/**
 * 上报页面
 */

public class BrokeFragment extends Fragment {

    /**
     * Written by whichever button was tapped last, just before its Intent is built; it carries
     * nothing between taps and reaches the next screen only through the extra.
     */
    private String broketype;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        View view=inflater.inflate(R.layout.fragment_broke, container,false);

        // The ad button sends code "1"; the buttons below send 2 through 6 in the order they are
        // wired.
        LinearLayout ad_imageview=(LinearLayout)view.findViewById(R.id.ad_button);
        ad_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is compared as the string "1", and equals is called on the returned
                // value, so userInfo and its login state must be non-null by the time any button
                // is tapped.
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){//如果未登录则提示登录
                    DialogShow();
                }else {
                    broketype="1";
                    // The code travels as a String extra under SendbrokeActivity's own key
                    // constant, so both sides share one key name.
                    Intent intent = new Intent(getActivity(), SendbrokeActivity.class);
                    intent.putExtra(SendbrokeActivity.Broke_type, broketype);
                    startActivity(intent);
                }
            }
        });
        LinearLayout nocar_imageview=(LinearLayout)view.findViewById(R.id.nocar_button);
        nocar_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){//如果未登录则提示登录
                    DialogShow();
                }else {
                    broketype="2";
                    Intent intent = new Intent(getActivity(), SendbrokeActivity.class);
                    intent.putExtra(SendbrokeActivity.Broke_type, broketype);
                    startActivity(intent);
                }
            }
        });
        LinearLayout water_imageview=(LinearLayout)view.findViewById(R.id.roadwater_button);
        water_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){//如果未登录则提示登录
                    DialogShow();
                }else {
                    broketype="3";
                    Intent intent = new Intent(getActivity(), SendbrokeActivity.class);
                    intent.putExtra(SendbrokeActivity.Broke_type, broketype);
                    startActivity(intent);
                }
            }
        });
        LinearLayout clean_imageview=(LinearLayout)view.findViewById(R.id.clean_button);
        clean_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){//如果未登录则提示登录
                    DialogShow();
                }else {
                    broketype="4";
                    Intent intent = new Intent(getActivity(), SendbrokeActivity.class);
                    intent.putExtra(SendbrokeActivity.Broke_type, broketype);
                    startActivity(intent);
                }
            }
        });
        LinearLayout road_imageview=(LinearLayout)view.findViewById(R.id.road_button);
        road_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){//如果未登录则提示登录
                    DialogShow();
                }else {
                    broketype="5";
                    Intent intent = new Intent(getActivity(), SendbrokeActivity.class);
                    intent.putExtra(SendbrokeActivity.Broke_type, broketype);
                    startActivity(intent);
                }
            }
        });
        // The last button, sending "6"; adding a report kind means another layout id, listener and
        // code following this same pattern.
        LinearLayout others_imageview=(LinearLayout)view.findViewById(R.id.others_button);
        others_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){//如果未登录则提示登录
                    DialogShow();
                }else {
                    broketype="6";
                    Intent intent = new Intent(getActivity(), SendbrokeActivity.class);
                    intent.putExtra(SendbrokeActivity.Broke_type, broketype);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    //AlertDialog提示
    private void DialogShow(){
        // Built from getContext(), so the dialog can only be shown while the fragment is attached
        // to its activity.
        AlertDialog.Builder dialog=new AlertDialog.Builder(getContext());
        dialog.setTitle("温馨提示");
        dialog.setMessage("亲，你还没有登录！");
        // This only opens LoginActivity; the chosen report type is not passed on, so after logging
        // in the user must tap the report button again.
        dialog.setPositiveButton("前往登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling just dismisses the dialog and leaves the user on this page without
                // starting any screen.
                dialog.cancel();
            }
        });
        // create() builds the dialog from the builder's settings and show() displays it at once;
        // nothing keeps a reference to it afterwards.
        dialog.create().show();
    }

}
