/*
 * Shows one rectification record fetched from the server and lets the user comment on its
 * self-rectification entries or open an upload screen. onCreate reads the record id and operator
 * value from the Intent, builds the header and list in init, wires the buttons, then calls
 * getcorrectinfo. That request's body goes to handlerSetAdapter on the main thread, which fills
 * the header views and appends entries to list; a runnable posted afterwards copies list into
 * correctAdapter. A row tap reports its position through click, and the send button posts the
 * comment with sendComment, whose reply handlerComment shows as a Toast. A 401 from either request
 * opens the relogin dialog.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrevia.xianblcsgl.Adapter.CorrectAdapter;
import com.lanrevia.xianblcsgl.Correct;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RectifyActivity extends AppCompatActivity implements CorrectAdapter.Callback {
    private TextView correctdate,correctcontent,mananger,businessnameintop;
    private ImageView correctimg,back_button;
    private Button btn_sendCommment,upload_rectify;
    private LinearLayout layout_Commment;
    private EditText edit_Commment;
    /**
     * Record id from the Intent; sent as the query parameter of the detail request and passed on
     * to the upload screen.
     */
    private String coercive_corrective_id;
    /**
     * Entries parsed from detail responses, appended by handlerSetAdapter; it is emptied only in
     * onActivityResult before a reload, and CommentPosition indexes into it to find the
     * self-rectification id.
     */
    private List<Correct> list=new ArrayList<Correct>();
    /**
     * Backing list handed to CorrectAdapter in init; this class adds rows through
     * correctAdapter.add, not by editing it here.
     */
    private List<Correct> mData=new ArrayList<>();
    private CorrectAdapter correctAdapter;
    private View head;
    private ListView correctListview;
    /**
     * Row position set by click from the tapped view's tag; the send button uses it for both the
     * adapter row and the matching entry in list.
     */
    private int CommentPosition;
    private InputMethodManager imm;
    /**
     * imag holds the header image URL from the detail response and is passed to the picture screen
     * on tap; str keeps the raw body of the latest detail response.
     */
    private String imag,str;
    /**
     * operator comes from the Intent and only the value 1 lets the upload button appear; flag
     * becomes 1 after a 401 on the detail request so onResume fetches again.
     */
    private int operator,flag=0;
    private TextView show_content_inrectifycorrectlist;
    /**
     * Request code matched in onActivityResult to reload after an upload.
     */
    private static final int REQUEST_CODE_UPLOAD=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectify);

        coercive_corrective_id = getIntent().getStringExtra("coercive_corrective_id");

        //检验是否是企业用户和监管者
        operator= getIntent().getIntExtra("operator",0);

        // init must run after operator is read, since the adapter is built with it, and before the
        // listeners below, which use the views it looks up.
        init();
        upload_rectify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Started for a result so onActivityResult can reload the record once the
                    // upload screen returns RESULT_OK.
                    Intent intent=new Intent(getApplicationContext(),UploadSelfRectifyActivity.class);
                    intent.putExtra("corrective_id", coercive_corrective_id);
                    startActivityForResult(intent, REQUEST_CODE_UPLOAD);
            }
        });
        //点击查看整改图片
        correctimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),PictureDisplayActivity.class);
                intent.putExtra("No",imag);//将图片的url地址传递过去
                startActivity(intent);
            }
        });

        //点击按钮返回
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击发送按钮
        btn_sendCommment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is sent only when the box holds at least one character; an empty box
                // leaves the bar open.
                if (edit_Commment.getText().toString()!=null&&!"".equals(edit_Commment.getText().toString())){
                    // The adapter row is updated with the text before the server replies, then the
                    // text is posted with the self-rectification id at the same position in list;
                    // the bar is hidden, cleared and the keyboard closed afterwards.
                    correctAdapter.itemChange(CommentPosition,edit_Commment.getText().toString());
                    sendComment(list.get(CommentPosition).getSelfcorrecriveid(),edit_Commment.getText().toString());
                    layout_Commment.setVisibility(View.GONE);
                    edit_Commment.setText("");
                    imm.hideSoftInputFromWindow(edit_Commment.getWindowToken(), 0);

                }
            }
        });
        // First load; later loads come from onActivityResult and onResume.
        getcorrectinfo(coercive_corrective_id);

    }
    //获取整改详情方法
    private void getcorrectinfo(String correct_id){
        // Builds an authorized GET for one record; the Authorization value is the token head and
        // token joined with nothing between them.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .url(ServerUrl.URL+"/rectification/CorrectDetail?coercive_corrective_id="+correct_id)
                .method("GET", null)
                .build();
        Call call=client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误：" + e.getMessage());
                // OkHttp runs callbacks on a worker thread, so the Toast is shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RectifyActivity.this,"连接服务器失败，请开启网路或稍后尝试！",Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message=new Message();

                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // The body can be read only once in OkHttp, so it is kept in str for both the
                // handler and the log.
                str=response.body().string();

                // A 401 shows the expired-login dialog on the UI thread and sets the flag; list
                // is not filled on this path, so the runOnUiThread block below adds nothing.
                if (response.code()==401){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShowRelogin();
                        }
                    });
                    flag=1;

                }else if(response.isSuccessful() ){
                        // A successful body goes to handlerSetAdapter, whose handleMessage runs on
                        // the main thread where views may be changed.
                        message.what=1;
                        message.obj=str;
                        if (message.obj!=null){
                                handlerSetAdapter.sendMessage(message);
                        }

                }
                Log.e("test",str);
                // Posted to the main thread after the handler message, so the queue runs the
                // parsing first and list is already filled when it is copied into the adapter;
                // each call appends, so the adapter must be emptied before any reload.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("sss",String.valueOf(list.size()));
                        for (int i=0;i<list.size();i++)
                        {

                            correctAdapter.add(list.get(i));
                        }
                    }
                });
            }
        });
    }

    //发送整改评论
    void sendComment(String self_correcrive_id, String commentcontent){
        // The comment timestamp is the device's local time formatted as yyyy-MM-dd HH:mm:ss.
        Date date=new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Date1=simpleDateFormat.format(date);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType.parse("multipart/form-data; " +
                "boundary=--------------------------938972166419356492746355");
        // Form fields: the entry's self-rectification id, the logged-in user's id as discussant,
        // the timestamp and the comment text.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("self_correcrive_id",self_correcrive_id)
                .addFormDataPart("discussant_id",MainActivity.userInfo.getUserId())
                .addFormDataPart("discussant_date",Date1)
                .addFormDataPart("text_content",commentcontent)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .url(ServerUrl.URL+"/rectification/CorrectComment")
                .method("POST", body)
                .addHeader("Content-Type", "multipart/form-data; " +
                        "boundary=--------------------------938972166419356492746355")
                .build();
        Call call=client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误：" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RectifyActivity.this,"连接服务器失败，请开启网络或稍后尝试！",Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Message message=new Message();

                Log.e("test", "成功了吗？:" + response.isSuccessful());
                String str=response.body().string();
                // On 401 only the dialog appears; unlike getcorrectinfo, flag is not set here, so
                // onResume will not reload.
                if (response.code()==401){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShowRelogin();
                        }
                    });

                }else if(response.isSuccessful()){
                    // A successful reply body goes to handlerComment on the main thread to be
                    // shown.
                    message.what=1;
                    message.obj=str;

                    if (message.obj!=null){
                        handlerComment.sendMessage(message);
                    }

                }
                Log.e("test",str);
            }
        });
    }


    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler binds
     * to the main looper and can touch views. It parses the detail JSON: the data object fills the
     * header and its correct_comment array becomes entries in list. Any missing key makes
     * getString throw JSONException, which is caught at the end and stops the rest of the update.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                JSONObject jsonObject1 = new JSONObject((String)msg.obj);
                JSONObject jsonObject =jsonObject1.getJSONObject("data");
                if (jsonObject!= null) {
                    String business_name=jsonObject.getString("business_name");
                    jsonObject.getString("law_enforcer_id");
                    String enforcer=jsonObject.getString("enforcer");
                    String date=jsonObject.getString("date");
                    // getString turns a JSON null into the text "null", which is why the check
                    // below also compares against that string.
                    imag=jsonObject.getString("img");
                    String state=jsonObject.getString("state");
                    String text=jsonObject.getString("text");
                    jsonObject.getString("state_change_time");
                    // Glide loads only a real URL, with an animated placeholder while loading;
                    // otherwise the image view is left as it was.
                    if(imag!=null && !("null".equals(imag)) ) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.placeholder(R.drawable.progress_animation);
                        Glide.with(getApplicationContext())
                                .load(imag)
                                .apply(requestOptions)
                                .into(correctimg);
                    }
                    businessnameintop.setText(business_name);
                    mananger.setText(enforcer);
                    // Keeps only the part of the server timestamp before the first T, that is, the
                    // date.
                    correctdate.setText(date.substring(0,date.indexOf("T")));
                    correctcontent.setText(text);
                    // A first decision from state, where "0" or "-1" with operator 1 shows upload;
                    // the isUpload check after the loop sets the visibility again and that result
                    // is the one that stays.
                    if((state.equals("0") || state.equals("-1")) && operator==1){
                        upload_rectify.setVisibility(View.VISIBLE);
                    }else {
                        upload_rectify.setVisibility(View.GONE);
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("correct_comment");
                    // Each pass overwrites isUpload, so only the last entry's audit_result counts:
                    // results "1" then "0" end at 1, while "0" then "-1" end at 0.
                    int isUpload=1;
                    for(int i = 0; i< jsonArray.length(); i++){

                        String date2 = "";
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        // Turns the T-separated date into a space-separated one; if parsing fails
                        // date2 keeps the raw text, and if the key is missing it stays empty.
                        try {
                            date2= jsonObject2.getString("date");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date parse = simpleDateFormat.parse(date2);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            date2 =formatter.format(parse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every entry also carries the record's business_name as its last field.
                        list.add(new Correct(jsonObject2.getString("coercive_corrective_id"),
                                jsonObject2.getString("upload_date"),
                                jsonObject2.getString("text_description"),
                                jsonObject2.getString("img"),
                                jsonObject2.getString("img_num"),
                                jsonObject2.getString("audit_result"),
                                jsonObject2.getString("Discussant"),
                                jsonObject2.getString("self_correcrive_id"),
                                jsonObject2.getString("discussant_id"),
                                date2,
                                jsonObject2.getString("text_content"),
                                business_name
                                ));

                        if(jsonObject2.getString("audit_result").equals("-1")){
                            isUpload=0;
                        }else if(jsonObject2.getString("audit_result").equals("1")){
                            isUpload=0;
                        }else
                        {
                            isUpload=1;
                        }
                    }
                    // With no entries the empty-state text shows and isUpload is forced to 1, so a
                    // record with no submission can receive one when operator is 1.
                    if (list.size()==0){
                        show_content_inrectifycorrectlist.setVisibility(View.VISIBLE);
                        isUpload=1;
                    }else {
                        show_content_inrectifycorrectlist.setVisibility(View.GONE);
                    }

                    if(isUpload==1 && operator==1)
                        upload_rectify.setVisibility(View.VISIBLE);
                    else
                        upload_rectify.setVisibility(View.GONE);

                }
            } catch (JSONException e) {

            }
        }
    };
    /**
     * Shows the message field of the comment reply; optString gives an empty string when the field
     * is absent, and a body that is not JSON shows the retry Toast instead.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerComment=new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            try {
                JSONObject jsonObject = new JSONObject((String)msg.obj);
                String message=jsonObject.optString("message");
                Toast.makeText(RectifyActivity.this,message,Toast.LENGTH_LONG).show();

            } catch (JSONException e) {
                Toast.makeText(RectifyActivity.this,"请求失败！请重新上传！",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }
    };

    //已经过期
    private void DialogShowRelogin(){
        // Not cancelable, so the user must press a button; re-login opens the login screen without
        // finishing this one, so returning later runs onResume here.
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(RectifyActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();
    }
    private void init(){
        // The header is inflated without a parent so the ListView can host it; its views are found
        // through head, since they are not in the activity layout.
        head = LayoutInflater.from(RectifyActivity.this).inflate(R.layout.item_recitify_head,null);
        correctAdapter=new CorrectAdapter(getLayoutInflater(),mData,operator,this);
        correctdate=head.findViewById(R.id.correct_date);
        correctimg=head.findViewById(R.id.correctimgintop);
        correctcontent=head.findViewById(R.id.correctcontent);
        mananger=head.findViewById(R.id.mananger);
        businessnameintop=head.findViewById(R.id.businessnameintop);
        // The adapter is attached before the header is added, and both the list and the header are
        // ready before any request fills them.
        correctListview= (ListView) findViewById(R.id.correct_list);
        correctListview.setAdapter(correctAdapter);
        correctListview.addHeaderView(head);
        back_button=findViewById(R.id.back_button);
        upload_rectify=findViewById(R.id.upload_RectifyButton);
        layout_Commment=findViewById(R.id.layout_Commment);
        btn_sendCommment=findViewById(R.id.btn_send_comment);
        edit_Commment=findViewById(R.id.ed_comment);
        imm=(InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        show_content_inrectifycorrectlist=findViewById(R.id.show_content_inrectifycorrectlist);

    }

    //评论的位置信息
    @Override
    public void click(View v) {
        // The tapped view's tag must hold an Integer position, or the cast fails; the comment bar
        // is shown and the keyboard is requested for the input box.
        CommentPosition = (Integer)v.getTag();
        layout_Commment.setVisibility(View.VISIBLE);
        edit_Commment.requestFocus();
        imm.showSoftInput(edit_Commment,InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down while the keyboard is up and the touch misses the focused EditText, the
        // keyboard and comment bar are hidden and the event is consumed, so that tap reaches no
        // other view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isSoftShowing() && isShouldHideInput(v, ev)&&imm!=null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                layout_Commment.setVisibility(View.GONE);
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }
    // 获取软键盘的显示状态
    private boolean isSoftShowing() {
        //获取当前屏幕的大小
        int screenHeight = getWindow().getDecorView().getHeight();
        //创建一个Rect对象，用来存储矩形
        Rect rect = new Rect();
        //取到窗口的显示矩形，将值存到rect中
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        //rect.bottom就是除去底部导航栏显示区域的高度，两者相减大于0说明有显示区域
        return screenHeight - rect.bottom != 0;
    }
    //获取是否点到了EditText
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can lead to hiding; the touch counts as inside when its Y lies
        // strictly between the box's top and bottom in window coordinates, with X not checked.
        // Example: a box at top 1500 with height 120 keeps the keyboard for Y 1550 but not for Y
        // 1400. On a miss it also hides the comment bar itself.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY()>top&&event.getY()<bottom) {
                return false;
            } else {
                //隐藏评论框
                layout_Commment.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    //上传整改信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK from the upload screen reloads; list and the adapter are emptied first
        // because the handler and the runnable append rather than replace.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_UPLOAD:
                    //再次加载
                    list.clear();
                    correctAdapter.clear();
                    getcorrectinfo(coercive_corrective_id);
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // flag is set after a 401 on the detail request, so coming back from the login screen
        // fetches the record once more and resets it.
        if(flag==1){
            getcorrectinfo(coercive_corrective_id);
            flag=0;
        }
    }
}
