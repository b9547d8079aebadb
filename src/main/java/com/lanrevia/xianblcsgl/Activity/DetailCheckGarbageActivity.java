/*
 * Shows one waste-clearing application, fetched by the "wasteId" intent extra, and lets the user
 * act on it according to the "state" extra. onCreate binds the views and picks the action panel
 * from the state. getwastedInfo then sends an authorized GET, and handlerDetail parses its body on
 * the main thread to fill the text fields and the five photo lists that dealPhotos builds and
 * updateShowExample previews. Apart from push, each action button disables its panel's buttons and
 * calls doAudit with a GET URL. The reply reaches handler, whose dialog either returns RESULT_OK
 * with wasteId to the caller or re-enables the buttons; an HTTP 401 from either request leads to
 * DialogShowRelogin.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailCheckGarbageActivity extends AppCompatActivity {
    /**
     * Request code for the ChooseDepartmentsActivity started by btn_push; onActivityResult matches
     * it to confirm a finished push.
     */
    private static int REQUEST_CODE_CHANGE = 10;
    /**
     * For the three known states, init shows layout_remark and one of these three panels; for any
     * other state it hides all four.
     */
    private LinearLayout layout_pass, layout_accept, layout_push;
    private RelativeLayout layout_remark;
    /**
     * A button is disabled while its request is in flight; handler, handlerDetail and DialogShow's
     * failure branch re-enable all six and restore the primary colour.
     */
    private Button btn_push, btn_unpush, btn_receive, btn_rejection, btn_confirm, btn_refuse;
    private ImageView img_back, red_X_ingarbage, process_img3_ingarbage, detail_check_garbage_imag_show1,detail_check_garbage_imag_show2,detail_check_garbage_imag_show3,detail_check_garbage_imag_show4,detail_check_garbage_imag_show5;
    private TextView refuse_reason, detail_check_garbage_input_title, detail_check_garbage_input_location, detail_check_input_project_nature
            , detail_check_garbage_input_people, detail_check_garbage_input_phone, detail_check_garbage_input_area
            , detail_check_garbage_input_total_quantity, detail_check_input_groove, detail_check_garbage_input_soild
            , detail_check_input_start_date, detail_check_input_over_date, detail_img_num1, detail_img_num3;
    /**
     * Reason text read by btn_unpush, btn_rejection and btn_refuse; none of them sends a request
     * while it is empty.
     */
    private EditText unpass_remark_in_garbage;
    /**
     * wasteId and state come from the launching intent, and wasteId goes into every request URL
     * built here; responseData keeps the last body read by getwastedInfo.
     */
    private String responseData, wasteId, state;

    /**
     * Image URLs per document group, filled by dealPhotos from the detail reply; list n feeds
     * detail_check_garbage_imag_shown and its viewer. Nothing clears them, so they depend on
     * getwastedInfo running once, from onCreate.
     */
    private ArrayList<String> photos1 = new ArrayList<>();
    private ArrayList<String> photos2 = new ArrayList<>();
    private ArrayList<String> photos3 = new ArrayList<>();
    private ArrayList<String> photos4 = new ArrayList<>();
    private ArrayList<String> photos5 = new ArrayList<>();

    /**
     * Receives doAudit results on the main thread, where views may be changed: what 1 carries the
     * response body, 2 means HTTP 401, any other value a non-success status.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A body that is not JSON is a failure too: the dialog re-enables the buttons.
            if (msg.what == 1){
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    String mess = jsonObject.optString("message");
                    String data = jsonObject.optString("data");
                    String code = jsonObject.optString("code");
                    // Success is judged by the "code" field in the JSON body, on top of the 2xx
                    // status doAudit already required; "200" lets the dialog close the screen with
                    // RESULT_OK, anything else lets it restore the buttons.
                    if (code.equals("200")){
                        DialogShow("您的操作已经成功！", 0);
                    }else {
                        DialogShow("操作失败！", 1);
                    }

                } catch (JSONException e) {
                    DialogShow("操作失败！", 1);
                }
            }else if (msg.what == 2){
                // The buttons are restored before the relogin prompt, so the screen is usable
                // again if the user picks cancel.
                btn_push.setEnabled(true);
                btn_unpush.setEnabled(true);
                btn_receive.setEnabled(true);
                btn_rejection.setEnabled(true);
                btn_refuse.setEnabled(true);
                btn_confirm.setEnabled(true);
                btn_push.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_unpush.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_receive.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_rejection.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_refuse.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_confirm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                DialogShowRelogin();
            }else {
                // Any other HTTP status only restores the buttons; no message is shown.
                btn_push.setEnabled(true);
                btn_unpush.setEnabled(true);
                btn_receive.setEnabled(true);
                btn_rejection.setEnabled(true);
                btn_refuse.setEnabled(true);
                btn_confirm.setEnabled(true);
                btn_push.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_unpush.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_receive.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_rejection.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_refuse.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_confirm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    };

    /**
     * Receives getwastedInfo results: what 1 carries the body to display, any other value a
     * non-success status. A 401 never arrives here because getwastedInfo handles it on its own.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerDetail = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                try {
                    JSONObject jsonObject1 = new JSONObject((String)msg.obj);
                    // getJSONObject and getString throw JSONException when "data" or any listed
                    // key is missing; all reads come before the first setText, so the empty catch
                    // leaves every field, photo and count unfilled.
                    JSONObject jsonObject = jsonObject1.getJSONObject("data");
                    if (jsonObject != null){
                        String wasteProjectName = jsonObject.getString("wasteProjectName");
                        String wasteProjectAddress = jsonObject.getString("wasteProjectAddress");
                        String wasteProjectNature = jsonObject.getString("wasteProjectNature");
                        String wasteContactPeople = jsonObject.getString("wasteContactPeople");
                        String wasteContactNumber = jsonObject.getString("wasteContactNumber");
                        String wasteDecorateArea = jsonObject.getString("wasteDecorateArea");
                        String wasteDemolitionProduceVolume = jsonObject.getString("wasteDemolitionProduceVolume");
                        String wasteDigProduceVolume = jsonObject.getString("wasteDigProduceVolume");
                        String wasteSurplusSoilVolume = jsonObject.getString("wasteSurplusSoilVolume");
                        String wasteClearStartTime = jsonObject.getString("wasteClearStartTime");
                        String wasteClearEndTime = jsonObject.getString("wasteClearEndTime");
                        String roomImag = jsonObject.getString("wasteHouseRentalContract");
                        String carImag1 = jsonObject.getString("wasteClearVehiclePermit");
                        String carImag2 = jsonObject.getString("wasteClearVehicleCertificate");
                        String realImag = jsonObject.getString("wasteRealImg");
                        String safebook = jsonObject.getString("wasteCommitment");
                        String wasteAuditStatesFailureReasion = jsonObject.getString("wasteAuditStatesFailureReasion");
                        String wasteAuditStates = jsonObject.getString("wasteAuditStates");

                        detail_check_garbage_input_title.setText(wasteProjectName);
                        detail_check_garbage_input_location.setText(wasteProjectAddress);
                        detail_check_input_project_nature.setText(wasteProjectNature);
                        detail_check_garbage_input_people.setText(wasteContactPeople);
                        detail_check_garbage_input_phone.setText(wasteContactNumber);
                        detail_check_garbage_input_area.setText(wasteDecorateArea);
                        detail_check_garbage_input_total_quantity.setText(wasteDemolitionProduceVolume);
                        detail_check_input_groove.setText(wasteDigProduceVolume);
                        detail_check_garbage_input_soild.setText(wasteSurplusSoilVolume);

                        detail_check_input_start_date.setText(wasteClearStartTime);
                        detail_check_input_over_date.setText(wasteClearEndTime);
                        // Only audit status values "4" and "5" change the view: "4" shows the
                        // failure reason and the red cross, "5" swaps process_img3_ingarbage to
                        // ic_check_garbage_has_color.
                        if (wasteAuditStates.equals("4")){
                            refuse_reason.setText("不通过理由" + wasteAuditStatesFailureReasion);
                            refuse_reason.setVisibility(View.VISIBLE);
                            red_X_ingarbage.setVisibility(View.VISIBLE);
                        }else if (wasteAuditStates.equals("5")){
                            process_img3_ingarbage.setImageResource(R.drawable.ic_check_garbage_has_color);
                        }

                        // The index picks the photo list and so the preview:
                        // wasteHouseRentalContract 1, wasteClearVehiclePermit 2,
                        // wasteClearVehicleCertificate 3, wasteCommitment 4, wasteRealImg 5.
                        dealPhotos(roomImag, 1);
                        dealPhotos(carImag1, 2);
                        dealPhotos(carImag2, 3);
                        dealPhotos(safebook, 4);
                        dealPhotos(realImag, 5);

                        // Runs after all five lists are filled, so each preview and count reflects
                        // the whole reply.
                        updateShowExample();
                    }
                } catch (JSONException e) {
                }
            }else {
                // Reached for a non-2xx status other than 401; the buttons are restored and a
                // failure dialog asks the user to try again.
                btn_push.setEnabled(true);
                btn_unpush.setEnabled(true);
                btn_receive.setEnabled(true);
                btn_rejection.setEnabled(true);
                btn_refuse.setEnabled(true);
                btn_confirm.setEnabled(true);
                btn_push.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_unpush.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_receive.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_rejection.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_refuse.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btn_confirm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                DialogShow("操作失败，请重新操作！",1);
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_check_garbage);

        Intent intent = getIntent();
        // Both extras are read before init, which calls state.equals and therefore needs a
        // non-null "state" extra.
        wasteId = intent.getStringExtra("wasteId");
        state = intent.getStringExtra("state");

        // Views must be bound before listeners are attached and before getwastedInfo, whose reply
        // writes into them.
        init();
        SetOnclik();

        getwastedInfo();

        // Push hands the record to ChooseDepartmentsActivity instead of calling doAudit; its
        // success comes back through onActivityResult with REQUEST_CODE_CHANGE.
        btn_push.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChooseDepartmentsActivity.class);
                intent.putExtra("wasteId", wasteId);
                startActivityForResult(intent,REQUEST_CODE_CHANGE);
            }
        }));

        btn_unpush.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String refuse_reason = unpass_remark_in_garbage.getText().toString();
                // An empty reason stops here with a toast and nothing is sent; text made only of
                // spaces still passes.
                if (refuse_reason.equals("") || refuse_reason == null){
                    Toast.makeText(DetailCheckGarbageActivity.this, "请输入不通过的理由！", Toast.LENGTH_LONG).show();
                }else {
                    // Both buttons of the push panel are disabled so the request cannot be sent
                    // twice; only the pressed one turns gray.
                    btn_unpush.setEnabled(false);
                    btn_push.setEnabled(false);
                    btn_unpush.setBackgroundColor(getResources().getColor(R.color.gray));
                    // Uri.encode percent-encodes the reason, so spaces, '&' or Chinese text stay
                    // inside the reason parameter; wasteId is appended as received.
                    String url = ServerUrl.URL + "/waste/failReason?reason="+Uri.encode(refuse_reason)+"&waste_id="+wasteId;
                    doAudit(url);
                }
            }
        }));

        btn_receive.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_receive.setEnabled(false);
                btn_rejection.setEnabled(false);
                btn_receive.setBackgroundColor(getResources().getColor(R.color.gray));
                // Receiving needs no reason, so the reason parameter is sent empty, e.g.
                // "/waste/getPush?reason=&waste_id=42" for wasteId "42".
                String url = ServerUrl.URL + "/waste/getPush?reason="+""+"&waste_id="+wasteId;
                doAudit(url);
            }
        }));

        btn_rejection.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String refuse_reason = unpass_remark_in_garbage.getText().toString();
                if (refuse_reason.equals("") || refuse_reason == null){
                    Toast.makeText(DetailCheckGarbageActivity.this, "请输入不通过的理由！", Toast.LENGTH_LONG).show();
                }else {
                    // Disables both buttons of this pair, the same pair btn_receive disables, and
                    // grays only the rejection button.
                    btn_receive.setEnabled(false);
                    btn_rejection.setEnabled(false);
                    btn_rejection.setBackgroundColor(getResources().getColor(R.color.gray));
                    String url = ServerUrl.URL + "/waste/noGetReason?reason="+Uri.encode(refuse_reason)+"&waste_id="+wasteId;
                    doAudit(url);
                }
            }
        }));

        btn_refuse.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String refuse_reason = unpass_remark_in_garbage.getText().toString();
                if (refuse_reason.equals("") || refuse_reason == null){
                    Toast.makeText(DetailCheckGarbageActivity.this, "请输入不通过的理由！", Toast.LENGTH_LONG).show();
                }else {
                    btn_refuse.setEnabled(false);
                    btn_confirm.setEnabled(false);
                    btn_refuse.setBackgroundColor(getResources().getColor(R.color.gray));
                    // Refuse sends the logged-in user's id from MainActivity.userInfo together
                    // with wasteId, with the encoded reason placed last.
                    String url = ServerUrl.URL + "/waste/failApply?&waste_id="+wasteId+"&user_id="+MainActivity.userInfo.getUserId()+"&reason="+Uri.encode(refuse_reason);
                    doAudit(url);
                }
            }
        }));

        btn_confirm.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_refuse.setEnabled(false);
                btn_confirm.setEnabled(false);
                btn_confirm.setBackgroundColor(getResources().getColor(R.color.gray));
                // Confirm needs no reason text and sends only the user id and wasteId.
                String url = ServerUrl.URL + "/waste/acceptApply?user_id="+MainActivity.userInfo.getUserId()+"&waste_id="+wasteId;
                doAudit(url);
            }
        }));
    }

    /**
     * Binds every view field, then shows the panel for the state extra; it must run before
     * SetOnclik and the listeners in onCreate, which dereference these fields.
     */
    public void init(){
        img_back = findViewById(R.id.img_back);
        red_X_ingarbage = findViewById(R.id.red_X_ingarbage);
        process_img3_ingarbage = findViewById(R.id.process_img3_ingarbage);
        detail_check_garbage_imag_show1 = findViewById(R.id.detail_check_garbage_imag_show1);
        detail_check_garbage_imag_show2 = findViewById(R.id.detail_check_garbage_imag_show2);
        detail_check_garbage_imag_show3 = findViewById(R.id.detail_check_garbage_imag_show3);
        detail_check_garbage_imag_show4 = findViewById(R.id.detail_check_garbage_imag_show4);
        detail_check_garbage_imag_show5 = findViewById(R.id.detail_check_garbage_imag_show5);
        refuse_reason = findViewById(R.id.refuse_reason);
        detail_check_garbage_input_title = findViewById(R.id.detail_check_garbage_input_title);
        detail_check_garbage_input_location = findViewById(R.id.detail_check_garbage_input_location);
        detail_check_input_project_nature = findViewById(R.id.detail_check_input_project_nature);
        detail_check_garbage_input_people = findViewById(R.id.detail_check_garbage_input_people);
        detail_check_garbage_input_phone = findViewById(R.id.detail_check_garbage_input_phone);
        detail_check_garbage_input_area = findViewById(R.id.detail_check_garbage_input_area);
        detail_check_garbage_input_total_quantity = findViewById(R.id.detail_check_garbage_input_total_quantity);
        detail_check_input_groove = findViewById(R.id.detail_check_input_groove);
        detail_check_garbage_input_soild = findViewById(R.id.detail_check_garbage_input_soild);
        detail_check_input_start_date = findViewById(R.id.detail_check_input_start_date);
        detail_check_input_over_date = findViewById(R.id.detail_check_input_over_date);
        unpass_remark_in_garbage = findViewById(R.id.unpass_remark_in_garbage);
        detail_img_num1 = findViewById(R.id.detail_img_num1);
        detail_img_num3 = findViewById(R.id.detail_img_num3);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_refuse = findViewById(R.id.btn_refuse);
        btn_rejection = findViewById(R.id.btn_rejection);
        btn_receive = findViewById(R.id.btn_receive);
        btn_push = findViewById(R.id.btn_push);
        btn_unpush = findViewById(R.id.btn_unpush);
        layout_remark = findViewById(R.id.layout_remark);
        layout_pass = findViewById(R.id.layout_pass);
        layout_accept = findViewById(R.id.layout_accept);
        layout_push = findViewById(R.id.layout_push);

        // Each known state shows layout_remark and exactly one of layout_accept, layout_push and
        // layout_pass, hiding the other two.
        if (state.equals("待接收")){
            layout_pass.setVisibility(View.GONE);
            layout_push.setVisibility(View.GONE);
            layout_remark.setVisibility(View.VISIBLE);
            layout_accept.setVisibility(View.VISIBLE);
        }else if (state.equals("待推送")){
            layout_pass.setVisibility(View.GONE);
            layout_accept.setVisibility(View.GONE);
            layout_remark.setVisibility(View.VISIBLE);
            layout_push.setVisibility(View.VISIBLE);
        }else if (state.equals("待审核")){
            layout_accept.setVisibility(View.GONE);
            layout_push.setVisibility(View.GONE);
            layout_remark.setVisibility(View.VISIBLE);
            layout_pass.setVisibility(View.VISIBLE);
        }else {
            layout_remark.setVisibility(View.GONE);
            layout_pass.setVisibility(View.GONE);
            layout_accept.setVisibility(View.GONE);
            layout_push.setVisibility(View.GONE);
        }

    }

    /**
     * Back closes the screen. Each preview opens ImageLookActivity with its whole list, and a tap
     * on a preview with an empty list does nothing.
     */
    private void SetOnclik(){
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        detail_check_garbage_imag_show1.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photos1.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos1);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        }));

        detail_check_garbage_imag_show2.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photos2.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos2);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        }));

        detail_check_garbage_imag_show3.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photos3.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos3);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        }));

        detail_check_garbage_imag_show4.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photos4.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos4);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        }));

        detail_check_garbage_imag_show5.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photos5.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), ImageLookActivity.class);
                    intent.putStringArrayListExtra("photos", photos5);
                    intent.putExtra("selectType", 1);
                    startActivity(intent);
                }
            }
        }));
    }

    /**
     * Sends an audit GET with the user's token on an OkHttp worker thread and turns the reply into
     * a Message for handler, since views may only be changed on the main thread. A new
     * OkHttpClient is built for each call.
     */
    void doAudit(String url){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The Authorization value is the token head followed directly by the token; no separator
        // is added here.
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(url)
                .method("GET",null)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test","有错误："+e.getMessage());
                // The worker thread has no Looper, so the toast is shown on the UI thread and this
                // thread returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DetailCheckGarbageActivity.this,"连接服务器失败，请稍后尝试！",Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test","成功了吗？:"+response.isSuccessful());
                // 401 is tested before isSuccessful, which is false for it as well, so that it
                // gets its own code and handler can offer a new login.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                    message.what = 2;
                    message.obj = "error";
                    handler.sendMessage(message);
                }else if (response.isSuccessful()){
                    message.what = 1;
                    // string() consumes the body, so it is read once here and carried as the
                    // message payload.
                    message.obj = response.body().string();
                    if (message.obj != null){
                        handler.sendMessage(message);
                    }
                }else {
                    // Other non-2xx statuses send a fixed payload that handler never reads; it
                    // only restores the buttons.
                    message.what = 0;
                    message.obj = "错误";
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * Shows a message whose confirm button ends the screen when isfail is 0 and restores all six
     * buttons for any other value. The dialog is cancelable, so closing it without confirming does
     * neither.
     */
    private void DialogShow(String msg, final int isfail){
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailCheckGarbageActivity.this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton(" 确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isfail == 0){
                    // The launching intent, with wasteId put back in, becomes the data returned
                    // with RESULT_OK.
                    Intent intent =getIntent();
                    intent.putExtra("wasteId", wasteId);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    btn_push.setEnabled(true);
                    btn_unpush.setEnabled(true);
                    btn_receive.setEnabled(true);
                    btn_rejection.setEnabled(true);
                    btn_refuse.setEnabled(true);
                    btn_confirm.setEnabled(true);
                    btn_push.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btn_unpush.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btn_receive.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btn_rejection.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btn_refuse.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btn_confirm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the record by wasteId with the stored token and passes the body to
     * handlerDetail.
     */
    void getwastedInfo(){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/waste/getByWasteId?wasteId="+wasteId)
                .method("GET",null)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test","有错误："+e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DetailCheckGarbageActivity.this,"连接服务器失败，请稍后尝试！",Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test","成功了吗？:"+response.isSuccessful());
                // The body is read before the status is checked, so responseData holds it whatever
                // the status.
                responseData = response.body().string();
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // This path does not go through the handler, so the dialog is shown on the UI
                    // thread here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShowRelogin();
                        }
                    });
                } else if (response.isSuccessful()){
                    // A 2xx body goes to handlerDetail so that parsing and view updates happen on
                    // the main thread.
                    message.what = 1;
                    message.obj = responseData;
                    if (message.obj != null){
                        handlerDetail.sendMessage(message);
                    }
                }else {
                    // Any other status sends what 0, so handlerDetail restores the buttons and
                    // shows a failure dialog.
                    message.what = 0;
                    message.obj = "错误";
                    handlerDetail.sendMessage(message);
                }

            }
        });
    }

    /**
     * Splits a semicolon-separated URL string into the list chosen by index. A null value or the
     * literal "null", which org.json's getString returns for a JSON null, adds nothing. Example:
     * "a.jpg;b.jpg" adds two entries, "a.jpg" one, and "a.jpg;b.jpg;" also two because split drops
     * trailing empty strings; an empty string adds one empty entry.
     */
    private void dealPhotos(String paths, int index){
        if (paths != null && !paths.equals("null")){
            if (paths.indexOf(";") == -1){
                addPhotos(paths,index);
            }else {
                String[] arr = paths.split(";");
                for (int i = 0; i < arr.length; i++){
                    addPhotos(arr[i], index);
                }
            }
        }
    }

    /**
     * Appends one path to photos1 to photos5 for index 1 to 5; any other index is dropped.
     */
    private void addPhotos(String path, int index){
        switch (index){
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
            default:
                break;
        }
    }

    /**
     * Loads the first URL of each non-empty list into its preview with Glide, showing
     * progress_image while loading; previews of empty lists keep the layout's image.
     */
    private void updateShowExample(){
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.progress_image);
        if (!photos1.isEmpty()){
            Glide.with(getLayoutInflater().getContext())
                    .load(photos1.get(0))
                    .apply(requestOptions)   //指定requestOption
                    .into(detail_check_garbage_imag_show1);
        }
        // Only groups 1 and 3 have count labels, and they are set even for an empty list, e.g.
        // "共0张".
        detail_img_num1.setText("共" + photos1.size() + "张");
        if (!photos2.isEmpty()){
            Glide.with(getLayoutInflater().getContext())
                    .load(photos2.get(0))
                    .apply(requestOptions)   //指定requestOption
                    .into(detail_check_garbage_imag_show2);
        }
        if (!photos3.isEmpty()){
            Glide.with(getLayoutInflater().getContext())
                    .load(photos3.get(0))
                    .apply(requestOptions)   //指定requestOption
                    .into(detail_check_garbage_imag_show3);
        }
        detail_img_num3.setText("共" + photos3.size() + "张");

        if (!photos4.isEmpty()){
            Glide.with(getLayoutInflater().getContext())
                    .load(photos4.get(0))
                    .apply(requestOptions)   //指定requestOption
                    .into(detail_check_garbage_imag_show4);
        }
        if (!photos5.isEmpty()){
            Glide.with(getLayoutInflater().getContext())
                    .load(photos5.get(0))
                    .apply(requestOptions)   //指定requestOption
                    .into(detail_check_garbage_imag_show5);
        }
    }

    /**
     * Only RESULT_OK from ChooseDepartmentsActivity leads to the success dialog, whose confirm
     * then returns RESULT_OK to this screen's own caller; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHANGE) {
                DialogShow("您的操作已成功！", 0);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the user to log in again in a dialog that back cannot dismiss: cancel only closes it,
     * and relogin opens LoginSelectActivity without finishing this screen.
     */
    private void DialogShowRelogin(){
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }
                ).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DetailCheckGarbageActivity.this, LoginSelectActivity.class);
                startActivity(intent);
            }
        }).setCancelable(false).show();
    }
}
