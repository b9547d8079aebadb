/*
 * Collects five sets of supporting photos for a construction-waste application and sends them as
 * one multipart POST, together with the form data in GarbageIschargeActivity.wasteInfo and the
 * user in MainActivity.userInfo. Each slot 1 to 5 owns a path list, photos1 to photos5. Every
 * upload button and thumbnail tap first writes the shared clickPos, and onActivityResult later
 * reads clickPos to route the returned paths into the right list and refresh that slot's
 * thumbnail. Submission checks that all five lists are non-empty, asks for confirmation, disables
 * the button and uploads on an OkHttp worker thread. The result comes back to the main thread
 * through runOnUiThread or the Handler, and a server success opens the success page, whose OK
 * result also finishes this screen.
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
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.UtilTool;
import com.lanrevia.xianblcsgl.Waste;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NextGarbageIschargeActivity extends AppCompatActivity {
    /**
     * Buttons that open PictureDisplayActivity, each with its own fixed "No" extra; they are wired
     * in showGarbageExample.
     */
    private Button show_garbage_example1;
    private Button show_garbage_example2;
    private Button show_garbage_example3;
    private Button show_garbage_example4;
    private Button show_garbage_example5;
    /**
     * Per-slot upload buttons; each one sets clickPos to its slot number before it checks the
     * remaining quota with SurplusSize.
     */
    private Button next_garbage_upload_imag1;
    private Button next_garbage_upload_imag2;
    private Button next_garbage_upload_imag3;
    private Button next_garbage_upload_imag4;
    private Button next_garbage_upload_imag5;
    /**
     * Per-slot thumbnails. Each shows the first photo in its slot's list, or the slot's example
     * drawable when that list is empty, and tapping a non-empty one opens the photo viewer.
     */
    private ImageView imag_show1;
    private ImageView imag_show2;
    private ImageView imag_show3;
    private ImageView imag_show4;
    private ImageView imag_show5;
    /**
     * Submit button; it is greyed and disabled while an upload is in flight and restored to
     * colorPrimary on the failure branches.
     */
    private Button confirm_next_forsure;
    /**
     * The slot, 1 to 5, that the user last acted on. It is written before any picker, camera or
     * viewer is launched and read again when the result returns, and it also indexes MAXSIZE. Its
     * initial 0 matches no case in the switch statements.
     */
    private int clickPos;
    /**
     * Photo counters exist only for slots 1 and 5, the two slots whose MAXSIZE allows more than
     * one photo.
     */
    private TextView upload_imag1_num;
    private TextView upload_imag5_num;


    /**
     * These request codes tell the results in onActivityResult apart; add_picture also passes
     * REQUEST_CODE_CAMERA_IMG as the permission request code.
     */
    private static final int REQUEST_CODE_SELECT_IMG = 10;
    private static final int REQUEST_CODE_CAMERA_IMG = 11;
    private static final int REQUEST_CODE_DELETE_IMG = 12;
    private static final int REQUEST_CODE_APPLY = 0x7A;//申领成功
    // 每一项最多可选的相片数，下标为 clickPos
    private static int[] MAXSIZE = {0, 6, 1, 1, 1, 2};
    // 申请权限
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /**
     * Absolute file paths per slot, in the order added. In doPost, photos1 is sent as
     * houseRentalContract, photos2 as clearVehiclePermit, photos3 as clearVehicleCertificate,
     * photos4 as waste_commitment and photos5 as waste_real_img. deletePhoto swaps in new list
     * objects, so these fields are not final.
     */
    private ArrayList<String> photos1 = new ArrayList<>();
    private ArrayList<String> photos2 = new ArrayList<>();
    private ArrayList<String> photos3 = new ArrayList<>();
    private ArrayList<String> photos4 = new ArrayList<>();
    private ArrayList<String> photos5 = new ArrayList<>();
    //加载图
    private LoadingDialog ld;
    /**
     * Millisecond timestamp set by toCamera and read by addCamera, so both build the same path:
     * "mtpb", then the timestamp, then ".jpg".
     */
    private String PhotoTime;
    /**
     * Title-bar back arrow; it shares DialogShowLeave with the system back key.
     */
    private ImageView back_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_garbage_ischarge);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // init() must run before the three wiring calls, because they attach listeners to the
        // views it looks up.
        init();
        showGarbageExample();
        imagShow();
        uploadImag();
        confirm_next_forsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in slot order and stop at the first empty list, so each tap
                // reports only one missing document. The confirmation dialog appears only when all
                // five lists hold at least one path.
                if (photos1.size() == 0)
                    Toast.makeText(NextGarbageIschargeActivity.this, "请上传房屋租赁合同/房屋产权证！", Toast.LENGTH_LONG).show();
                else if (photos2.size() == 0)
                    Toast.makeText(NextGarbageIschargeActivity.this, "请上传清运车辆的准运证！", Toast.LENGTH_LONG).show();
                else if (photos3.size() == 0)
                    Toast.makeText(NextGarbageIschargeActivity.this, "请上传清运车辆的备案证！", Toast.LENGTH_LONG).show();
                else if (photos4.size() == 0)
                    Toast.makeText(NextGarbageIschargeActivity.this, "请上传承诺书！", Toast.LENGTH_LONG).show();
                else if (photos5.size() == 0)
                    Toast.makeText(NextGarbageIschargeActivity.this, "请上传建筑垃圾现场照片！", Toast.LENGTH_LONG).show();
                else DialogShow();
            }
        });
    }

    /**
     * Confirmation dialog that names the applicant taken from wasteInfo; only its positive button
     * leads to doPost.
     */
    private void DialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("本人（单位）已知晓上述规定!" + "\n申请人：" + GarbageIschargeActivity.wasteInfo.getWaste_contact_people());
        builder.setPositiveButton(" 确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button is disabled before the upload so that it cannot be submitted twice.
                // It is re-enabled on every failure path.
                confirm_next_forsure.setEnabled(false);
                confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.gray));

                // A fresh LoadingDialog is stored in ld before doPost, because each later response
                // branch calls ld.close() on this field.
                ld = new LoadingDialog(NextGarbageIschargeActivity.this);
                ld.setLoadingText("上传中").closeSuccessAnim().show();
                doPost();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * okhttp发起post请求
     */
    private void doPost() {
        // A new client is built for each submission. Everything up to enqueue runs on the main
        // thread, so each image is compressed synchronously inside the loops below before the
        // request goes out.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The text fields come straight from the static user and form objects filled in on other
        // screens; the FORM type makes the body multipart/form-data.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", MainActivity.userInfo.getUserId())
                .addFormDataPart("userType", MainActivity.userInfo.getUserType())
                .addFormDataPart("wasteProjectName", GarbageIschargeActivity.wasteInfo.getWaste_project_name())
                .addFormDataPart("wasteProjectAddress", GarbageIschargeActivity.wasteInfo.getWaste_project_address())
                .addFormDataPart("wasteProjectNature", GarbageIschargeActivity.wasteInfo.getWaste_project_nature())
                .addFormDataPart("wasteContactPeople", GarbageIschargeActivity.wasteInfo.getWaste_contact_people())
                .addFormDataPart("wasteContactNumber", GarbageIschargeActivity.wasteInfo.getWaste_contact_number())
                .addFormDataPart("wasteDecorateArea", GarbageIschargeActivity.wasteInfo.getWaste_decorate_area())
                .addFormDataPart("wasteDemolitionProduceVolume", GarbageIschargeActivity.wasteInfo.getWaste_demolition_produce_volume())
                .addFormDataPart("wasteDigProduceVolume", GarbageIschargeActivity.wasteInfo.getWaste_dig_produce_volume())
                .addFormDataPart("wasteSurplusSoilVolume", GarbageIschargeActivity.wasteInfo.getWaste_surplus_soil_volume())
                .addFormDataPart("wasteClearStartTime", GarbageIschargeActivity.wasteInfo.getWaste_clear_start_time())
                .addFormDataPart("wasteClearEndTime", GarbageIschargeActivity.wasteInfo.getWaste_clear_end_time());
        // Each path becomes one file part under the slot's field name, so slot 1 with three photos
        // yields three parts named houseRentalContract. A part's filename is the original path,
        // while its bytes are read from the path that UtilTool.compressImage returns.
        for (int i = 0; i < photos1.size(); i++) {
            builder.addFormDataPart("houseRentalContract", photos1.get(i),
                    RequestBody.create(MediaType.parse("application/octet-stream"),
                            new File(UtilTool.compressImage(photos1.get(i)))));
        }
        for (int i = 0; i < photos2.size(); i++) {
            builder.addFormDataPart("clearVehiclePermit", photos2.get(i),
                    RequestBody.create(MediaType.parse("application/octet-stream"),
                            new File(UtilTool.compressImage(photos2.get(i)))));
        }
        for (int i = 0; i < photos3.size(); i++) {
            builder.addFormDataPart("clearVehicleCertificate", photos3.get(i),
                    RequestBody.create(MediaType.parse("application/octet-stream"),
                            new File(UtilTool.compressImage(photos3.get(i)))));
        }
        for (int i = 0; i < photos4.size(); i++) {
            builder.addFormDataPart("waste_commitment", photos4.get(i),
                    RequestBody.create(MediaType.parse("application/octet-stream"),
                            new File(UtilTool.compressImage(photos4.get(i)))));
        }
        for (int i = 0; i < photos5.size(); i++) {
            builder.addFormDataPart("waste_real_img", photos5.get(i),
                    RequestBody.create(MediaType.parse("application/octet-stream"),
                            new File(UtilTool.compressImage(photos5.get(i)))));
        }
        RequestBody body = builder.build();
        // The Authorization value is getTokenHead() and getToken() joined directly; nothing is
        // inserted between them here.
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/waste/add")
                .method("POST", body)
                .addHeader("Content-Type", "multipart/form-data; boundary=--------------------------197438260472431335318736")
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread. That is why
        // every UI change below goes through runOnUiThread or the Handler.
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError", "" + e);
                // 在主线程中显示 Toast
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached when no HTTP status was obtained at all, for example when there
                        // is no connection or the request times out.
                        ld.close();
                        Toast.makeText(NextGarbageIschargeActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                        confirm_next_forsure.setEnabled(true);
                        confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status 401 is tested before isSuccessful(). An expired session therefore reaches
                // the Handler as what=2 and ends in the re-login dialog, not in the generic
                // failure toast.
                Message message = new Message();
                Log.d("返回码1:", "" + response.isSuccessful());
                if (response.code() == 401) {
                    message.what = 2;
                    message.obj = "error";
                    handler.sendMessage(message);
                } else {
                    if (!response.isSuccessful()) {
                        // Any other non-2xx status closes the loading dialog and re-enables the
                        // button on the UI thread, so the user can submit again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ld.close();
                                Toast.makeText(NextGarbageIschargeActivity.this, "申请失败！", Toast.LENGTH_SHORT).show();
                                confirm_next_forsure.setEnabled(true);
                                confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                    } else {
                        message.what = 1;
                        // string() reads the whole body and can be consumed only once; the JSON is
                        // parsed later, on the main thread, in handleMessage.
                        message.obj = response.body().string();
                        if (message.obj != null)
                            handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * This field is initialised while the activity is constructed on the main thread, so the
     * no-argument constructor binds it to the main Looper and handleMessage runs there. what=1
     * carries the raw response body, and any other what is handled as an expired session.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        //当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    // getString coerces the value, so both {"code":"200"} and {"code":200} pass. A
                    // missing "code" or a body that is not JSON throws into the catch below, and
                    // any other code value counts as a rejected application.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.getString("code").equals("200")) {
                        ld.close();
                        Toast.makeText(NextGarbageIschargeActivity.this, "申请成功！", Toast.LENGTH_SHORT).show();

                        // Replacing the shared wasteInfo empties the form data entered on the
                        // earlier screen, so a later application starts blank. On this branch the
                        // submit button is left disabled.
                        GarbageIschargeActivity.wasteInfo = new Waste();
                        // 申领成功，跳转到成功页面
                        Intent intent = new Intent(NextGarbageIschargeActivity.this, SubmitteSuccessActivity.class);
                        intent.putExtra("type", 1);
                        // The success page is started for a result under REQUEST_CODE_APPLY, so its
                        // return can finish this screen as well (see onActivityResult).
                        startActivityForResult(intent, REQUEST_CODE_APPLY);
                    } else {
                        ld.close();
                        Toast.makeText(NextGarbageIschargeActivity.this, "申请失败！", Toast.LENGTH_SHORT).show();
                        confirm_next_forsure.setEnabled(true);
                        confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is logged, the loading dialog closed and the
                    // button re-enabled.
                    Log.d("ParseNewsJsonError:", "" + e);
                    ld.close();
                    confirm_next_forsure.setEnabled(true);
                    confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            } else {
                // Reached only with what=2, which onResponse sends for status 401.
                ld.close();
                confirm_next_forsure.setEnabled(true);
                confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                DialogShowRelogin();
            }
        }
    };

    /**
     * Non-cancellable prompt. Its re-login button starts LoginSelectActivity without finishing
     * this screen.
     */
    private void DialogShowRelogin() {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(NextGarbageIschargeActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * All five listeners follow one pattern: clickPos is set first, because both SurplusSize and
     * the later onActivityResult read it, and a full slot gets a toast instead of the chooser.
     */
    private void uploadImag() {
        next_garbage_upload_imag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: slot 1 already holding 6 photos gives SurplusSize() == 6 - 6 == 0, so
                // the limit toast shows and no chooser opens.
                clickPos = 1;
                if (SurplusSize() == 0) {
                    Toast.makeText(NextGarbageIschargeActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        next_garbage_upload_imag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 2;
                if (SurplusSize() == 0) {
                    Toast.makeText(NextGarbageIschargeActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        next_garbage_upload_imag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 3;
                if (SurplusSize() == 0) {
                    Toast.makeText(NextGarbageIschargeActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        next_garbage_upload_imag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 4;
                if (SurplusSize() == 0) {
                    Toast.makeText(NextGarbageIschargeActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
        next_garbage_upload_imag5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 5;
                if (SurplusSize() == 0) {
                    Toast.makeText(NextGarbageIschargeActivity.this, "您最多可以选择" + MAXSIZE[clickPos] + "张相片！", Toast.LENGTH_LONG).show();
                } else {
                    add_picture();
                }
            }
        });
    }

    /**
     * Each thumbnail opens ImageLookActivity for a result, passing its slot's list, and
     * deletePhoto later takes over the list that comes back. clickPos is set even when the list is
     * empty, and in that case nothing is launched.
     */
    private void imagShow() {
        imag_show1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 1;
                if (!photos1.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos1);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        imag_show2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 2;
                if (!photos2.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos2);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        imag_show3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 3;
                if (!photos3.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos3);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        imag_show4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 4;
                if (!photos4.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos4);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        imag_show5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = 5;
                if (!photos5.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos5);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
    }

    /**
     * Each example button passes its own fixed "No" string to PictureDisplayActivity and starts it
     * without waiting for a result.
     */
    private void showGarbageExample() {
        show_garbage_example1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "4");
                startActivity(intent);
            }
        });
        show_garbage_example2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "10");
                startActivity(intent);
            }
        });
        show_garbage_example3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "11");
                startActivity(intent);
            }
        });
        show_garbage_example4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "12");
                startActivity(intent);
            }
        });
        show_garbage_example5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No", "13");
                startActivity(intent);
            }
        });
        // The title-bar back arrow is wired here too, so it shows the same leave prompt as
        // onBackPressed.
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogShowLeave();
            }
        });
    }

    /**
     * Overridden so the system back key never closes the screen directly; leaving takes the
     * positive button of DialogShowLeave.
     */
    @Override
    public void onBackPressed() {
        DialogShowLeave();
    }

    private void DialogShowLeave() {
        // setCancelable(false) keeps the back key and outside touches from dismissing the prompt;
        // only the positive button calls finish().
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("退出此界面，您填写的信息将会被清除！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    //添加图片
    void add_picture() {
        // Item index 0 is the album and index 1 is the camera, matching the test on item below.
        final CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 1) {

                            // Only the camera permission, at index 2, is checked. When it is
                            // missing, all three permissions are requested under
                            // REQUEST_CODE_CAMERA_IMG, and this branch does not call toCamera.
                            if (verifyPermissions(NextGarbageIschargeActivity.this, PERMISSIONS_STORAGE[2]) == 0) {
                                ActivityCompat.requestPermissions(NextGarbageIschargeActivity.this, PERMISSIONS_STORAGE, REQUEST_CODE_CAMERA_IMG);
                            } else {
                                toCamera();
                            }

                        } else {
                            toPicture();
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * 启动相机
     */
    private void toCamera() {
        // The timestamp is kept in PhotoTime so that addCamera can rebuild the exact output path
        // once the camera returns.
        long timeStamp = System.currentTimeMillis();
        PhotoTime = String.valueOf(timeStamp);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT makes the camera write the full image to this file in the external storage
        // root instead of returning it in the result Intent. This is why addCamera never reads the
        // returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg")));

        startActivityForResult(intent, REQUEST_CODE_CAMERA_IMG);
        Log.d("tttttttttttt", "跳转相机成功");
    }

    /**
     * 获取图片
     */
    private void toPicture() {
        // num is the slot's remaining quota, and it becomes the picker's maximum selection count.
        // For example, slot 5 holding one photo opens the picker with a limit of 1.
        int num = SurplusSize();
        if (num == 0) {
            Toast.makeText(this, "您最多可以" + MAXSIZE[clickPos] + "张选择图片", Toast.LENGTH_LONG);
        } else {
            ImageSelector.builder()
                    .useCamera(true)
                    .setSingle(false)
                    .setMaxSelectCount(num)
                    .start(this, REQUEST_CODE_SELECT_IMG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here. A cancelled camera shot therefore adds no
        // path, and leaving the success page without OK keeps this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_IMG:
                if (data != null) {
                    selectorPhoto(data);
                    updateShowExample();
                }
                return;
            // The camera result carries no paths; addCamera appends the file path that toCamera
            // chose.
            case REQUEST_CODE_CAMERA_IMG:
                addCamera();
                updateShowExample();
                break;
            case REQUEST_CODE_DELETE_IMG:
                if (data != null) {
                    deletePhoto(data);
                    updateShowExample();
                }
                break;
            // The success page returned OK. This screen then finishes with RESULT_OK and its own
            // starting Intent, so any activity that started it for a result receives OK.
            case REQUEST_CODE_APPLY:
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends the picker's selected paths to the list of the slot named by clickPos; a clickPos
     * outside 1 to 5 adds nothing.
     */
    private void selectorPhoto(Intent data) {
        switch (clickPos) {
            case 1:
                photos1.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 2:
                photos2.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 3:
                photos3.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 4:
                photos4.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 5:
                photos5.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
        }
    }

    /**
     * Rebuilds the path that toCamera gave the camera from the same PhotoTime and appends it to
     * the slot named by clickPos.
     */
    private void addCamera() {
        File tempFile = new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg");
        switch (clickPos) {
            case 1:
                photos1.add(tempFile.getPath());
                break;
            case 2:
                photos2.add(tempFile.getPath());
                break;
            case 3:
                photos3.add(tempFile.getPath());
                break;
            case 4:
                photos4.add(tempFile.getPath());
                break;
            case 5:
                photos5.add(tempFile.getPath());
                break;
        }

    }

    /**
     * Replaces the slot's whole list with the one ImageLookActivity returned under "photos", so
     * removals made in the viewer take effect here.
     */
    private void deletePhoto(Intent data) {
        switch (clickPos) {
            case 1:
                photos1 = data.getStringArrayListExtra("photos");
                break;
            case 2:
                photos2 = data.getStringArrayListExtra("photos");
                break;
            case 3:
                photos3 = data.getStringArrayListExtra("photos");
                break;
            case 4:
                photos4 = data.getStringArrayListExtra("photos");
                break;
            case 5:
                photos5 = data.getStringArrayListExtra("photos");
                break;
        }
    }

    /**
     * Refreshes only the slot in clickPos. The thumbnail loads the first path through Glide or
     * falls back to the slot's example drawable when the list is now empty. Slots 1 and 5 also
     * update their counter, for example "共3张" for three photos.
     */
    private void updateShowExample() {
        switch (clickPos) {
            case 1:
                if (!photos1.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos1.get(0)).into(imag_show1);
                } else {
                    imag_show1.setImageResource(R.drawable.example1);
                }
                upload_imag1_num.setText("共" + photos1.size() + "张");
                break;
            case 2:
                if (!photos2.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos2.get(0)).into(imag_show2);
                } else {
                    imag_show2.setImageResource(R.drawable.example2);
                }
                break;
            case 3:
                if (!photos3.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos3.get(0)).into(imag_show3);
                } else {
                    imag_show3.setImageResource(R.drawable.example3);
                }
                break;
            case 4:
                if (!photos4.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos4.get(0)).into(imag_show4);
                } else {
                    imag_show4.setImageResource(R.drawable.example4);
                }
                break;
            case 5:
                if (!photos5.isEmpty()) {
                    Glide.with(getLayoutInflater().getContext()).load(photos5.get(0)).into(imag_show5);
                } else {
                    imag_show5.setImageResource(R.drawable.example5);
                }
                upload_imag5_num.setText("共" + photos5.size() + "张");
                break;
        }
    }

    /**
     * 返回还能选择的相片数
     */
    private int SurplusSize() {
        // Remaining quota is MAXSIZE[clickPos] minus the slot's current count. Example: clickPos 5
        // with one photo gives 2 - 1 = 1, while clickPos 2 with one photo gives 1 - 1 = 0, so that
        // slot is full.
        int size = 0;
        int max_size = MAXSIZE[clickPos];
        switch (clickPos) {
            case 1:
                size = photos1.size();
                break;
            case 2:
                size = photos2.size();
                break;
            case 3:
                size = photos3.size();
                break;
            case 4:
                size = photos4.size();
                break;
            case 5:
                size = photos5.size();
                break;
        }
        return max_size - size;
    }

    /**
     * 权限核验
     * 权限数组为：
     * permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
     * Manifest.permission.WRITE_EXTERNAL_STORAGE,
     * Manifest.permission.CAMERA};
     * 第一个：读存储的权限
     * 第二个：写存储的权限
     * 第三个：相机的权限
     */
    public int verifyPermissions(Activity activity, String permission) {
        // Returns 1 when the given permission is granted and 0 otherwise; add_picture compares the
        // result against 0.
        int permissionCamera = ActivityCompat.checkSelfPermission(activity,
                permission);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            Log.d("t", "已经同意权限");
            return 1;
        } else {
            Log.d("t", "没有同意权限");
            return 0;
        }
    }

    public void init() {
        // Looks up every view by id, so it must run after setContentView and before any listener
        // is attached. Slots 2 to 4 have no counter view.
        show_garbage_example1 = (Button) findViewById(R.id.show_garbage_example1);
        show_garbage_example2 = (Button) findViewById(R.id.show_garbage_example2);
        show_garbage_example3 = (Button) findViewById(R.id.show_garbage_example3);
        show_garbage_example4 = (Button) findViewById(R.id.show_garbage_example4);
        show_garbage_example5 = (Button) findViewById(R.id.show_garbage_example5);
        next_garbage_upload_imag1 = (Button) findViewById(R.id.next_garbage_upload_imag1);
        next_garbage_upload_imag2 = (Button) findViewById(R.id.next_garbage_upload_imag2);
        next_garbage_upload_imag3 = (Button) findViewById(R.id.next_garbage_upload_imag3);
        next_garbage_upload_imag4 = (Button) findViewById(R.id.next_garbage_upload_imag4);
        next_garbage_upload_imag5 = (Button) findViewById(R.id.next_garbage_upload_imag5);
        upload_imag1_num = (TextView) findViewById(R.id.upload_imag1_num);
        upload_imag5_num = (TextView) findViewById(R.id.upload_imag5_num);
        imag_show1 = (ImageView) findViewById(R.id.garbage_imag_show1);
        imag_show2 = (ImageView) findViewById(R.id.garbage_imag_show2);
        imag_show3 = (ImageView) findViewById(R.id.garbage_imag_show3);
        imag_show4 = (ImageView) findViewById(R.id.garbage_imag_show4);
        imag_show5 = (ImageView) findViewById(R.id.garbage_imag_show5);
        confirm_next_forsure = (Button) findViewById(R.id.confirm_next_forsure);
        back_bt = (ImageView) findViewById(R.id.back_button_ingarbagesecond);

    }
}
