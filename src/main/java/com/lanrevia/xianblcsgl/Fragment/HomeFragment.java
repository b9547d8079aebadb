/*
 * Builds the home screen: a three-image auto-playing banner, a grid of entries that each open
 * another activity, a QR-code scanner and an optional location lookup. Most entries first read the
 * login state from MainActivity.userInfo and show a login dialog unless it is the string "1". The
 * scan path runs from the camera permission check, through CaptureActivity2, to onActivityResult,
 * which turns the scanned text into a store id for StoreActivity. When MainActivity.initFlag is
 * "second", a Baidu LocationClient is started with this view and stopped in onDestroyView, and its
 * listener writes the current street into textView3.
 */
package com.lanrevia.xianblcsgl.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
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
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.UtilTool;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    /**
     * A RESULT_OK returned under this code, from the login screen opened by DialogShow, sets two
     * static fields on MainActivity in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 9;
    /**
     * Replaced on every location fix by updateMap; it holds only the latest coordinates.
     */
    private LatLng latLng ;
    /**
     * Null until requestLocation runs, which happens only when MainActivity.initFlag equals
     * "second"; onDestroyView checks for null before stopping it.
     */
    private LocationClient locationClient;
    private TextView textView3;
    private Banner banner; //轮播图
    private boolean ToastFlag = true;
    private ArrayList<Integer> list_img; //轮播图图片集合
    private static final String TAG = "HomeFragment";
    /**
     * onActivityResult branches only on these values and REQUEST_CODE_LOGIN, so 100, 120 and 9
     * must stay distinct; 110 is matched separately, in onRequestPermissionsResult.
     */
    private static final int SCAN_REQUEST_CODE = 100;
    private static final int REQUEST_CODE_APPLY = 120;
    private static final int CAMERA_PERMISSION = 110;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The map SDK is initialised here, before requestLocation further down creates a
        // LocationClient.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        banner = view.findViewById(R.id.banner);
        textView3 = (TextView)view.findViewById(R.id.textView3);
        // initBanner reads the banner field, so this call must stay after banner is assigned
        // above.
        initBanner();
        //扫描二维码
        view.findViewById(R.id.iv_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查是否获取摄像头权限
                if (Build.VERSION.SDK_INT>22){
                    // When the permission is missing, the request is sent and this click ends
                    // there; the scanner opens later from onRequestPermissionsResult, not from
                    // this branch.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED){
                        //没有权限,向用户获取
                        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION);

                    }else {
                        // Only the exact string "1" counts as logged in; any other value shows the
                        // login dialog instead of opening the scanner.
                        if(!MainActivity.userInfo.getUserLoginState().equals("1")){
                            DialogShow();
                        }else {
                            startScanActivity();
                        }
                    }
                }else {
                    if(!MainActivity.userInfo.getUserLoginState().equals("1")){
                        DialogShow();
                    }else {
                        startScanActivity();
                    }
                }
            }
        });
        //查找Store
        view.findViewById(R.id.btn_searchStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each gated entry below repeats this same test, so a change to the login rule has
                // to be made in every listener.
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    Intent intent = new Intent(getContext(), SearchStoreActivity.class);
                    startActivity(intent);
                }
            }
        });
        //卫生间
        view.findViewById(R.id.btn_wc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    Intent intent = new Intent(getActivity(),WcActivity.class);
                    startActivity(intent);
                }
            }
        });
        //政府机构
        view.findViewById(R.id.gover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    Intent intent = new Intent(getActivity(),GoverActivity.class);
                    startActivity(intent);
                }
            }
        });
        //温馨服务
        view.findViewById(R.id.servicer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    Intent intent = new Intent(getActivity(),ServiceActivity.class);
                    startActivity(intent);
                }
            }
        });
        //意见反馈
        view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    Intent intent = new Intent(getActivity(),FeedbackActivity.class);
                    startActivity(intent);
                }
            }
        });
        //经营指南
        view.findViewById(R.id.Business_Guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    Intent intent = new Intent(getActivity(),GuideActivity.class);
                    startActivity(intent);
                }
            }
        });
        //门匾
        view.findViewById(R.id.door_plaque).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    // Unlike the other gated entries, this one passes an extra and is started for
                    // a result.
                    Intent intent = new Intent(getActivity(),DoorPalaqueActivity.class);
                    intent.putExtra("apply_people_name","nullll");
                    startActivityForResult(intent,REQUEST_CODE_APPLY);
                }
            }
        });
        //垃圾费
        view.findViewById(R.id.Garbage_ischarge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.userInfo.getUserLoginState().equals("1")){
                    DialogShow();
                }else {
                    Intent intent = new Intent(getActivity(),WasteNoteActivity.class);
                    // This reuses REQUEST_CODE_APPLY, so the waste-fee and door-plaque results
                    // cannot be told apart; onActivityResult ignores both.
                    startActivityForResult(intent,REQUEST_CODE_APPLY);
                }
            }
        });
        //帮助
        view.findViewById(R.id.layout_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help and More carry no login check, so they open for users who are not logged
                // in.
                Intent intent = new Intent(getActivity(), UserHelpActivity.class);
                startActivity(intent);
            }
        });
        //更多
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                startActivity(intent);
            }
        });
        // With any other initFlag value no location client is made, locationClient stays null and
        // textView3 keeps its layout text.
        if (MainActivity.initFlag.equals("second")){
            requestLocation();//获取用户定位
        }
        return view;
    }
    //对话框显示
    private void DialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示");
        builder.setMessage("亲，你还没有登录！");
        builder.setPositiveButton("前往登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(),LoginSelectActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under REQUEST_CODE_LOGIN.
                startActivityForResult(intent,REQUEST_CODE_LOGIN);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    /**
     * Called by MyLocationListener on each fix. It copies only latitude and longitude, so the
     * direction set on the MyLocationData is dropped.
     */
    private void updateMap(MyLocationData mylocationData) {
        latLng = new LatLng(mylocationData.latitude, mylocationData.longitude);
    }
    private void requestLocation() {
        // A new client is created each time the view is made, and onDestroyView stops it.
        locationClient = new LocationClient(getActivity());
        locationClient.registerLocationListener(new MyLocationListener());
        // The options ask for bd09ll coordinates, allow GPS and turn on address lookup, so the
        // listener's getStreet call has an address to read.
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        // start() begins delivery to MyLocationListener, and fixes keep arriving until
        // onDestroyView calls stop().
        locationClient.start();
    }
    /**
     * 启动扫描二维码界面
     */
    private void startScanActivity(){
        // The scanner sends its text back in the CaptureIsbn extra, which onActivityResult reads
        // under SCAN_REQUEST_CODE.
        Intent intent = new Intent(getContext(), CaptureActivity2.class);
        intent.putExtra("use_defualt_isbn_activity",true);
        startActivityForResult(intent,SCAN_REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only CAMERA_PERMISSION is handled. Other request codes fall to default and do nothing.
        switch (requestCode){
            case CAMERA_PERMISSION:
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //已经获取权限
                    startScanActivity();
                }else{
                    //没有获取权限
                    Toast.makeText(getContext(), "请手动打开摄像头权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }
    }
    //处理扫描二维码的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result other than RESULT_OK, such as a back press out of the scanner or the login
        // screen, is ignored for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == SCAN_REQUEST_CODE){
                //扫描的结果
                String capture_string = data.getStringExtra("CaptureIsbn");
                // TextUtils.isEmpty also covers null, so a scan with no text ends here with no
                // message.
                if (!TextUtils.isEmpty(capture_string)){
                    //查找是否有“=”,
                    if (capture_string.indexOf("=") !=-1){
                        // With input "PREFIX=42", split gives ["PREFIX", "42"] and 42 becomes the
                        // store id. Only the first two pieces are used, so "PREFIX=42=7" also
                        // gives 42; "PREFIX=" gives no id and is refused.
                        String strings[] = capture_string.split("=");
                        //判断是否符合规则
                        if(strings.length < 2 || !strings[0].equals(ServerUrl.QR_FORMAT)){
                            Toast.makeText(getContext(), "请扫描碑林城管的二维码！", Toast.LENGTH_LONG).show();
                        }else{
                            //符合规则,取出场所ID
                            capture_string = strings[1];
                            //启动相应的活动
                            Intent intent = new Intent(getContext(),StoreActivity.class);
                            // Both accepted paths hand the id on as the same storeid string extra,
                            // so StoreActivity cannot tell which form was scanned.
                            intent.putExtra("storeid",capture_string);
                            startActivity(intent);
                        }
                    }else {
                        //没有=
                        //判断是否是数字
                        if(UtilTool.isNumeric(capture_string)){
                            //是数字，启动活动
                            Intent intent = new Intent(getContext(),StoreActivity.class);
                            intent.putExtra("storeid",capture_string);
                            startActivity(intent);
                        }else{
                            Toast.makeText(getContext(), "请扫描碑林城管的二维码！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }else if(requestCode == REQUEST_CODE_LOGIN){
                // Only these two static fields change on a successful login. Every click re-reads
                // MainActivity.userInfo, so nothing in this fragment has to be refreshed here.
                MainActivity.login = 1;
                MainActivity.isSaveUser = 0;
            }
        }
    }
    //初始化轮播图
    private void initBanner() {
        // The list holds drawable resource ids, not paths, which is why MyLoader casts each item
        // back to int.
        list_img = new ArrayList<Integer>();
        list_img.add(R.drawable.banner1);
        list_img.add(R.drawable.banner2);
        list_img.add(R.drawable.banner3);

        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(list_img);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置指示器的位置
        banner.setIndicatorGravity(7).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only logs on each resume; the banner and the location client are left as they are.
        Log.e("--------------onResume:","HomeFragment");

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the client started with this view stops with it; a new view starts a new one
        if (locationClient != null) {
            // Stopping here ends delivery to MyLocationListener, so textView3 is not written after
            // this view is gone.
            locationClient.stop();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment only logs; a running location client keeps updating the
        // street label.
        Log.e("-----onHiddenChanged:","HomeFragment");
    }
    //自定义轮播图加载器
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The cast accepts only Integer items, so list_img must hold nothing but resource ids.
            imageView.setImageResource((int)path);//显示图片
        }
    }
    //位置监听器
    private class MyLocationListener extends BDAbstractLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //获取详细信息
            Log.d(TAG,"纬度: "+bdLocation.getLatitude());
            Log.d(TAG,"经度: "+bdLocation.getLongitude());
            // The direction is a fixed value; updateMap reads only latitude and longitude from
            // this object.
            MyLocationData locationData = new MyLocationData.Builder().direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            updateMap(locationData);//传递经纬度
            // Each fix overwrites the label, so it always shows the street of the latest location.
            textView3.setText(bdLocation.getStreet());
            if(ToastFlag){
                ToastFlag = false;
            }
        }
    }
}
