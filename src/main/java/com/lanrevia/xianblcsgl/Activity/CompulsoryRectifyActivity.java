/*
 * Collects a rectification text and a photo for the store whose id arrives in the "storeid" extra,
 * then posts them as a multipart form to the server's /rectification/correctUpdate endpoint. The
 * flag field counts attached photos. Gallery and camera results raise it, the image viewer's
 * result resets it to the size of the list it returns, and the send button refuses to post while
 * it is zero. Upload callbacks arrive on an OkHttp thread. A successful response is passed to
 * handlerUpload, which shows the server's message and finishes with RESULT_OK; a 401 instead shows
 * a re-login dialog. The fields responseStr and ld are shared between the click handler, the
 * callbacks and the handler.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.Adapter.BrokeAdapter;
import com.lanrevia.xianblcsgl.Broke;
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
import java.util.HashMap;
import java.util.List;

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

//Android强制整改界面
public class CompulsoryRectifyActivity extends AppCompatActivity {
    private ImageView backbutton;
    private Button buttonsend;
    /**
     * Number of attached photos: 0 makes the send button ask for a picture, and 1 makes
     * add_picture refuse another.
     */
    private int flag=0;
    private ImageView pict0;
    private TextView numtotal1;
    private SimpleAdapter simpleAdapter;
    private ArrayList<HashMap<String, Object>> imageItem;

    private ImageView add_picture;
    private String filepath;   //上传图片路径
    private String img_name;  //上传图片名称
    private String rectify_content; //整改内容
    private EditText rectifycontent;
    private LoadingDialog ld;
    /**
     * Raw response body, written by onResponse on the OkHttp thread and read afterwards by
     * handlerUpload.
     */
    private String responseStr;

    private BrokeAdapter brokeAdapter;
    private List<Broke> mBroke = new ArrayList<Broke>();
    private String storePid;//店铺id
    /**
     * Paths of attached images, handed to ImageLookActivity, which returns the list that is left
     * after viewing.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    /**
     * Request code that routes the image viewer's result to its own case in onActivityResult.
     */
    private static final int REQUEST_CODE_DELETE_IMG = 102;
    @SuppressLint("HandlerLeak")
    private Handler handlerUpload = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                String message = jsonObject.optString("message");
                Toast.makeText(CompulsoryRectifyActivity.this, message, Toast.LENGTH_LONG).show();
                Intent data = getIntent();
                setResult(RESULT_OK, data);
                finish();
            } catch (JSONException e) {
                Toast.makeText(CompulsoryRectifyActivity.this,"请求失败！请重新上传！",Toast.LENGTH_LONG).show();
                ld.close();
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compulsory_rectify);
        Intent intent = getIntent();
        // The store id is sent later as the business_id form field.
        storePid = intent.getStringExtra("storeid");
        pict0 = (ImageView) findViewById(R.id.pict0);//初始化显示图片的组件
        brokeAdapter = new BrokeAdapter(getLayoutInflater(), mBroke);
        backbutton = (ImageView) findViewById(R.id.back_button_inrectify); //初始化返回按钮
        buttonsend = (Button) findViewById(R.id.sendrectify_button);     //初始化保存按钮
        numtotal1 = (TextView) findViewById(R.id.num_total_inrectify);
        rectifycontent = (EditText) findViewById(R.id.rectify_content);
        add_picture = (ImageView) findViewById(R.id.add_picture1);
        backbutton.setOnClickListener(new View.OnClickListener() {  //返回按钮监听程序，退出活动界面
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonsend.setOnClickListener(new View.OnClickListener() { //保存按钮监听程序，向后台发送相关信息
            @Override
            public void onClick(View v) {
                // The text check runs first, so with both the text and the photo missing only the
                // empty-content toast appears.
                if(TextUtils.isEmpty(rectifycontent.getText().toString())){
                    Toast.makeText(CompulsoryRectifyActivity.this,"整改内容不能为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(flag==0) {  //若没有添加图片
                    Toast.makeText(CompulsoryRectifyActivity.this, "请添加图片！", Toast.LENGTH_SHORT).show();
                }else{  //上传上数据
                    rectify_content = rectifycontent.getText().toString();
                    // A new loading dialog is made for each send; the failure and 401 paths close
                    // it.
                    ld = new LoadingDialog(CompulsoryRectifyActivity.this);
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
                // The viewer opens only when something is attached; its result comes back under
                // REQUEST_CODE_DELETE_IMG.
                if(!photos.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos",photos);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_IMG);
                }
            }
        });
        // The starting counter matches the empty field; TextChanedLintener updates it as the user
        // types.
        numtotal1.setText("0/300");
        rectifycontent.addTextChangedListener(new TextChanedLintener());//增加文字统计总数
        add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_picture();
            }
        });
    }
    /**
     * 增加图片
     */

    void add_picture() {
        // With one photo already attached the chooser is not shown. Otherwise item index 0
        // (gallery) uses request code 0 and index 1 (camera) uses request code 1, matching the
        // cases in onActivityResult.
        if(flag==1){
            Toast.makeText(this,"已经有一张图片了！",Toast.LENGTH_SHORT).show();
        }
        else {
            final CharSequence[] items = { "相册", "拍照" };
            AlertDialog alertDialog = new AlertDialog.Builder(this).
                    setTitle("选择图片").
                    setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (which == 1) {
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                startActivityForResult(intent, 1);
                            }
                            else {
                                Intent intent1 = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent1, 0);
                            }
                        }
                    }).
                    create();
            alertDialog.show();
        }
    }

    @Override
    //用于startAcivityForResult接受返回值定制的动作
     protected void onActivityResult(int requestCode, int resultcode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultcode, data);
        // Cancelled or failed results are ignored, so flag and photos keep their values.
        if (resultcode == RESULT_OK) {
            switch (requestCode) {
                case 0: { //图库取图片并显示
                    // The gallery returns a content Uri, and the DATA column of the media store
                    // row gives its file path. For example, ".../DCIM/a.jpg" yields img_name
                    // "a.jpg", the text after the last slash.
                    Uri uri = data.getData();
                    String[] columns = {MediaStore.Images.ImageColumns.DATA};
                    Cursor cursor = managedQuery(uri, columns, null, null, null);
                    int columns_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    filepath = cursor.getString(columns_index);
                    img_name = filepath.substring(filepath.lastIndexOf("/") + 1);
                    photos.add(filepath);
                    // The preview and the too-many warning depend on the new count passed to
                    // showPicture.
                    flag = flag + 1;
                    showPicture(filepath, flag);
                    break;
                }
                case 1: {  //拍照并显示图片
                    // flag counts the shot only when storage is mounted and the picture is saved.
                    String sdcardstate = Environment.getExternalStorageState();
                    FileOutputStream fileOut = null;
                    if (sdcardstate.equals(Environment.MEDIA_MOUNTED)) {
                        flag = flag + 1;
                        // The camera's "data" extra bitmap is written to the fixed name photo.jpg
                        // in the external storage root, so each shot replaces the previous file.
                        img_name = "photo.jpg";
                        Bundle extras = data.getExtras();
                        Bitmap bitmap = (Bitmap) extras.get("data");
                        File file = new File(Environment.getExternalStorageDirectory() .getAbsolutePath() + "/");
                        file.mkdirs();
                        filepath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/" + img_name;
                        photos.add(filepath);
                        try {
                            fileOut = new FileOutputStream(filepath);
                            // The JPEG is written at quality 100; the stream is flushed and closed
                            // in finally even if opening fails.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        finally {
                            try {
                                if (fileOut != null) {
                                    fileOut.flush();
                                    fileOut.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // This uses the same rule as showPicture: the first photo is displayed,
                        // and later ones only raise a toast.
                        if(flag==1){
                            pict0.setImageBitmap(bitmap);
                            pict0.setVisibility(View.VISIBLE);
                        }
                        if(flag>1){
                            Toast.makeText(this,"只能添加一张图",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // When external storage is not mounted, nothing is attached and flag is
                        // unchanged.
                        System.out.println(" ------------- sd card is not avaiable ---------------");
                    }
                    break;
                }
                // The viewer returns the remaining paths. Because flag becomes their count,
                // deleting the only photo sets it to 0, hides the preview and blocks sending
                // again.
                case REQUEST_CODE_DELETE_IMG: {
                    if (data != null) {
                        photos.clear();
                        photos = data.getStringArrayListExtra("photos");
                        flag = photos.size();
                        if(flag == 0){
                            pict0.setVisibility(View.GONE);
                        }

                    }
                    break;
                }
            }
        }
    }

    /**
     * The whole file is decoded, but it is shown only when it is the first photo. For a count
     * above 1 just a toast appears and the preview keeps its image.
     */
    private void showPicture(String img_uri, int flag) {
        Bitmap bitmap = BitmapFactory.decodeFile(img_uri);
        if(flag==1){
            pict0.setVisibility(View.VISIBLE);
            pict0.setImageBitmap(bitmap);
        }
        if(flag>1){
            Toast.makeText(this,"只能添加一张图",Toast.LENGTH_SHORT).show();
        }
    }
    //统计输入字数
    class TextChanedLintener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int number= rectifycontent.getText().length();
            numtotal1.setText(number+ "/300");
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    /**
     * 更新数据Post请求到服务器
     */
    public void dopost() {
        // The text is read again and one timestamp in the form yyyy-MM-dd HH:mm:ss is taken. That
        // same value fills both the date and state_change_time fields.
        rectify_content = rectifycontent.getText().toString();
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Date1 = df.format(date);
        Log.e("date", Date1);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The state field is always sent as "-1". The imgs part uploads the file at the path
        // UtilTool.compressImage returns for filepath, under the name img_name, which is set by
        // the last gallery or camera result.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("law_enforcer_id", MainActivity.userInfo.getUserId())
                .addFormDataPart("business_id", storePid)
                .addFormDataPart("date", Date1)
                .addFormDataPart("text_description", rectify_content)
                .addFormDataPart("state",   "-1")
                .addFormDataPart("state_change_time", Date1)
                .addFormDataPart("imgs",img_name,
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(UtilTool.compressImage(filepath))))
                .build();
        // The Authorization header is the user's token head directly followed by the token, both
        // read from MainActivity.userInfo.
        Request request = new Request.Builder()
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .url(ServerUrl.URL+"/rectification/correctUpdate")
                .method("POST", body)
                .build();
        Call call = client.newCall(request);
        // enqueue sends the request asynchronously, so dopost returns immediately and results
        // arrive in the callbacks below.
        call.enqueue(new Callback() {
            // call.enqueue(okhttp3.Callback callback)方法中，创建了一个callback对象，它是okhttp的一个回调接口
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误：" + e.getMessage());
                // Callbacks run on an OkHttp worker thread, so the Toast and the dialog are
                // handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CompulsoryRectifyActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                        ld.close();
                    }
                });
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // The body can be read only once, so it is stored before the status code is
                // examined.
                responseStr = response.body().string();
                // 401 means the login has expired: the loading dialog is closed and a re-login
                // dialog is shown on the UI thread.
                if(response.code() == 401)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ld.close();
                            DialogShow();
                        }
                    });
                }
                else {
                    // On a success the stored body goes to handlerUpload. Any other non-401 status
                    // only closes the loading dialog, with no message to the user.
                    if (response.isSuccessful()) {
                        msg.what = 1;
                        msg.obj = responseStr;
                        if (msg.obj != null) {
                            handlerUpload.sendMessage(msg);
                        }
                    } else {
                        ld.close();
                    }
                }
            }
        });
    }
    /**
     * 身份已过期，重新登陆的对话框
     */
    private void DialogShow()
    {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // 设置取消按钮
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    // 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CompulsoryRectifyActivity.this,LoginSelectActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();
    }
}
