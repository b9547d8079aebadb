/*
 * Lets the user write a self-rectification text, attach one image from the gallery or camera, and
 * upload both to the server as a multipart POST. add_picture starts the picker, and
 * onActivityResult records the image in filepath, img_name and photos, counting attached images in
 * flag. The send button checks that there is text and that flag is non-zero, then calls dopost,
 * whose OkHttp callback hands each outcome back either through handlerUpload (success, 401) or
 * through uploadFailed. On success the activity sets RESULT_OK and finishes, so the caller can
 * refresh.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.lanrevia.xianblcsgl.Util.UtilTool;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSelfRectifyActivity extends AppCompatActivity {

    private ImageView pict0;
    private ImageView backbutton;
    private Button buttonsend;
    /**
     * Raw response body. It is written on the OkHttp thread in onResponse and read on the main
     * thread by handlerUpload.
     */
    private String str;
    private String rectify_content;
    private EditText selfrectifycontent;
    private LoadingDialog ld;
    private TextView numtotal1;
    private String correctiveid;
    /**
     * Path of the most recently added image; dopost uploads the file that UtilTool.compressImage
     * returns for this path.
     */
    private String filepath;
    /**
     * Number of attached images: 0 blocks sending, 1 or more blocks adding another. It is reset to
     * photos.size() when ImageLookActivity returns.
     */
    private int flag=0;
    /**
     * File name sent with the imgs part. For a gallery pick it is the text after the last slash,
     * e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; for a camera shot it is always photo.jpg.
     */
    private String img_name;
    private static final int REQUEST_CODE_DELETE_IMG = 102;
    /**
     * Paths handed to ImageLookActivity and replaced by the list it returns.
     */
    private ArrayList<String> photos=new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handlerUpload=new Handler(){
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                try {
                    // Parses the str field, not msg.obj. A body that is not valid JSON lands in
                    // the catch, which gives the send button back so the user can retry.
                    JSONObject jsonObject = new JSONObject(str);
                    String message=jsonObject.optString("message");
                    Toast.makeText(UploadSelfRectifyActivity.this,message,Toast.LENGTH_LONG).show();
                    //设置返回值，用来告诉上一界面数据处理成功
                    Intent intent=getIntent();
                    UploadSelfRectifyActivity.this.setResult(Activity.RESULT_OK,intent);
                    ld.close();
                    UploadSelfRectifyActivity.this.finish();
                }catch (JSONException e){
                    Toast.makeText(UploadSelfRectifyActivity.this,"请求失败！请重新上传！",Toast.LENGTH_LONG).show();
                    buttonsend.setEnabled(true);
                    buttonsend.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    ld.close();
                    e.printStackTrace();
                }
            }
            else if (msg.what==2){
                ld.close();
                buttonsend.setEnabled(true);
                buttonsend.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                DialogShowRelogin();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_self_rectify);
        Intent intent=getIntent();
        // Sent by dopost as the coercive_corrective_id form field.
        correctiveid=intent.getStringExtra("corrective_id");
        pict0=findViewById(R.id.pict0);
        backbutton=findViewById(R.id.back_button_in_uploadselfrectify);
        buttonsend=findViewById(R.id.sendselfrectify_button);
        numtotal1=findViewById(R.id.num_total_inselfrectify);
        selfrectifycontent=findViewById(R.id.selfrectify_content);
        ImageView Add_picture=findViewById(R.id.add_pictureinselfrectify);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read here only for the empty check; dopost reads the field again itself.
                rectify_content=selfrectifycontent.getText().toString();
                if (TextUtils.isEmpty(rectify_content)) {
                    Toast.makeText(UploadSelfRectifyActivity.this,"整改内容不能为空！",Toast.LENGTH_SHORT).show();
                }
                else if (flag==0){
                    Toast.makeText(UploadSelfRectifyActivity.this,"请添加图片！",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Disabled while the request is in flight so one tap sends one upload. It is
                    // turned back on for the failure outcomes.
                    buttonsend.setEnabled(false);
                    buttonsend.setBackgroundColor(getResources().getColor(R.color.gray));
                    // A new dialog is created for each send; handlerUpload or uploadFailed closes
                    // it when the request ends.
                    ld=new LoadingDialog(UploadSelfRectifyActivity.this);
                    ld.setLoadingText("正在上传中")
                            .closeSuccessAnim()
                            .show();
                    dopost();
                }
            }
        });
        pict0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only when a path is recorded; its answer comes back under
                // REQUEST_CODE_DELETE_IMG.
                if(!photos.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        // The counter starts at zero; TextChanedLintener updates it on each edit.
        numtotal1.setText("0/300");
        selfrectifycontent.addTextChangedListener(new TextChanedLintener());
        Add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_picture();
            }
        });
    }
    /**
     * Refuses when an image is already attached. Otherwise dialog item 1 starts the camera with
     * request code 1, and any other item opens the gallery with request code 0, both answered in
     * onActivityResult.
     */
    void add_picture(){
        if (flag>=1) Toast.makeText(this,"已经有一张图片了！",Toast.LENGTH_SHORT).show();
        else {
            CharSequence[] items = {"相册", "拍照"};
            new AlertDialog.Builder(this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 1) {
                        Intent it = new Intent("android.media.action.IMAGE_CAPTURE"); // 照相
                        startActivityForResult(it, 1);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 0);
                    }
                }
            }).create().show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declared outside the switch so that the finally block of the camera case can flush and
        // close it.
        FileOutputStream fileOutputStream = null;
        // Cancelled pickers fall through untouched, so flag and photos keep their values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //访问相册完成回调
                    Uri uri = data.getData();
                    //查询我们需要的数据
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the media provider for the DATA column, the file path of the picked
                    // image, and reads the first row.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    //获得用户选择的图片的索引值
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    //将光标移动到开头
                    filepath = cursor.getString(column_index);
                    //最后根据索引值获取图片路径
                    img_name=filepath.substring(filepath.lastIndexOf("/")+1);
                    photos.add(filepath);
                    // flag is incremented before it is passed on, so showPicture displays the
                    // image only when this pick made it 1.
                    flag++;
                    showPicture(filepath,flag);
                    break;
                case 1:
                    // Without mounted external storage the method returns before flag changes, so
                    // no image counts as attached.
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        System.out.println(" ------------- sd card is not avaiable ---------------");
                        return;
                    }
                    flag++;
                    String name = "photo.jpg";
                    img_name=name;
                    // With no output URI set, the camera returns a thumbnail bitmap in the "data"
                    // extra, and that bitmap is what gets saved.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
                    f.mkdirs();
                    // Every camera shot is written to the same file at the root of external
                    // storage, replacing the previous shot.
                    filepath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
                    photos.add(filepath);
                    try {
                        fileOutputStream = new FileOutputStream(filepath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }finally {
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The camera path shows the bitmap it already holds rather than decoding the
                    // saved file.
                    if (flag==1) {
                        pict0.setImageBitmap(bitmap);
                        pict0.setVisibility(View.VISIBLE);
                    }
                    if (flag>1){
                        Toast.makeText(this,"只能添加一张图",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The viewer may return a shorter list. flag follows its size, and the preview is
                // hidden when no image is left.
                case REQUEST_CODE_DELETE_IMG:
                    if (data != null) {
                        photos.clear();
                        photos = data.getStringArrayListExtra("photos");
                        flag=photos.size();
                        if (flag==0) pict0.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
    /**
     * The flag parameter shadows the field; a count of 1 shows the decoded file, and anything
     * higher only shows a toast.
     */
    private void showPicture(String img_uri,int flag) {
        Bitmap bitmap = BitmapFactory.decodeFile(img_uri);
        if (flag==1) {
            pict0.setVisibility(View.VISIBLE);
            pict0.setImageBitmap(bitmap);
        }
        if (flag>1){
            Toast.makeText(this,"只能添加一张图",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds and sends the upload asynchronously. The callbacks run off the main thread, and
     * success and 401 are handed to handlerUpload.
     */
    public void dopost(){
        rectify_content=selfrectifycontent.getText().toString();
        Date date = new Date();
        // upload_date is the device's local time in the form year-month-day hour:minute:second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Date1 = simpleDateFormat.format(date);
        Log.e("dasd",rectify_content);
        // A new client is built for each upload.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("multipart/form-data; boundary=--------------------------809035345340409708172065");
        // Four form parts: the corrective id, the date, the text, and the compressed image,
        // streamed as octet-stream under img_name.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("coercive_corrective_id", correctiveid)
                .addFormDataPart("upload_date", Date1)
                .addFormDataPart("text_description", rectify_content)
                .addFormDataPart("imgs",img_name,
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                new File(UtilTool.compressImage(filepath))))
                .build();
        // The header value is the token head and the token from MainActivity.userInfo joined
        // directly, with no separator added here.
        Request request = new Request.Builder()
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .url(ServerUrl.URL+"/rectification/selfCorrect")
                .method("POST", body)
                .addHeader("Content-Type", "multipart/form-data; boundary=--------------------------809035345340409708172065")
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why UI
        // work is sent to handlerUpload or runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误：" + e.getMessage());
                uploadFailed("连接服务器失败，请开启网络或稍后尝试！");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // The body is read once, before the status is checked, and kept in str for
                // handlerUpload.
                str
                        = response.body().string();
                // 401 is tested before isSuccessful; any other non-2xx status goes to uploadFailed
                // with a generic message.
                if (response.code()==401){
                    message.what=2;
                    message.obj="error";
                    handlerUpload.sendMessage(message);
                }
                else if (response.isSuccessful()) {
                    message.what = 1;
                    message.obj = str;
                    if (message.obj != null) {
                        handlerUpload.sendMessage(message);
                    }
                }else{
                    uploadFailed("连接服务器失败，请稍后尝试！");
                }
            }
        });
    }
    /**
     * Mirrors the text length in the counter; e.g. 45 characters shows "45/300". The 300 is only
     * displayed here, not enforced.
     */
    class TextChanedLintener implements TextWatcher {//监听内容变化
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the length from the EditText rather than from s; both hold the same text at
            // this point.
            int num1=selfrectifycontent.getText().length();
            numtotal1.setText(num1+"/300");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * Tells why the upload failed and gives the send button back. OkHttp calls this off the UI
     * thread, so the work is posted there.
     */
    private void uploadFailed(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UploadSelfRectifyActivity.this, text,Toast.LENGTH_LONG).show();
                buttonsend.setEnabled(true);
                buttonsend.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                ld.close();
            }
        });
    }
    /**
     * The dialog cannot be dismissed by tapping outside it. The positive button starts
     * LoginSelectActivity and leaves this activity on the back stack.
     */
    private void DialogShowRelogin(){//提示，需要重新登录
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
                        Intent intent = new Intent(UploadSelfRectifyActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
