/*
 * Runs the second step of a door-plaque application: it collects plaque design images, real-scene
 * images, one real-scene video, the plaque size and the material, then uploads them with the first
 * step's data as one multipart request. The shared static ApplyDoorPalaqueActivity.mtpb carries
 * data between the steps; onCreate reads its effect images, confirmation writes this screen's
 * values into it, and doPost reads every image list back out of it. Each picker or viewer is
 * launched with a request code, and onActivityResult routes its result by that code and by
 * clickPos, which must still hold the group that was tapped. Server replies come back on an OkHttp
 * thread and are handed to the UI thread through handler or runOnUiThread.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.lanrevia.xianblcsgl.Mtpb;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.UtilTool;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

//第二部分申请界面
public class NextApplyDoorPalaqueActivity extends AppCompatActivity {

    /**
     * Request codes for the activities started from here; onActivityResult compares them to route
     * each result, so every launcher in this screen needs a distinct value.
     */
    private final static int REQUEST_CODE_SELECT_IMG = 110;

    private final static int REQUEST_CODE_CAMERA_IMG = 111;

    private final static int REQUEST_CODE_DELETE_IMG = 112;

    private final static int REQUEST_CODE_SELECT_VIDEO = 113;

    private final static int REQUEST_CODE_CAMERA_VIDEO = 114;

    private final static int REQUEST_CODE_DELETE_VIDEO = 115;

    /**
     * Used for the success screen; when it returns RESULT_OK this screen also returns RESULT_OK
     * and finishes.
     */
    private final static int REQUEST_CODE_APPLY = 120;

    /**
     * Index 2 is the camera permission checked before taking a photo; the whole array is requested
     * when that check fails.
     */
    private static String[] PERMISSIONS_STORAGE = { //存储权限
            Manifest.permission.READ_EXTERNAL_STORAGE,  //读权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,  //写权限
            Manifest.permission.CAMERA  //相机
    };

    /**
     * Indexed by clickPos, so group 1 (effect image) and group 2 (design image) allow 1 image each
     * and group 3 (real-scene images) allows 4; slot 0 matches the default clickPos of 0, for
     * which SurplusSize returns 0.
     */
    private static int MAXSIZE[] = {0, 1, 1, 4, 1}; //各上传图片最多个数

    private ImageView back_bt; //返回按钮

    private TextView input_door_size; //门头牌匾尺寸输入框
    private EditText input_material; //牌匾材质输入框
    private TextView upload_imag10_num; //多图上传张数显示
    private EditText next_remark; //备注输入框

    private Button upload_imag9; //牌匾设计图上传框
    private Button upload_imag10; //实景图片上传框
    private Button upload_imag11; //实景视频上传框

    private Button show_example8; //示例图8
    private Button show_example9; //示例图9
    private Button show_example10; //示例图10

    private ImageView imag_show8;
    private ImageView imag_show9;
    private ImageView imag_show10;

    /**
     * Group 1 starts as the effect-image list from the first step's mtpb (see onCreate); groups 2
     * and 3 start empty and are filled only on this screen.
     */
    private ArrayList<String> photos1 = new ArrayList<>();  //上传图片列表1
    private ArrayList<String> photos2 = new ArrayList<>();  //上传图片列表2
    private ArrayList<String> photos3 = new ArrayList<>();  //上传图片列表3

    private Button confirm_next_forsure; //信息确认按钮

    private String PhotoTime; //照片拍摄时间
    /**
     * An empty string means no video is chosen; the upload button, the preview tap and the confirm
     * check all test for "" rather than null.
     */
    private String VIDEOPATH= ""; //视频文件存储路径

    /**
     * Read again in onActivityResult, SurplusSize, addCamera, selectorPhoto, deletePhoto and
     * updateShowExample, so it must not change between starting a picker and receiving its result.
     */
    private int clickPos; //用于标记当前操作哪一组图片，1~3

    private ImageView videoView; //拍摄视频预览图

    /**
     * Receives the outcome of doPost on the main thread so the dialogs, toasts and button can be
     * touched safely.
     */
    @SuppressLint("HandlerLeak")
    //网络请求回传数据
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the response body of a successful HTTP call. Any other value (2, sent
            // for a 401 response) means the login has expired.
            if(msg.what == 1){
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject((String)msg.obj);
                    // getString returns the value as text, so a code stored as the number 200 or
                    // as the string "200" both take the success branch.
                    if(jsonObject.getString("code").equals("200")){
                        ld.close();
                        Toast.makeText(NextApplyDoorPalaqueActivity.this, "申请成功！", Toast.LENGTH_SHORT).show();
                        // Replacing mtpb with a fresh object drops the first step's entries, so a
                        // later application starts empty; the success screen's RESULT_OK then
                        // finishes this screen through REQUEST_CODE_APPLY.
                        ApplyDoorPalaqueActivity.mtpb = new Mtpb();
                        Intent intent = new Intent(NextApplyDoorPalaqueActivity.this,SubmitteSuccessActivity.class);
                        startActivityForResult(intent,REQUEST_CODE_APPLY);
                    }else{
                        ld.close();
                        Toast.makeText(NextApplyDoorPalaqueActivity.this, "申请失败！", Toast.LENGTH_SHORT).show();
                        // On each failure path the loading dialog is closed and the confirm button
                        // is re-enabled and recolored, undoing what the confirm dialog set before
                        // doPost.
                        confirm_next_forsure.setEnabled(true);
                        confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                }catch(JSONException ex){
                    Log.d("ParseNewsJsonError:", ""+ex);
                    ld.close();
                    confirm_next_forsure.setEnabled(true);
                    confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            else {
                // Reached with what == 2 after a 401; this screen is not finished here, so the
                // entered data stays in place behind the login prompt.
                ld.close();
                DialogShowRelogin();
                confirm_next_forsure.setEnabled(true);
                confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    };

    private LoadingDialog ld;

    /**
     * Posts the oversized-video toast; onActivityResult sends it an empty Message when the chosen
     * file exceeds the 40 MB limit.
     */
    @SuppressLint("HandlerLeak")
    private Handler Msghandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(NextApplyDoorPalaqueActivity.this, "选择的视频文件过大！请不要超过40MB！", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_next_apply_door_palaque);

        initView();

        if (Build.VERSION.SDK_INT >= 23) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // Group 1 takes the first step's effect images, and the thumbnail shows the first of them;
        // an empty list keeps the layout's default image.
        photos1 = ApplyDoorPalaqueActivity.mtpb.getMtpb_effect_img();
        if(photos1.size() != 0){
            Glide.with(getLayoutInflater().getContext()).load(photos1.get(0)).into(imag_show8);
        }

        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogShowLeave();
            }
        });

        // The size is filled only through InputDoorSizeActivity with request code 1, whose result
        // onActivityResult formats as length*width*thickness.
        input_door_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NextApplyDoorPalaqueActivity.this,InputDoorSizeActivity.class);
                startActivityForResult(intent,1);
            }
        });

        confirm_next_forsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {

                // Checks run in order and only the first missing item is reported: design image,
                // real-scene image, video, size, then material.
                if(photos2.size() == 0){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "请上传门头牌匾设计图！", Toast.LENGTH_SHORT).show();
                }
                else if(photos3.size() == 0){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "请上传门头牌匾实景图！", Toast.LENGTH_SHORT).show();
                }else if(VIDEOPATH.equals("")){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "请上传门头牌匾实景视频！", Toast.LENGTH_SHORT).show();
                }else if(input_door_size.getText().toString() == null || "".equals(input_door_size.getText().toString())){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "请输入牌匾尺寸！", Toast.LENGTH_SHORT).show();
                }else if(input_material.getText().toString() == null || "".equals(input_material.getText().toString())){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "请输入牌匾材质！", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The design images are stored with setMtpb_left_neighbor_effect_img, and
                    // doPost reads them back with the matching getter under the part name
                    // mtpbsheji.
                    ApplyDoorPalaqueActivity.mtpb.setMtpb_left_neighbor_effect_img(photos2); //上传牌匾设计图
                    ApplyDoorPalaqueActivity.mtpb.setMtpb_real_img(photos3); //上传实景图片
                    // The video path is stored in mtpb as well, but doPost attaches the file from
                    // VIDEOPATH directly.
                    ApplyDoorPalaqueActivity.mtpb.setMtpb_right_neighbor_effect_img(VIDEOPATH); //上传实景视频
                    ApplyDoorPalaqueActivity.mtpb.setMtpb_size(input_door_size.getText().toString());
                    ApplyDoorPalaqueActivity.mtpb.setMtpb_plaque_material(input_material.getText().toString());
                    DialogShow();
                }
            }
        });

        show_example8.setOnClickListener(new View.OnClickListener() { //查看示例
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No","2");
                startActivity(intent);
            }
        });
        
        show_example9.setOnClickListener(new View.OnClickListener() { //查看示例
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No","9");
                startActivity(intent);
            }
        });

        show_example10.setOnClickListener(new View.OnClickListener() { //查看示例
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No","2");
                startActivity(intent);
            }
        });

        // clickPos is set before the emptiness check, so a tap on an empty preview still changes
        // the group that later results are routed to.
        imag_show8.setOnClickListener(new View.OnClickListener() { //查看照片
            @Override
            public void onClick(View v) {
                clickPos = 1;
                if(!photos1.isEmpty()){
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos1);
                    intent.putExtra("selectType", 1); //0是浏览模式、1是删除模式
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });

        imag_show9.setOnClickListener(new View.OnClickListener() { //查看照片
            @Override
            public void onClick(View v) {
                clickPos = 2;
                if(!photos2.isEmpty()){
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos2);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });

        imag_show10.setOnClickListener(new View.OnClickListener() { //查看照片
            @Override
            public void onClick(View v) {
                clickPos = 3;
                if(!photos3.isEmpty()){
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos3);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });

        // VidoDisplayActivity is started with REQUEST_CODE_DELETE_VIDEO; any non-null result it
        // returns clears VIDEOPATH and restores the placeholder background.
        videoView.setOnClickListener(new View.OnClickListener() { //播放视频
            @Override
            public void onClick(View v) {
                if(!VIDEOPATH.equals("")){
                    Intent intent = new Intent(getApplicationContext(), VidoDisplayActivity.class);
                    intent.putExtra("VideoPath",VIDEOPATH);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_VIDEO);
                }
                else {
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "请上传门头牌匾实景视频视频！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // clickPos is set first because SurplusSize and the later result handling both read it;
        // with group 2 already holding its 1 image, 1 - 1 = 0 and only the limit toast is shown.
        upload_imag9.setOnClickListener(new View.OnClickListener() { //上传设计图
            @Override
            public void onClick(View v) {
                clickPos = 2;
                if(SurplusSize() == 0){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "您最多可以选择"+ MAXSIZE[clickPos] +"张相片！", Toast.LENGTH_LONG).show();
                }
                else
                    add_picture();
            }
        });

        upload_imag10.setOnClickListener(new View.OnClickListener() { //上传多图
            @Override
            public void onClick(View v) {
                clickPos = 3;
                if(SurplusSize() == 0){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "您最多可以选择"+ MAXSIZE[clickPos] +"张相片！", Toast.LENGTH_LONG).show();
                }
                else
                    add_picture();
            }
        });

        // Only one video is kept, so a second one can be chosen only after the current one is
        // removed through the preview.
        upload_imag11.setOnClickListener(new View.OnClickListener() { //上传视频
            @Override
            public void onClick(View v) {
                if(!VIDEOPATH.equals("")){
                    Toast.makeText(NextApplyDoorPalaqueActivity.this, "您最多可以选择1张相片！", Toast.LENGTH_LONG).show();
                }else{
                    add_video();
                }
            }
        });

    }

    @Override
    public void onBackPressed() { //监听返回按钮
        DialogShowLeave();
    }

    private void DialogShowLeave()
    {
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("退出此界面，您填写的信息将会被清除！")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //结束当前Activity
                finish();
            }
        }).setCancelable(false)
                .show();
    }

    //提交确认对话框
    private void DialogShow()
    {
        // Confirmation is the only route to doPost; the positive button disables the confirm
        // button and creates ld before the request, because every response path closes ld.
        AlertDialog.Builder builder = new AlertDialog.Builder(NextApplyDoorPalaqueActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("本人（单位）已知晓上述规定!"+"\n"+"申请人："+ApplyDoorPalaqueActivity.mtpb.getMtpb_contact_people());
        builder.setPositiveButton(" 确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirm_next_forsure.setEnabled(false);
                confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.gray));
                ld = new LoadingDialog(NextApplyDoorPalaqueActivity.this);
                ld.setLoadingText("正在上传中").closeSuccessAnim().show();
                doPost();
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
     * Returns how many more images the current group can take: MAXSIZE[clickPos] minus that
     * group's list size. For example, with clickPos 3 and two real-scene images the result is 4 -
     * 2 = 2; with clickPos 0 no case matches and 0 - 0 = 0.
     */
    private int SurplusSize(){
        int size = 0;
        int maxSize = MAXSIZE[clickPos];
        switch (clickPos){
            case 1:
                size = photos1.size();
                break;
            case 2:
                size = photos2.size();
                break;
            case 3:
                size = photos3.size();
                break;
        }
        return maxSize - size;
    }

    //拍摄照片对话框
    void add_picture()
    {
        //用CharSequence好像显示的是列表一行的样式，string就是原有的对话框样式
        CharSequence[] items = {"相册", "拍照"};
        // Item 1 opens the camera and item 0 opens the album picker; both finish in
        // onActivityResult, which uses clickPos to choose the list.
        new AlertDialog.Builder(NextApplyDoorPalaqueActivity.this).setTitle("选择方式")
                .setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (item == 1)
                        {
                            // Only the camera permission is tested; when it is missing, all three
                            // permissions are requested with code 3 and the camera is not opened
                            // on this tap.
                            if(verifyPermissions(NextApplyDoorPalaqueActivity.this, PERMISSIONS_STORAGE[2]) == 0){
                                ActivityCompat.requestPermissions(NextApplyDoorPalaqueActivity.this,PERMISSIONS_STORAGE,3);
                            }else{
                                toCamera();
                            }
                        } else
                        {
                            toPicture();
                        }
                    }
                }).create().show();
    }

    //拍摄视频对话框
    void add_video()
    {
        //用CharSequence好像显示的是列表一行的样式，string就是原有的对话框样式
        CharSequence[] items = {"拍摄", "相机"};
        // Item 0 records through RecordVideoActivity, whose result carries a "VideoPath" extra;
        // item 1 picks a file from the media store and resolves its path in onActivityResult.
        new AlertDialog.Builder(NextApplyDoorPalaqueActivity.this).setTitle("选择方式")
                .setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (item == 1)
                        {
                            choiceVideo();
                        }
                        else{
                            Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA_VIDEO);
                        }
                    }
                }).create().show();
    }

    /**
     * The timestamp is kept in PhotoTime because addCamera later rebuilds the same file name from
     * it, for example mtpb1700000000000.jpg in the external storage root; a second capture before
     * the first result would overwrite it.
     */
    private void toCamera() { //相机
        long timeStamp = System.currentTimeMillis();
        PhotoTime = String.valueOf(timeStamp);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg")));
        startActivityForResult(intent, REQUEST_CODE_CAMERA_IMG);
        Log.d("tttttttttttt", "跳转相机成功");
    }

    /**
     * Recomputes the remaining count so the picker can never return more than the group allows;
     * with one of four real-scene images taken, setMaxSelectCount receives 3.
     */
    private void toPicture(){ //相册

        int surplusSize = SurplusSize();
        if(surplusSize == 0){
            Toast.makeText(NextApplyDoorPalaqueActivity.this, "您最多可以"+ MAXSIZE[clickPos] +"张选择图片", Toast.LENGTH_SHORT);
        }else{
            ImageSelector.builder()
                    .useCamera(true) // 设置是否使用拍照
                    .setSingle(false)  //设置是单选还是多选
                    .setMaxSelectCount(surplusSize) // 图片的最大选择数量，小于等于0时，不限数量。
                    .start(NextApplyDoorPalaqueActivity.this, REQUEST_CODE_SELECT_IMG); // 打开相册
        }
    }

    //初始化控件
    private void initView(){
        // Binds every view field; onCreate calls this before attaching listeners, which would
        // otherwise be set on null views.
        back_bt = (ImageView) findViewById(R.id.back_button_innextapplyindoorpalaque);

        input_door_size = (TextView) findViewById(R.id.input_door_size); //输入牌匾尺寸
        input_material = (EditText) findViewById(R.id.input_material); //输入牌匾材质
        next_remark = (EditText) findViewById(R.id.next_remark); //输入备注

        confirm_next_forsure = (Button) findViewById(R.id.confirm_next_forsure); //信息确认按钮
        show_example8 = (Button) findViewById(R.id.show_example8); //效果图示例
        show_example9 = (Button) findViewById(R.id.show_example9); //门头牌匾设计图示例
        show_example10 = (Button) findViewById(R.id.show_example10); //门头牌匾实景图示例

        upload_imag9 = (Button) findViewById(R.id.nextupload_imag2); //牌匾设计图
        upload_imag10 = (Button) findViewById(R.id.nextupload_imag3); //实景图片上传
        upload_imag11 = (Button) findViewById(R.id.nextupload_imag4); //实景视频上传

        imag_show8 = (ImageView) findViewById(R.id.nextimag_show1); //效果图
        imag_show9 = (ImageView) findViewById(R.id.nextimag_show2); //门头牌匾设计图
        imag_show10 = (ImageView) findViewById(R.id.nextimag_show3); //门头牌匾实景图

        videoView = (ImageView) findViewById(R.id.videoView); //预览图

        upload_imag10_num = (TextView) findViewById(R.id.upload_imag10_num);
    }

    /**
     * Handles only RESULT_OK results, so a cancelled picker, camera or viewer leaves the lists and
     * VIDEOPATH unchanged.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN) //用于取消USES_SDK为16的提示
    //回传数据
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) { //Activity.RESULT_OK

            if(requestCode == 1){ //尺寸输入回传
                String length = data.getStringExtra("length");
                String width = data.getStringExtra("width");
                String thickness = data.getStringExtra("thickness");
                // Joins the three extras with "*", so length 300, width 80 and thickness 5 show as
                // 300*80*5, the string later sent as mtpbSize.
                input_door_size.setText(length+"*"+width+"*"+thickness);
            }else if (requestCode == REQUEST_CODE_SELECT_IMG) {
                if (data != null) {    //选择完成后返回的图片数据
                    selectorPhoto(data);
                    updateShowExample();
                }
            }else if(requestCode == REQUEST_CODE_CAMERA_IMG){ //从相机回传
                addCamera();
                updateShowExample();
            }else if (requestCode == REQUEST_CODE_DELETE_IMG){
                if (data != null) { //从照片浏览删除回传
                    deletePhoto(data);
                    updateShowExample();
                }
            }else if (requestCode == REQUEST_CODE_SELECT_VIDEO) {
                if (data != null) {
                    // The picked content Uri is turned into a file path by querying its MediaStore
                    // DATA column; that path is what the size check, thumbnail and upload use.
                    Uri selectedVideo = data.getData();
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedVideo,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String temp_path = cursor.getString(columnIndex);
                    cursor.close();

                    // fileLen stays 0 if the stream cannot be opened, in which case the file
                    // passes the size check.
                    int fileLen = 0;
                    File dF = new File(temp_path);
                    try {
                        FileInputStream fis = new FileInputStream(dF);
                        fileLen = fis.available();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 41943040 is 40 × 1024 × 1024 bytes, matching the 40 MB limit in the toast;
                    // an oversized file leaves VIDEOPATH as it was.
                    if(fileLen > 41943040){
                        Message message = new Message();
                        Msghandler.sendMessage(message);
                    }else {
                        VIDEOPATH = temp_path;
                        // View.setBackground exists from API 16, hence the version check before
                        // showing the first frame as the preview.
                        if (Build.VERSION.SDK_INT >= 16) {
                            videoView.setBackground(new BitmapDrawable(getVideoThumb(VIDEOPATH)));
                        }
                    }
                }
            }
            else if(requestCode == REQUEST_CODE_DELETE_VIDEO){
                if (data != null) { //视频回传
                    // Clearing the path lets the upload button accept a new video;
                    // Context.getDrawable(int) needs API 21, so older devices keep the old
                    // thumbnail.
                    VIDEOPATH = "";
                    if(Build.VERSION.SDK_INT >= 21)
                        videoView.setBackground(getDrawable(R.drawable.example2));
                }
            }else if(requestCode == REQUEST_CODE_CAMERA_VIDEO){ //从录像回传
                if (data != null) {
                    // RecordVideoActivity returns the recorded file's path, which becomes
                    // VIDEOPATH without the 40 MB size check used for picked files.
                    VIDEOPATH = data.getStringExtra("VideoPath");
                    if(Build.VERSION.SDK_INT >= 16) {
                        videoView.setBackground(new BitmapDrawable(getVideoThumb(VIDEOPATH)));
                    }
                }
            }else if(requestCode == REQUEST_CODE_APPLY){
                // Passes the success on to whichever screen started this one, then closes this
                // step.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Rebuilds the path that toCamera gave the camera from PhotoTime and adds it to the group
     * chosen by clickPos; it assumes the camera wrote the file there.
     */
    private void addCamera(){
        File tempFile = new File(Environment.getExternalStorageDirectory(), "mtpb" + PhotoTime + ".jpg");
        switch (clickPos){
            case 1:
                photos1.add(tempFile.getPath());
                break;
            case 2:
                photos2.add(tempFile.getPath());
                break;
            case 3:
                photos3.add(tempFile.getPath());
        }
    }
    /**
     * The viewer returns the full remaining list, so the group's list is replaced rather than
     * edited; for group 1 the new list is also written back to mtpb.
     */
    private void deletePhoto(Intent data){
        switch (clickPos){
            case 1:
                photos1 = data.getStringArrayListExtra("photos");
                ApplyDoorPalaqueActivity.mtpb.setMtpb_effect_img(photos1); //doPost() sends the effect images from here
                break;
            case 2:
                photos2 = data.getStringArrayListExtra("photos");
                break;
            case 3:
                photos3 = data.getStringArrayListExtra("photos");
        }
    }
    /**
     * Appends the picker's selected paths to the current group; the count cannot exceed MAXSIZE
     * because toPicture passed the remaining room as the picker's limit.
     */
    private void selectorPhoto(Intent data){
        switch (clickPos){
            case 1:
                photos1.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 2:
                photos2.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
                break;
            case 3:
                photos3.addAll(data.getStringArrayListExtra(ImageSelector.SELECT_RESULT));
        }
    }

    /**
     * Refreshes only the preview of the group in clickPos, showing its first image or the layout's
     * example image when the group is empty.
     */
    private void updateShowExample(){
        switch (clickPos){
            case 1:
                if(!photos1.isEmpty()){
                    Glide.with(getLayoutInflater().getContext()).load(photos1.get(0)).into(imag_show8);
                }else{
                    imag_show8.setImageResource(R.drawable.example8);
                }
                break;
            case 2:
                if(!photos2.isEmpty()){
                    Glide.with(getLayoutInflater().getContext()).load(photos2.get(0)).into(imag_show9);
                }else {
                    imag_show9.setImageResource(R.drawable.example9);
                }
                break;
            case 3:
                if(!photos3.isEmpty()){
                    Glide.with(getLayoutInflater().getContext()).load(photos3.get(0)).into(imag_show10);
                }else{
                    imag_show10.setImageResource(R.drawable.example10);
                }
                // Only group 3 holds several images, so only it shows a count, such as 共3张 for
                // three images.
                upload_imag10_num.setText("共"+photos3.size()+"张");
                break;
        }
    }

    //检测是否授予权限
    public int verifyPermissions(Activity activity, String permission){
        // Wraps checkSelfPermission as an int so callers can compare against 0; add_picture uses
        // it for the camera permission.
        int Permission = ActivityCompat.checkSelfPermission(activity, permission); //Permission 就是验证当前app是否取得相关权限
        if (Permission == PackageManager.PERMISSION_GRANTED){
            Log.d("t","已经同意权限");
            return 1; //0 无权限，1 有权限
        }
        else{
            Log.d("t","没有同意权限");
            return 0; //0 无权限，1 有权限
        }
    }

    /**
     * The result comes back as a media-store Uri under REQUEST_CODE_SELECT_VIDEO and is resolved
     * to a file path in onActivityResult.
     */
    private void choiceVideo() { //从相册选择视频
        Intent intent = new Intent( "android.intent.action.PICK",MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,REQUEST_CODE_SELECT_VIDEO);
    }

    /**
     * Reads a frame from the video file at path through MediaMetadataRetriever; it is used only as
     * the preview background.
     */
    public static Bitmap getVideoThumb(String path){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        return media.getFrameAtTime();
    }

    /**
     * Builds one multipart form holding the user's id and type, the first step's text fields, this
     * screen's size, material and remarks, every image list kept in mtpb, and the video. Each
     * image is passed through UtilTool.compressImage and the returned path is attached, while the
     * original path is used as the part's file name. The request carries the token as tokenHead
     * followed by token and is enqueued, so this method returns before the server answers.
     */
    private void doPost(){
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder = builder.setType(MultipartBody.FORM)
                .addFormDataPart("userId", MainActivity.userInfo.getUserId())
                .addFormDataPart("userType", MainActivity.userInfo.getUserType())
                .addFormDataPart("mtpbName", ApplyDoorPalaqueActivity.mtpb.getMtpb_name())
                .addFormDataPart("mtpbShopAddress", ApplyDoorPalaqueActivity.mtpb.getMtpb_shop_address())
                .addFormDataPart("mtpbContactPeople", ApplyDoorPalaqueActivity.mtpb.getMtpb_contact_people())
                .addFormDataPart("mtpbContactNumber", ApplyDoorPalaqueActivity.mtpb.getMtpb_contact_number())
                .addFormDataPart("mtpbSize", input_door_size.getText().toString())
                .addFormDataPart("mtpb_plaque_material", input_material.getText().toString())
                .addFormDataPart("mtpb_remarks", next_remark.getText().toString());
        // Every image group follows the same pattern: one part per path, all under the same field
        // name, so the server receives repeated fields such as several mtpbsjt parts.
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_commision_file().size();++i){ //委托书图片
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_commision_file();
            builder = builder.addFormDataPart("jbrsfzm", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_effect_img().size();++i){ //效果图片
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_effect_img();
            builder = builder.addFormDataPart("mtpbxgt", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_shop_business_license().size();++i){ //工商执照
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_shop_business_license();
            builder = builder.addFormDataPart("slxkzm", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_house_rental_contract().size();++i){ //房屋租赁合同
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_house_rental_contract();
            builder = builder.addFormDataPart("fwzpht", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_shop_hygienic_license().size();++i){ //卫生证
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_shop_hygienic_license();
            builder = builder.addFormDataPart("wsxkz", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_left_neighbor_size().size();++i){
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_left_neighbor_size();
            builder = builder.addFormDataPart("sbzcz", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_right_neighbor_size().size();++i){
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_right_neighbor_size();
            builder = builder.addFormDataPart("smsq", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_construction_commitment().size();++i){ //施工安全承诺书
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_construction_commitment();
            builder = builder.addFormDataPart("wyszzm", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_left_neighbor_effect_img().size();++i){ //牌匾设计图
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_left_neighbor_effect_img();
            builder = builder.addFormDataPart("mtpbsheji", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        for(int i=0;i<ApplyDoorPalaqueActivity.mtpb.getMtpb_real_img().size();++i){ //实景图片
            ArrayList<String> temp = ApplyDoorPalaqueActivity.mtpb.getMtpb_real_img();
            builder = builder.addFormDataPart("mtpbsjt", temp.get(i), RequestBody.create(MediaType.parse("application/octet-stream"),
                    new File(UtilTool.compressImage(temp.get(i)))));
        }
        // The video is attached as is, without compression, under the part name video.
        builder = builder.addFormDataPart("video", VIDEOPATH, RequestBody.create(MediaType.parse("application/octet-stream"),
                new File(VIDEOPATH)));
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/Mtpb/insertMtpb")
                .method("POST", body)
                .addHeader("Content-Type", "multipart/form-data; boundary=--------------------------197438260472431335318736")
                .build();
        Call call = client.newCall(request);
        // Callbacks run on an OkHttp worker thread. UI updates are posted through handler or
        // runOnUiThread for that reason.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("NetworkError", ""+e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ld.close();
                        Toast.makeText(NextApplyDoorPalaqueActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                        confirm_next_forsure.setEnabled(true);
                        confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 401 is checked before isSuccessful so an expired login goes to handler with
                // what 2 and shows the re-login prompt; other non-2xx codes report a plain failure
                // on the UI thread.
                Message message = new Message();
                Log.d("返回码1:", ""+response.isSuccessful());
                if(response.code() == 401){
                    message.what = 2;
                    message.obj = "error";
                    handler.sendMessage(message);
                }else if(response.isSuccessful()){
                    message.what = 1;
                    // The body can be read only once, so it is read here and the text is passed to
                    // handler for JSON parsing on the main thread.
                    message.obj = response.body().string();
                    if(message.obj != null)
                        handler.sendMessage(message);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ld.close();
                            Toast.makeText(NextApplyDoorPalaqueActivity.this, "申请失败！", Toast.LENGTH_SHORT).show();
                            confirm_next_forsure.setEnabled(true);
                            confirm_next_forsure.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }
                    });
                }
            }
        });
    }

    /**
     * Offers to open LoginSelectActivity after a 401; the dialog is not cancelable, so the user
     * must choose one of the two buttons.
     */
    private void DialogShowRelogin()
    {
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转登录界面
                Intent intent = new Intent(NextApplyDoorPalaqueActivity.this, LoginSelectActivity.class);
                startActivity(intent);
            }
        }).setCancelable(false)
                .show();
    }
}
