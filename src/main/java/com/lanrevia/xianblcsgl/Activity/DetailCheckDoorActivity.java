/*
 * Loads one record by id from the server, shows its text fields, photo groups and video link, and
 * lets a reviewer pass or reject it. onCreate reads the "state" and "mtpbId" extras, then init
 * binds views and derives audit_state, SetOnclik wires the listeners, and getDoorInfo sends an
 * OkHttp GET. Its body is posted to handlerDetail on the main thread, which fills the views,
 * splits image URLs into the photos lists and ends in updateShowExample, which closes the loading
 * dialog. A pass or reject click builds a GET URL for doAudit, whose outcome goes through handler
 * to DialogShow or DialogShowRelogin.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailCheckDoorActivity extends AppCompatActivity {
    private ImageView img_back;
    private TextView show_safe_book;
    private TextView detail_check_doorname, detail_check_location, detail_check_people, detail_check_phone, detail_check_door_size, detail_check_input_material;
    private Button pass_bt, unpass_bt;
    private EditText unpass_remark;
    private String unpassremark;
    /**
     * mtpbId comes from the launching intent and goes into every request URL. audit_state is set
     * only for the two pending states in init and is sent with pass or reject. apply_people_name
     * is filled from the loaded record and handed on by the show_safe_book click.
     */
    private String mtpbId, state, audit_state, apply_people_name;
    private RelativeLayout approval_button;
    private ImageView imag_show1, imag_show2, imag_show3, imag_show4,
            imag_show5, imag_show6, imag_show7, imag_show8, imag_show9, imag_show10;

    private ImageView videoView;
    /**
     * photosN holds the URLs for the Nth image field of the record, matching imag_showN. addPhotos
     * appends to it while parsing, and the click listeners hand the whole list on.
     */
    private ArrayList<String> photos1 = new ArrayList<>();
    private ArrayList<String> photos2 = new ArrayList<>();
    private ArrayList<String> photos3 = new ArrayList<>();
    private ArrayList<String> photos4 = new ArrayList<>();
    private ArrayList<String> photos5 = new ArrayList<>();
    private ArrayList<String> photos6 = new ArrayList<>();
    private ArrayList<String> photos7 = new ArrayList<>();
    private ArrayList<String> photos8 = new ArrayList<>();
    private ArrayList<String> photos9 = new ArrayList<>();
    private ArrayList<String> photos10 = new ArrayList<>();
    /**
     * Created in getDoorInfo and closed on every load outcome: by updateShowExample on success,
     * and by the failure, 401, non-success and JSON-error branches.
     */
    private LoadingDialog ld;
    /**
     * An empty string means no video, and the video click then does nothing.
     */
    private String VIDEOPATH = "";
    /**
     * Only photo groups 1, 3, 4 and 10 have a count label; the other groups show a thumbnail only.
     */
    private TextView feedback, detail_img_num1, detail_img_num3, detail_img_num4, detail_img_num10;
    /**
     * Progress icons that handlerDetail updates from the record's mtpbAuditStates value.
     */
    private ImageView process_img3_indoor, process_img4_indoor, process_img5_indoor, red_X_between_3_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because every findViewById there looks inside it.
        setContentView(R.layout.activity_detail_check_door);
        Intent intent = getIntent();
        // state must be present, because init calls state.equals on it without a null check.
        state = intent.getStringExtra("state");
        mtpbId = intent.getStringExtra("mtpbId");
        // init runs before SetOnclik because the listeners are attached to the views that init
        // binds.
        init();
        SetOnclik();
        // The load starts only after the views and listeners exist, since its handler writes into
        // those views.
        getDoorInfo();
    }

    public void init() {
        img_back = (findViewById(R.id.img_back));

        process_img3_indoor = findViewById(R.id.process_img3_indoor);
        process_img4_indoor = findViewById(R.id.process_img4_indoor);
        process_img5_indoor = findViewById(R.id.process_img5_indoor);
        red_X_between_3_5 = findViewById(R.id.red_X_between_3_5);

        feedback = findViewById(R.id.feedback);
        show_safe_book = findViewById(R.id.detail_check_show_safe_book);
        detail_check_doorname = findViewById(R.id.detail_check_doorname);
        detail_check_location = findViewById(R.id.detail_check_location);
        detail_check_people = findViewById(R.id.detail_check_people);
        detail_check_phone = findViewById(R.id.detail_check_phone);
        detail_check_door_size = findViewById(R.id.detail_check_door_size);
        detail_check_input_material = findViewById(R.id.detail_check_input_material);

        pass_bt = findViewById(R.id.pass_bt);
        unpass_bt = findViewById(R.id.unpass_bt);
        unpass_remark = findViewById(R.id.unpass_remark);
        approval_button = findViewById(R.id.Approval_button);

        imag_show1 = findViewById(R.id.detail_check_imag_show1);
        imag_show2 = findViewById(R.id.detail_check_imag_show2);
        imag_show3 = findViewById(R.id.detail_check_imag_show3);
        imag_show4 = findViewById(R.id.detail_check_imag_show4);
        imag_show5 = findViewById(R.id.detail_check_imag_show5);
        imag_show6 = findViewById(R.id.detail_check_imag_show6);
        imag_show7 = findViewById(R.id.detail_check_imag_show7);
        imag_show8 = findViewById(R.id.detail_check_imag_show8);
        imag_show9 = findViewById(R.id.detail_check_imag_show9);
        imag_show10 = findViewById(R.id.detail_check_imag_show10);

        detail_img_num1 = findViewById(R.id.detail_img_num1);
        detail_img_num3 = findViewById(R.id.detail_img_num3);
        detail_img_num4 = findViewById(R.id.detail_img_num4);
        detail_img_num10 = findViewById(R.id.detail_img_num10);
        videoView = findViewById(R.id.videoView);
        // "只显示" (display only) and any unknown state hide the pass/reject bar. Only "待初审" and
        // "待复审" (pending first and second review) show it.
        if (state.equals("只显示")) {
            approval_button.setVisibility(View.GONE);
        } else if (state.equals("待初审") || state.equals("待复审")) {
            approval_button.setVisibility(View.VISIBLE);
        } else {
            approval_button.setVisibility(View.GONE);
        }
        // The first review sends audit_state "1" and the second review sends "3". In every other
        // state the bar is hidden, so pass and reject can't be clicked and audit_state stays
        // unset.
        if (state.equals("待初审")) {
            this.audit_state = "1";
        } else if (state.equals("待复审")) {
            this.audit_state = "3";
        }
    }

   //操作审核
    void doAudit(String url) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .method("GET", null)
                .build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误：" + e.getMessage());
                // onFailure runs on an OkHttp worker thread, so the toast is shown on the UI
                // thread and this thread returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DetailCheckDoorActivity.this,
                                "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**
                 * 如果使用response.body().toString()只能得到一些乱码，
                 * 只有通过response.body().string()方式，才能得到具体的值。
                 */
                Message message = new Message();
                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // 401 is tested before isSuccessful, so an expired login gets its own message code
                // instead of the generic failure.
                if (response.code() == 401) {
                    message.what = 2;
                    message.obj = "error";
                    handler.sendMessage(message);
                } else if (response.isSuccessful()) {
                    message.what = 1;//发送成功
                    // string() reads the whole body here on the worker thread, because it performs
                    // I/O. It can be read only once, so its text is passed on as the message
                    // object.
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        handler.sendMessage(message);
                    }
                } else {
                    message.what = 0;//发送失败
                    message.obj = "错误";
                    handler.sendMessage(message);
                }

            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the raw reply body. Success is decided by the JSON "code" field, not
            // by the HTTP status.
            if (msg.what == 1) {

                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    String message = jsonObject.optString("message");
                    String data = jsonObject.optString("data");
                    String code = jsonObject.optString("code");
                    // optString turns a numeric 200 into "200", so both a number and a string code
                    // of 200 count as success.
                    if (code.equals("200")) {
                        // isfail 0 makes the dialog's confirm button return RESULT_OK and close
                        // the screen.
                        DialogShow("审核操作已经保存成功！", 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "操作失败！", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that isn't valid JSON uses isfail 1, so confirming the dialog
                    // enables the buttons again.
                    DialogShow("操作失败，请重新操作！", 1);
                }

            } else if (msg.what == 2) {
                // Expired login: the buttons are enabled again with their normal colour so the
                // reviewer can retry after logging in.
                DialogShowRelogin();
                unpass_bt.setEnabled(true);
                pass_bt.setEnabled(true);

                pass_bt.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                unpass_bt.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            } else {
                // what 0 (a non-401 HTTP failure): the buttons are restored and an error dialog is
                // shown.
                unpass_bt.setEnabled(true);
                pass_bt.setEnabled(true);

                pass_bt.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                unpass_bt.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                DialogShow("操作失败，请重新操作！", 1);
            }

        }
    };

    /**
     * Shows a one-button notice. isfail 0 ends the screen with RESULT_OK and the original intent.
     * Any other value enables both buttons again and restores the primary colour that the click
     * handlers had turned gray.
     */
    private void DialogShow(String msg, final int isfail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//创建对话框构造器
        builder.setTitle("提示");
        builder.setMessage(msg);
        //设置确定按钮
        builder.setPositiveButton( " 确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isfail == 0) {
                    Intent intent = getIntent();
                    // The launching intent is returned unchanged; the caller only gets the OK
                    // result code.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    unpass_bt.setEnabled(true);
                    pass_bt.setEnabled(true);

                    pass_bt.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    unpass_bt.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

   //获取门牌信息
    void getDoorInfo() {
        ld = new LoadingDialog(this);
        // closeSuccessAnim skips the success animation, so the later ld.close() just dismisses the
        // dialog.
        ld.setLoadingText("正在加载中").closeSuccessAnim().show();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/Mtpb/getById?mtpbId=" + mtpbId)
                .method("GET", null)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误：" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ld.close();
                        Toast.makeText(DetailCheckDoorActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**
                 * 如果使用response.body().toString()只能得到一些乱码，
                 * 只有通过response.body().string()方式，才能得到具体的值。
                 */
                Message message = new Message();
                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // On a 401, the loading dialog is closed and the re-login dialog shown on the UI
                // thread.
                if (response.code() == 401) {
                    //登录过期处理
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ld.close();
                            DialogShowRelogin();
                        }
                    });

                } else if (response.isSuccessful()) {
                    message.what = 1;//发送成功
                    // The body is read on the worker thread. The loading dialog stays open until
                    // handlerDetail finishes and updateShowExample closes it.
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        handlerDetail.sendMessage(message);
                    }
                } else {
                    // For other non-success codes the loading dialog is closed and a toast shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ld.close();
                            Toast.makeText(DetailCheckDoorActivity.this,
                                    "请求失败，请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }

    //展示审核信息
    @SuppressLint("HandlerLeak")
    private Handler handlerDetail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Log.e("laizhe", "q");
                JSONObject jsonObject1 = new JSONObject((String) msg.obj);
                // The record lives under "data". A missing or non-object "data" throws and is
                // handled by the catch below.
                JSONObject jsonObject = jsonObject1.getJSONObject("data");
                if (jsonObject != null) {
                    String mtpbName, mtpbShopAddress, mtpbContactPeople, mtpbContactNumber,
                            mtpbPlaqueMaterial, mtpbSize, mtpbAuditStates, mtpbAuditStatesFailureReasion;
                    // getString returns the text "null" for a JSON null, and that text is shown as
                    // is for these fields.
                    mtpbName = jsonObject.getString("mtpbName");
                    mtpbShopAddress = jsonObject.getString("mtpbShopAddress");
                    mtpbContactPeople = jsonObject.getString("mtpbContactPeople");
                    mtpbContactNumber = jsonObject.getString("mtpbContactNumber");
                    mtpbPlaqueMaterial = jsonObject.getString("mtpbPlaqueMaterial");
                    mtpbSize = jsonObject.getString("mtpbSize");
                    mtpbAuditStates = jsonObject.getString("mtpbAuditStates");
                    mtpbAuditStatesFailureReasion = jsonObject.getString("mtpbAuditStatesFailureReasion");


                    // Only "2", "3", "4" and "5" change the progress icons. For example, "4"
                    // colours the first-check icon and the dot and shows the red X, while "5"
                    // colours all three step icons without the X. Any other value keeps the
                    // layout's defaults.
                    switch (mtpbAuditStates) {
                        case "2":
                            red_X_between_3_5.setVisibility(View.VISIBLE);
                            break;
                        case "3":
                            process_img3_indoor.setImageResource(R.drawable.ic_first_check_has_color);
                            process_img4_indoor.setImageResource(R.drawable.ic_dian);
                            break;
                        case "4":
                            process_img3_indoor.setImageResource(R.drawable.ic_first_check_has_color);
                            red_X_between_3_5.setVisibility(View.VISIBLE);
                            process_img4_indoor.setImageResource(R.drawable.ic_dian);
                            break;
                        case "5":
                            process_img4_indoor.setImageResource(R.drawable.ic_dian);
                            process_img3_indoor.setImageResource(R.drawable.ic_first_check_has_color);
                            process_img5_indoor.setImageResource(R.drawable.ic_second_check_has_color);
                            break;
                        default:
                            break;
                    }
                    // Saved for the show_safe_book click. Before this line runs, that click passes
                    // no name.
                    apply_people_name = mtpbContactPeople;

                    // Only states "2" and "4" reveal the feedback line with the stored failure
                    // reason.
                    if (mtpbAuditStates.equals("2") || mtpbAuditStates.equals("4")) {//未通过的

                        feedback.setText("不通过理由：" + mtpbAuditStatesFailureReasion);
                        feedback.setVisibility(View.VISIBLE);
                    }

                    // Each image field feeds the list with the same number as its ImageView:
                    // commission file 1 through real image 10. The order of these calls doesn't
                    // matter, because each writes to its own list.
                    String mtpb_commision_file = jsonObject.getString("mtpbCommisionFile");
                    dealPhotos(mtpb_commision_file, 1);
                    String mtpb_effect_img = jsonObject.getString("mtpbEffectImg");
                    dealPhotos(mtpb_effect_img, 2);
                    String mtpb_shop_business_license = jsonObject.getString("mtpbShopBusinessLicense");
                    dealPhotos(mtpb_shop_business_license, 3);
                    String mtpb_house_rental_contract = jsonObject.getString("mtpbHouseRentalContract");
                    dealPhotos(mtpb_house_rental_contract, 4);
                    String mtpb_shop_hygienic_license = jsonObject.getString("mtpbShopHygienicLicense");
                    dealPhotos(mtpb_shop_hygienic_license, 5);
                    String mtpb_left_neighbor_size = jsonObject.getString("mtpbLeftNeighborSize");
                    dealPhotos(mtpb_left_neighbor_size, 6);
                    String mtpb_right_neighbor_size = jsonObject.getString("mtpbRightNeighborSize");
                    dealPhotos(mtpb_right_neighbor_size, 7);
                    String mtpb_construction_commitment = jsonObject.getString("mtpbConstructionCommitment");
                    dealPhotos(mtpb_construction_commitment, 8);
                    String mtpb_left_neighbor_effect_img = jsonObject.getString("mtpbLeftNeighborEffectImg");
                    dealPhotos(mtpb_left_neighbor_effect_img, 9);
                    String mtpb_real_img = jsonObject.getString("mtpbRealImg");
                    dealPhotos(mtpb_real_img, 10);
                    // The video URL is read from the mtpbRightNeighborEffectImg field, not from an
                    // image group.
                    VIDEOPATH = jsonObject.getString("mtpbRightNeighborEffectImg");
                    // getString gives the literal text "null" for a JSON null. It is mapped to ""
                    // so the video click does nothing.
                    if (VIDEOPATH.equals("null") || VIDEOPATH == null) {
                        VIDEOPATH = "";
                    }
                    detail_check_doorname.setText(mtpbName);
                    detail_check_door_size.setText(mtpbSize);
                    detail_check_location.setText(mtpbShopAddress);

                    detail_check_people.setText(mtpbContactPeople);
                    detail_check_phone.setText(mtpbContactNumber);
                    detail_check_input_material.setText(mtpbPlaqueMaterial);

                    // Called last so that every list is complete before thumbnails and counts are
                    // drawn. It also closes the loading dialog.
                    updateShowExample();
                }
            } catch (JSONException e) {
                // A parse error closes the loading dialog here, because updateShowExample is never
                // reached.
                ld.close();
                Toast.makeText(DetailCheckDoorActivity.this, "请求失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Splits a ";"-separated URL string into list number index. Java null and the text "null" add
     * nothing. For example, "a.jpg;b.jpg" adds two entries, "a.jpg" adds one, and "a.jpg;b.jpg;"
     * also adds two, because split drops trailing empty strings.
     */
    private void dealPhotos(String paths, int index) {
        if (paths != null && !paths.equals("null")) {
            if (paths.indexOf(";") == -1) {
                addPhotos(paths, index);
            } else {
                String[] arr = paths.split(";");
                for (int i = 0; i < arr.length; i++) {
                    addPhotos(arr[i], index);
                }
            }
        }
    }

    /**
     * Maps a group number from 1 to 10 onto its list. Numbers outside that range are ignored.
     */
    private void addPhotos(String path, int index) {
        switch (index) {
            case 1:
                photos1.add(path);
                break;
            case 2:
                photos2.add(path);
                break;
            case 3:
                photos3.add(path);
                break;
            case 4:
                photos4.add(path);
                break;
            case 5:
                photos5.add(path);
                break;
            case 6:
                photos6.add(path);
                break;
            case 7:
                photos7.add(path);
                break;
            case 8:
                photos8.add(path);
                break;
            case 9:
                photos9.add(path);
                break;
            case 10:
                photos10.add(path);
                break;

            default:
                break;
        }
    }

    /**
     * For each non-empty group, loads only the first URL into its thumbnail with Glide, and writes
     * the "共N张" (N in total) labels for groups 1, 3, 4 and 10. For example, two URLs in photos3
     * show "共2张", and an empty photos1 shows "共0张" while its image keeps the layout default.
     */
    private void updateShowExample() {
        if (!photos1.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos1.get(0)).into(imag_show1);
        }
        detail_img_num1.setText("共" + photos1.size() + "张");
        if (!photos2.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos2.get(0)).into(imag_show2);
        }
        if (!photos3.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos3.get(0)).into(imag_show3);
        }
        detail_img_num3.setText("共" + photos3.size() + "张");
        if (!photos4.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos4.get(0)).into(imag_show4);
        }
        detail_img_num4.setText("共" + photos4.size() + "张");
        if (!photos5.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos5.get(0)).into(imag_show5);
        }
        if (!photos6.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos6.get(0)).into(imag_show6);
        }
        if (!photos7.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos7.get(0)).into(imag_show7);
        }
        if (!photos8.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos8.get(0)).into(imag_show8);
        }
        if (!photos9.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos9.get(0)).into(imag_show9);
        }
        if (!photos10.isEmpty()) {
            Glide.with(this.getLayoutInflater().getContext()).load(photos10.get(0)).into(imag_show10);
        }
        detail_img_num10.setText("共" + photos10.size() + "张");
        // Closing the loading dialog here marks the end of a successful load.
        ld.close();
    }

    //获取网络视频第一帧
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); } // release() throws IOException since API 29
        }
        return bitmap;
    }

    /**
     * Attaches every click action. Each thumbnail opens ImageLookActivity with its whole list and
     * selectType 1, and only when that list has entries, so empty slots ignore taps.
     */
    private void SetOnclik() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imag_show1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos1.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos1);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });

        imag_show2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos2.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos2);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });

        imag_show3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos3.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos3);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });

        imag_show4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos4.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos4);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });
        imag_show5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos5.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos5);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });
        imag_show6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos6.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos6);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });
        imag_show7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos7.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos7);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });
        imag_show8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos8.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos8);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });
        imag_show9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos9.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos9);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });
        imag_show10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!photos10.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos10);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!VIDEOPATH.equals("")) {
                    // The video screen gets the URL and isDelect 0.
                    Intent intent = new Intent(getApplicationContext(), VidoDisplayActivity.class);
                    intent.putExtra("VideoPath", VIDEOPATH);
                    intent.putExtra("isDelect", 0);
                    startActivity(intent);
                }
            }
        });

        pass_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are disabled before the request so a second tap can't send another
                // audit. Only the failure branches in handler or the isfail dialog enable them
                // again.
                pass_bt.setEnabled(false);
                unpass_bt.setEnabled(false);
                //设置灰色
                pass_bt.setBackgroundColor(getResources().getColor(R.color.gray));
                // For example, with mtpbId 12, audit_state "1" and user id 7, the URL ends in
                // "/Mtpb/acceptTrial?mtpb_id=12&audit_state=1&user_id=7".
                String url = ServerUrl.URL + "/Mtpb/acceptTrial?mtpb_id=" + mtpbId + "&audit_state=" + audit_state
                        + "&user_id=" + MainActivity.userInfo.getUserId();
                doAudit(url);

            }
        });
        unpass_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpassremark = unpass_remark.getText().toString();
                // A rejection must carry a reason. With an empty box the request isn't sent and
                // the buttons stay usable.
                if (unpassremark.isEmpty()) {
                    Toast.makeText(DetailCheckDoorActivity.this, "不通过意见不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    unpass_bt.setEnabled(false);
                    pass_bt.setEnabled(false);
                    unpass_bt.setBackgroundColor(getResources().getColor(R.color.gray));

                    // Uri.encode escapes the free-text reason so spaces, "&" or Chinese characters
                    // can't break the query. For example, "size wrong" is sent as "size%20wrong".
                    String url = ServerUrl.URL + "/Mtpb/failTrialReason?mtpb_id=" + mtpbId + "&reason=" + Uri.encode(unpassremark) + "&audit_state=" + audit_state
                            + "&user_id=" + MainActivity.userInfo.getUserId();
                    doAudit(url);
                }

            }
        });
        show_safe_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailCheckDoorActivity.this, DoorPalaqueActivity.class);
                // Passes the contact name taken from the loaded record; it is null if the record
                // hasn't loaded yet.
                intent.putExtra("apply_people_name", apply_people_name);

                startActivity(intent);
            }
        });
    }

    /**
     * Shown when the token is rejected (HTTP 401). It can't be cancelled by back or by tapping
     * outside, so the user must choose. "重新登录" (log in again) opens LoginSelectActivity on top of
     * this screen without finishing it, and "取消" (cancel) only closes the dialog.
     */
    private void DialogShowRelogin() {
        //定义builder
        //这里this指的是上下文或Activity的实例

        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示") // 弹窗的标题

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
                                Intent intent = new Intent(DetailCheckDoorActivity.this, LoginSelectActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setCancelable(false);
        customizeDialog.show();

    }

}
