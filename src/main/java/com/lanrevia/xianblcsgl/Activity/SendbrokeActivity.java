/*
 * Collects a report made of free text, a place picked on a separate list screen and one or two
 * photos from the gallery or camera, and uploads it as a multipart POST. The photo paths live in
 * photos1: the picker, camera and viewer results add to it or replace it, and updateShowExample()
 * mirrors it into the two preview images. The send button checks the text, the location flag, the
 * photo count and the address label in that order, then calls getINFO() to read the report type
 * before dopost() builds the request. The network callbacks run off the UI thread. A 401 leads to
 * a re-login dialog, and a success is passed to handlerUpload, which shows the server's message
 * and closes the screen.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.UtilTool;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendbrokeActivity extends AppCompatActivity {
    private String TAG = "TEST";
    private String PhotoTime;
    private TextView my_location;
    private LocationClient locationClient;
    private EditText brokecotent;
    private String Broke_Content;
    private TextView numtotal;
    private boolean ToastFlag = true;
    /**
     * Starts true, so the send button refuses to upload until the location screen has been opened
     * at least once.
     */
    private boolean nolocation = true;
    /**
     * add_picture() checks only index 2, the camera permission, but requests all three entries
     * together.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    /**
     * Static, so one value is shared by every instance; getINFO() uses it as the key into the
     * launching Intent's extras.
     */
    public static String Broke_type;
    /**
     * Set by getINFO() just before dopost(), which sends it as the brokeType form field.
     */
    public static String Get_broketype;
    /**
     * These request codes let onActivityResult() tell apart results from the location list, the
     * gallery picker, the camera and the image viewer.
     */
    private static final int REQUEST_CODE_LOCATION = 2;
    private static final int REQUEST_CODE_SELECT_IMG = 100;
    private static final int REQUEST_CODE_CAMERA_IMG = 101;
    private static final int REQUEST_CODE_DELETE_IMG = 102;
    private LatLng latLng;
    private LinearLayout layout_local;
    /**
     * Paths of the chosen photos. Index 0 is shown in pict0 and index 1 in pict1, and dopost()
     * uploads them in this order.
     */
    private ArrayList<String> photos1 = new ArrayList<>();
    private ImageView pict0;
    private ImageView pict1;
    private LoadingDialog loadingDialog;
    /**
     * Written on the OkHttp thread in onResponse() and read later by handlerUpload on the UI
     * thread.
     */
    private String responseData;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendbroke);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        my_location = findViewById(R.id.get_location);
        brokecotent = findViewById(R.id.broke_content);
        numtotal = findViewById(R.id.num_total);
        layout_local = findViewById(R.id.layout_local);
        Button send_broke = findViewById(R.id.sendbroke_button);
        ImageView Add_picture = findViewById(R.id.add_picture);
        ImageView back = findViewById(R.id.back_button);
        pict0 = findViewById(R.id.pict0);
        pict1 = findViewById(R.id.pict1);
        Add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source dialog opens only while fewer than two photos are chosen.
                if (photos1.size() == 2) {
                    Toast.makeText(SendbrokeActivity.this, "您最多可以2张选择图片", Toast.LENGTH_LONG).show();
                } else
                    add_picture();
            }
        });
        layout_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared as soon as the location screen is opened, even if no place
                // is picked. The address check of the send button catches that case.
                nolocation = false;
                Intent intent = new Intent(SendbrokeActivity.this, Location_list_Activity.class);
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        send_broke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in this order: empty text, location screen never opened, no photos,
                // then an address label that is empty or still shows its prompt. The upload starts
                // only when all of them pass.
                Broke_Content = brokecotent.getText().toString();
                if(TextUtils.isEmpty(Broke_Content)){
                    Toast.makeText(SendbrokeActivity.this,"意见不能为空！",Toast.LENGTH_SHORT).show();
                }else{
                    if(nolocation){
                        Toast.makeText(SendbrokeActivity.this,"请添加地址！",Toast.LENGTH_SHORT).show();
                    }
                    else if(photos1.size()==0){
                        Toast.makeText(SendbrokeActivity.this,"请添加至少一张图片！",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The label changes only when the location list returns RESULT_OK, so this
                        // catches a return from that screen without a pick.
                        if (my_location.getText().equals("") || my_location.getText().equals("点击按钮选择地址")){
                            Toast.makeText(SendbrokeActivity.this, "请点击按钮选择地址，该栏不能为空！", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // getINFO() must run before dopost(), which reads Get_broketype while
                            // it builds the form. The dialog is created before the request so that
                            // every callback has a dialog to close.
                            getINFO();
                            loadingDialog = new LoadingDialog(SendbrokeActivity.this);
                            loadingDialog.setLoadingText("上传中").closeSuccessAnim().show();
                            dopost();
                        }
                    }
                }
            }
        });
        // Tapping a preview opens the viewer at that index with the whole list. The list the
        // viewer returns replaces photos1 in onActivityResult().
        pict0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photos1.isEmpty()) {

                } else {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos1);
                    intent.putExtra("position",0);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        pict1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photos1.isEmpty()) {

                } else {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos1);
                    intent.putExtra("position",1);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        // The counter starts at 0 of 300 and TextChanedLintener refreshes it on each edit.
        numtotal.setText(0 + "/" + 300);
        brokecotent.addTextChangedListener(new TextChanedLintener());
    }
    /**
     * Only the coordinates are kept; the direction set by the listener is dropped.
     */
    private void updateMap(MyLocationData locationData) {
        latLng = new LatLng(locationData.latitude, locationData.longitude);
    }
    /**
     * Builds a client that reports fixes to MyLocationListener, asking for address data and GPS
     * use. onDestroy() stops the client if this method created one.
     */
    private void requestLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        // bd09ll asks the location SDK for coordinates in its own lat/lng system, which updateMap() then
        // keeps in latLng.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void getINFO() {
        // Broke_type is used as the extra key, not as the value. The brokeType sent by dopost() is
        // whatever the launching Intent stored under that key.
        Get_broketype = getIntent().getStringExtra(Broke_type);
    }

    /**
     * Shows a two-item list: index 0 opens the gallery picker and index 1 the camera. The camera
     * opens only if its permission is already granted. Otherwise the three permissions are
     * requested with request code 3 and the camera is not opened.
     */
    void add_picture() {
        String[] items = {"相册", "拍照"};

        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);

        listDialog.setTitle("选择图片");

        listDialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 1) {
                    //到相机
                    if (verifyPermissions(SendbrokeActivity.this, PERMISSIONS_STORAGE[2]) == 0) {
                        ActivityCompat.requestPermissions(SendbrokeActivity.this, PERMISSIONS_STORAGE, 3);
                    } else {
                        toCamera();
                    }

                } else {
                    //到相册
                    toPicture();
                }
            }
        });

        listDialog.create().show();
    }

    private void toCamera() {

        long timeStamp = System.currentTimeMillis();
        PhotoTime = String.valueOf(timeStamp);
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to external storage under "mtpb" + PhotoTime + ".jpg". For example,
        // PhotoTime "123" gives "mtpb123.jpg". The camera result rebuilds the same name from PhotoTime, so
        // PhotoTime must not change between here and the camera result.
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg")));
        startActivityForResult(intent1, REQUEST_CODE_CAMERA_IMG);
        Log.d("sendBrokeActivity：", "跳转相机成功");
    }

    private void toPicture() {
        // This is the number of slots left out of 2. For example, with 1 photo already chosen,
        // maxSelect = 2 - 1 = 1. The Add_picture click handler already blocks the call when the
        // count is 2.
        int maxSelect = 2 - photos1.size();
        if (maxSelect == 0) {
            Toast.makeText(this, "您最多可以2张选择图片", Toast.LENGTH_LONG);
        } else {
            // The picker's own camera option is on. The selection is capped at the free slots, so
            // appending the result keeps photos1 at two entries or fewer.
            ImageSelector.builder()
                    .useCamera(true) // 设置是否使用拍照
                    .setSingle(false) //设置是否单选
                    .setMaxSelectCount(maxSelect) // 图片的最大选择数量

                    .start(this, REQUEST_CODE_SELECT_IMG); // 打开图片选择
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. A cancelled pick, capture or viewer visit leaves photos1
        // and the address label unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOCATION) {
                // The location list returns the chosen place as text under "location", and that
                // text becomes the brokeAddress sent by dopost().
                String getdata = data.getStringExtra("location");
                my_location.setText(getdata);
            } else if (requestCode == REQUEST_CODE_SELECT_IMG) {
                if (data != null) {
                    // Picked paths are appended after those already chosen, so the existing
                    // previews keep their slots.
                    photos1.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));

                    updateShowExample();

                }
                // This return skips the second super.onActivityResult call at the end of this
                // method for gallery results only.
                return;

            } else if (requestCode == REQUEST_CODE_CAMERA_IMG) {
                // This path has to match the one given to the camera in toCamera(). Only the stored
                // PhotoTime ties the two together, so the result arrives with no data to read.
                File tempFile = new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg");
                // The plain file path is stored, not a Uri, matching the string paths that
                // dopost() compresses and uploads.
                photos1.add(tempFile.getPath());
                updateShowExample();
            } else if (requestCode == REQUEST_CODE_DELETE_IMG) {
                if (data != null) {
                    // The viewer returns the list after any deletions, and it replaces photos1
                    // outright.
                    photos1 = data.getStringArrayListExtra("photos");
                    updateShowExample();
                }

            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows pict0 alone for one photo, both images for two and neither for none, loading each path
     * with Glide.
     */
    private void updateShowExample() {
        if (!photos1.isEmpty()) {
            if (photos1.size() == 1) {
                Glide.with(getLayoutInflater().getContext()).load(photos1.get(0)).into(pict0);
                pict0.setVisibility(View.VISIBLE);
                pict1.setVisibility(View.GONE);
            } else if (photos1.size() == 2) {
                Glide.with(getLayoutInflater().getContext()).load(photos1.get(0)).into(pict0);
                Glide.with(getLayoutInflater().getContext()).load(photos1.get(1)).into(pict1);
                pict0.setVisibility(View.VISIBLE);
                pict1.setVisibility(View.VISIBLE);
            }

        } else {
            pict0.setVisibility(View.GONE);
            pict1.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a form from the address label, the text, the type and the user id, then adds one
     * "imgs" part per photo. Each part's filename is the original path, and its bytes come from
     * the file UtilTool.compressImage() returns for that path. The call is queued, so this method
     * returns at once and the outcome arrives in the callbacks.
     */
    public void dopost() {
        Toast.makeText(this, "正在上传...", Toast.LENGTH_LONG).show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("brokeAddress", my_location.getText().toString())
                .addFormDataPart("brokeContent", Broke_Content)
                .addFormDataPart("brokeType", Get_broketype)
                .addFormDataPart("userId", MainActivity.userInfo.getUserId());
        // Compression runs here on the calling thread, one photo at a time, before the request is
        // queued.
        for (int j = 0; j < photos1.size(); j++) {
            builder.addFormDataPart("imgs", photos1.get(j),
                    RequestBody.create(MediaType.parse("application/octet-stream"),
                            new File(UtilTool.compressImage(photos1.get(j)))));
        }

        RequestBody body = builder.build();
        // The token head and the token are joined with nothing in between to form the
        // Authorization value.
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/broke/news")
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "有错误：" + e.getMessage());
                // This callback runs on an OkHttp worker thread, so the loading dialog is closed and
                // the Toast shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.close();
                        Toast.makeText(SendbrokeActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //判断请求是否成功
                Message message = new Message();
                Log.e(TAG, my_location.getText().toString());
                Log.e(TAG, "sendBrokeActivity成功了吗？:" + response.isSuccessful());
                //打印服务端返回结果
                responseData = response.body().string();
                Log.e(TAG, "sendBrokeActivity成功了吗？code:" + responseData);
                Log.e(TAG, "sendBrokeActivity成功了吗？code:" + response.code());
                // A 401 leads to the re-login dialog. Any other unsuccessful code only closes the
                // loading dialog, with no message to the user.
                if (response.code()==401)
                {
                    // As in onFailure, the dialog is closed and the re-login prompt shown on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.close();
                            DialogShowRelogin();
                        }
                    });
                }
                else if(response.isSuccessful()){
                    // handleMessage parses the shared responseData field rather than msg.obj.
                    message.what = 1;
                    message.obj = responseData;
                    if (message.obj!= null) {
                        // handlerUpload is created along with the activity on the main thread,
                        // so handleMessage runs on the UI thread. That is why the success path can
                        // close the dialog and finish() there without a Looper.
                        handlerUpload.sendMessage(message);
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.close();
                        }
                    });
                }
            }
        });
    }
    /**
     * The dialog cannot be cancelled. The negative button only dismisses it, and the positive one
     * opens LoginSelectActivity without finishing this screen.
     */
    private void DialogShowRelogin() {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
                ).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(SendbrokeActivity.this, LoginSelectActivity.class);
                startActivity(intent);
            }
        }

        ).setCancelable(false).show();
    }
    @SuppressLint("HandlerLeak")
    private Handler handlerUpload = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                String message = jsonObject.optString("data");
                Toast.makeText(SendbrokeActivity.this, message, Toast.LENGTH_LONG).show();
                loadingDialog.close();
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where requestLocation() never created a client.
        if (locationClient != null) {
            locationClient.stop();
        }
    }
    /**
     * Turns each fix into MyLocationData with a fixed direction of 100 and passes it to
     * updateMap(), so latLng always holds the latest fix.
     */
    private class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation (BDLocation bdLocation){
            Log.d(TAG, "纬度: " + bdLocation.getLatitude());
            Log.d(TAG, "经度: " + bdLocation.getLongitude());
            MyLocationData locationData = new MyLocationData.Builder()
                    .direction(100)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            updateMap(locationData);
            if (ToastFlag) {
                ToastFlag = false;
            }
        }
    }
    /**
     * Returns 1 if the permission is granted and 0 otherwise; add_picture() compares the result
     * with 0 to decide whether to request permissions.
     */
    public int verifyPermissions(Activity activity, String permission) {
        // Check whether the given permission is granted
        int Permission = ActivityCompat.checkSelfPermission(activity, permission);
        if (Permission == PackageManager.PERMISSION_GRANTED) {
            Log.d("t", "已经同意权限");
            return 1;
        } else {
            Log.d("t", "没有同意权限");
            return 0;
        }
    }

    /**
     * Only onTextChanged does anything; the other two callbacks are required by TextWatcher and
     * left empty.
     */
    class TextChanedLintener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence contentString, int start,
                                  int before, int count) {

            // The counter uses the field's full length, not the count of the latest change. For
            // example, pasting 20 characters into 10 shows 30/300.
            int number = brokecotent.getText().length();

            numtotal.setText(number + "/" + 300);
        }

    }


}
