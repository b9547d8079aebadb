/*
 * Lets a user grade a store on twelve criteria and submits the grades to the server. onCreate
 * binds twelve spinners to one shared five-option adapter. Each selection stores a weighted mark
 * and a 1–5 level in that spinner's own fields, then calls total_mark, which sums the marks into
 * the displayed score. The submit button calls dopost, which serializes the levels, remark, date,
 * store id, user id and score as JSON and posts them asynchronously with the stored login token. A
 * 401 reply opens a re-login dialog and other failures show a toast. A successful reply goes
 * through handlerMark to the main thread, which returns RESULT_OK to the caller and closes the
 * screen if the body parses as a JSON object.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each criterion keeps its state in a pair of fields. markN is the weighted contribution to the
 * displayed score, and levelN is the 1–5 grade sent to the server. Spinner N writes only its own
 * pair.
 */
public class MarkActivity extends AppCompatActivity {
    /**
     * Media type for the request body built in dopost. The same value is also sent explicitly as
     * the Content-Type header.
     */
    public static final MediaType JSON = MediaType.parse("application/json");
    /**
     * Weighted marks stay at zero until the matching spinner reports a selection, so an unselected
     * criterion adds nothing to total_mark. After a selection each holds base times weight, e.g.
     * 85 × 0.1 = 8.5.
     */
    private double mark1 = 0;
    private double mark2 = 0;
    private double mark3 = 0;
    private double mark4 = 0;
    private double mark5 = 0;
    private double mark6 = 0;
    private double mark7 = 0;
    private double mark8 = 0;
    private double mark9 = 0;
    private double mark10 = 0;
    private double mark11 = 0;
    private double mark12 = 0;
    /**
     * Levels run from 5 (优) down to 1 (不合格). A level stays 0 if its spinner never reported a
     * selection, and dopost then sends it as the string "0".
     */
    private int level1;//主要起到提交服务器用的
    private int level2;
    private int level3;
    private int level4;
    private int level5;
    private int level6;
    private int level7;
    private int level8;
    private int level9;
    private int level10;
    private int level11;
    private int level12;
    /**
     * Sum of all twelve marks with the fraction cut off by an int cast but kept as a double.
     * dopost sends it as the numeric score field.
     */
    private double total_mark;
    private TextView show_mark;
    private Button sendMarks;
    private EditText Remarks;
    private String remarks;
    private String date1;
    /**
     * Remark text read from the EditText at submit time, so the last thing the user typed is what
     * dopost sends as remark.
     */
    private String remark_content;

    //接收商家id
    private String storePid;
    /**
     * Response body text. It is written on OkHttp's callback thread in onResponse and read later
     * by handlerMark on the main thread, so it has to be written before the message is sent, as
     * onResponse does.
     */
    private String responseStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark);

        /*获取传递来的id*/
        Intent intent = this.getIntent();
        // Store id passed by the launching screen under the key storeid; dopost sends it as
        // scoreId. It is read only here, so it stays fixed for the life of this screen.
        storePid = intent.getStringExtra("storeid");
        Log.e("mrakstoreid", storePid);
        sendMarks = findViewById(R.id.sendmark_button);//提交信息的按钮

        // Every tap calls dopost, which builds and enqueues a fresh request, so repeated taps send
        // repeated submissions.
        sendMarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dopost();
            }
        });


        ImageView back = findViewById(R.id.button_back_inmark);
        // Label refreshed by total_mark. It is looked up before the spinner listeners are
        // attached, so it exists by the time any listener calls total_mark.
        show_mark = findViewById(R.id.total_mark);
        Remarks = findViewById(R.id.remarks_inchoose);
        remarks = Remarks.getText().toString();

        // Back arrow closes the screen without submitting and without setting a result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Grade labels shared by all spinners. The listeners map them to a base mark and level: 优
        // 95/5, 良 85/4, 中 75/3, 合格 65/2, 不合格 55/1. Array order only decides display order; 良 is at
        // index 0, so it is the first item each spinner shows.
        String[] ctype = new String[]{"良", "优", "中", "合格", "不合格"};

        // One adapter backs all twelve spinners, and every listener turns the chosen position back
        // into its label through adapter.getItem. The labels here and the comparisons in the
        // listeners must therefore stay identical.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ctype);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The twelve spinners correspond in order to mark1..mark12 and level1..level12. The number
        // in each id decides which pair its listener writes.
        final Spinner spinner01 = (Spinner) super.findViewById(R.id.Spinner01);
        final Spinner spinner02 = (Spinner) super.findViewById(R.id.Spinner02);
        final Spinner spinner03 = (Spinner) super.findViewById(R.id.Spinner03);
        final Spinner spinner04 = (Spinner) super.findViewById(R.id.Spinner04);
        final Spinner spinner05 = (Spinner) super.findViewById(R.id.Spinner05);
        final Spinner spinner06 = (Spinner) super.findViewById(R.id.Spinner06);
        final Spinner spinner07 = (Spinner) super.findViewById(R.id.Spinner07);
        final Spinner spinner08 = (Spinner) super.findViewById(R.id.Spinner08);
        final Spinner spinner09 = (Spinner) super.findViewById(R.id.Spinner09);
        final Spinner spinner10 = (Spinner) super.findViewById(R.id.Spinner10);
        final Spinner spinner11 = (Spinner) super.findViewById(R.id.Spinner11);
        final Spinner spinner12 = (Spinner) super.findViewById(R.id.Spinner12);


        spinner01.setAdapter(adapter);
        spinner02.setAdapter(adapter);
        spinner03.setAdapter(adapter);
        spinner04.setAdapter(adapter);
        spinner05.setAdapter(adapter);
        spinner06.setAdapter(adapter);
        spinner07.setAdapter(adapter);
        spinner08.setAdapter(adapter);
        spinner09.setAdapter(adapter);
        spinner10.setAdapter(adapter);
        spinner11.setAdapter(adapter);
        spinner12.setAdapter(adapter);


        // The same listener pattern repeats for every spinner: set the base mark and level from
        // the chosen label, scale the mark by this criterion's weight, then call total_mark to
        // refresh the displayed score. Spinner 1 uses weight 0.1, so 优 gives 95 × 0.1 = 9.5.
        spinner01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark1 = 95;
                    level1 = 5;
                }
                if (str == "良") {
                    mark1 = 85;
                    level1 = 4;
                }
                if (str == "中") {
                    mark1 = 75;
                    level1 = 3;
                }
                if (str == "合格") {
                    mark1 = 65;
                    level1 = 2;
                }
                if (str == "不合格") {
                    mark1 = 55;
                    level1 = 1;
                }
                // The base is reassigned from the label before this scaling, so choosing several
                // times in a row never compounds the weight. Only the latest choice counts.
                mark1 = mark1 * 0.1;
                Log.e("mark1", String.valueOf(mark1));
                total_mark();
            }

            // Clearing the selection changes nothing; the previous mark and level stay in place.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark2 = 95;
                    level2 = 5;
                }
                if (str == "良") {
                    mark2 = 85;
                    level2 = 4;
                }
                if (str == "中") {
                    mark2 = 75;
                    level2 = 3;
                }
                if (str == "合格") {
                    mark2 = 65;
                    level2 = 2;
                }
                if (str == "不合格") {
                    mark2 = 55;
                    level2 = 1;
                }
                mark2 = mark2 * 0.1;
                Log.e("mark2", String.valueOf(mark2));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Weight 0.1; 合格 gives 65 × 0.1 = 6.5.
        spinner03.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark3 = 95;
                    level3 = 5;
                }
                if (str == "良") {
                    mark3 = 85;
                    level3 = 4;
                }
                if (str == "中") {
                    mark3 = 75;
                    level3 = 3;
                }
                if (str == "合格") {
                    mark3 = 65;
                    level3 = 2;
                }
                if (str == "不合格") {
                    mark3 = 55;
                    level3 = 1;
                }
                mark3 = mark3 * 0.1;
                Log.e("mark3", String.valueOf(mark3));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Weight 0.1; 不合格 gives 5.5, the least a full-weight criterion can add once selected.
        spinner04.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark4 = 95;
                    level4 = 5;
                }
                if (str == "良") {
                    mark4 = 85;
                    level4 = 4;
                }
                if (str == "中") {
                    mark4 = 75;
                    level4 = 3;
                }
                if (str == "合格") {
                    mark4 = 65;
                    level4 = 2;
                }
                if (str == "不合格") {
                    mark4 = 55;
                    level4 = 1;
                }
                mark4 = mark4 * 0.1;
                Log.e("mark4", String.valueOf(mark4));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner05.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark5 = 95;
                    level5 = 5;
                }
                if (str == "良") {
                    mark5 = 85;
                    level5 = 4;
                }
                if (str == "中") {
                    mark5 = 75;
                    level5 = 3;
                }
                if (str == "合格") {
                    mark5 = 65;
                    level5 = 2;
                }
                if (str == "不合格") {
                    mark5 = 55;
                    level5 = 1;
                }
                mark5 = mark5 * 0.1;
                Log.e("mark5", String.valueOf(mark5));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Spinner 6 uses half the weight, 0.05, so it contributes between 2.75 (不合格) and 4.75 (优).
        spinner06.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);
                if (str == "优") {
                    mark6 = 95;
                    level6 = 5;
                }
                if (str == "良") {
                    mark6 = 85;
                    level6 = 4;
                }
                if (str == "中") {
                    mark6 = 75;
                    level6 = 3;
                }
                if (str == "合格") {
                    mark6 = 65;
                    level6 = 2;
                }
                if (str == "不合格") {
                    mark6 = 55;
                    level6 = 1;
                }
                // Half weight: 良 gives 85 × 0.05 = 4.25. Spinners 6, 7, 8 and 11 use 0.05 and the
                // other eight use 0.1. The weights add up to 8 × 0.1 + 4 × 0.05 = 1.0, so the
                // total stays on the same 55–95 scale as a single grade.
                mark6 = mark6 * 0.05;
                Log.e("mark6", String.valueOf(mark6));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner07.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark7 = 95;
                    level7 = 5;
                }
                if (str == "良") {
                    mark7 = 85;
                    level7 = 4;
                }
                if (str == "中") {
                    mark7 = 75;
                    level7 = 3;
                }
                if (str == "合格") {
                    mark7 = 65;
                    level7 = 2;
                }
                if (str == "不合格") {
                    mark7 = 55;
                    level7 = 1;
                }
                // Weight 0.05, the same as spinner 6.
                mark7 = mark7 * 0.05;
                Log.e("mark7", String.valueOf(mark7));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner08.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark8 = 95;
                    level8 = 5;
                }
                if (str == "良") {
                    mark8 = 85;
                    level8 = 4;
                }
                if (str == "中") {
                    mark8 = 75;
                    level8 = 3;
                }
                if (str == "合格") {
                    mark8 = 65;
                    level8 = 2;
                }
                if (str == "不合格") {
                    mark8 = 55;
                    level8 = 1;
                }
                // Weight 0.05; 优 gives 4.75.
                mark8 = mark8 * 0.05;
                Log.e("mark8", String.valueOf(mark8));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner09.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark9 = 95;
                    level9 = 5;
                }
                if (str == "良") {
                    mark9 = 85;
                    level9 = 4;
                }
                if (str == "中") {
                    mark9 = 75;
                    level9 = 3;
                }
                if (str == "合格") {
                    mark9 = 65;
                    level9 = 2;
                }
                if (str == "不合格") {
                    mark9 = 55;
                    level9 = 1;
                }
                // Back to the full 0.1 weight; 中 gives 7.5.
                mark9 = mark9 * 0.1;
                Log.e("mark9", String.valueOf(mark9));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark10 = 95;
                    level10 = 5;
                }
                if (str == "良") {
                    mark10 = 85;
                    level10 = 4;
                }
                if (str == "中") {
                    mark10 = 75;
                    level10 = 3;
                }
                if (str == "合格") {
                    mark10 = 65;
                    level10 = 2;
                }
                if (str == "不合格") {
                    mark10 = 55;
                    level10 = 1;
                }
                mark10 = mark10 * 0.1;
                Log.e("mark10", String.valueOf(mark10));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark11 = 95;
                    level11 = 5;
                }
                if (str == "良") {
                    mark11 = 85;
                    level11 = 4;
                }
                if (str == "中") {
                    mark11 = 75;
                    level11 = 3;
                }
                if (str == "合格") {
                    mark11 = 65;
                    level11 = 2;
                }
                if (str == "不合格") {
                    mark11 = 55;
                    level11 = 1;
                }
                // Spinner 11 is the last of the four half-weight criteria: 合格 gives 65 × 0.05 =
                // 3.25.
                mark11 = mark11 * 0.05;
                Log.e("mark11", String.valueOf(mark11));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);

                if (str == "优") {
                    mark12 = 95;
                    level12 = 5;
                }
                if (str == "良") {
                    mark12 = 85;
                    level12 = 4;
                }
                if (str == "中") {
                    mark12 = 75;
                    level12 = 3;
                }
                if (str == "合格") {
                    mark12 = 65;
                    level12 = 2;
                }
                if (str == "不合格") {
                    mark12 = 55;
                    level12 = 1;
                }
                // Weight 0.1. This completes the full-weight set of spinners 1–5, 9, 10 and 12.
                mark12 = mark12 * 0.1;
                Log.e("mark12", String.valueOf(mark12));
                total_mark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Recomputes the score from all twelve mark fields on every selection, so it needs no record
     * of which spinner changed. Criteria not yet selected contribute 0.
     */
    public void total_mark() {
        // The int cast drops the fraction rather than rounding. For example, all 优 except spinner
        // 6 at 良 gives 8 × 9.5 + 3 × 4.75 + 4.25 = 94.5, stored as 94.0. With every criterion
        // chosen, the result lies between 55 and 95.
        total_mark = (int) (mark1 + mark2 + mark3 + mark4 + mark5 + mark6 + mark7 + mark8 + mark9
                + mark10 + mark11 + mark12);
        Log.e("marks", String.valueOf(total_mark));
        // total_mark is a double, so the label ends in .0, e.g. 当前分值为：85.0.
        show_mark.setText("当前分值为：" + total_mark);
    }

    /**
     * Builds the submission from the current field values and posts it without blocking the UI;
     * the result arrives in the callbacks below. Grades are taken as they stand at the tap,
     * including 0 levels for spinners that never reported a selection.
     */
    public void dopost() {
        //获取当前时间
        Date date = new Date();

        remark_content = Remarks.getText().toString();


        // The date is formatted in the device's default time zone as year-month-day, with no time
        // part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        date1 = sdf.format(date);

        Log.e("查看日期", date1);

        //创建OKHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();


        // Keys are the field names sent to the server. The store id goes under scoreId and each
        // level is converted to a string. score is put as a Double, so Gson writes it as a JSON
        // number and the other values as strings.
        HashMap<String, Object> infoForMark = new HashMap<>();
        infoForMark.put("scoreId", storePid);
        // MainActivity.userInfo must be set before this screen submits; the same object supplies
        // the Authorization token below.
        infoForMark.put("userId", MainActivity.userInfo.getUserId());
        infoForMark.put("date", date1);
        infoForMark.put("score1", String.valueOf(level1));
        infoForMark.put("score2", String.valueOf(level2));
        infoForMark.put("score3", String.valueOf(level3));
        infoForMark.put("score4", String.valueOf(level4));
        infoForMark.put("score5", String.valueOf(level5));
        infoForMark.put("score6", String.valueOf(level6));
        infoForMark.put("score7", String.valueOf(level7));
        infoForMark.put("score8", String.valueOf(level8));
        infoForMark.put("score9", String.valueOf(level9));
        infoForMark.put("score10", String.valueOf(level10));
        infoForMark.put("score11", String.valueOf(level11));
        infoForMark.put("score12", String.valueOf(level12));
        infoForMark.put("remark", remark_content);
        infoForMark.put("score", total_mark);

        //直接采用gson 转换
        Gson gson = new Gson();
        // Gson turns the map into one JSON object. A HashMap gives no fixed key order, and a JSON
        // object does not rely on one.
        String infoForMark1 = gson.toJson(infoForMark);

        // The body carries the JSON text with the application/json media type. The request posts
        // it to ServerUrl.URL plus /business/Score, with an Authorization header made of the token
        // head followed directly by the token.
        RequestBody requestBody = RequestBody.create(JSON, infoForMark1);
        //创建Request
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .addHeader("Content-Type", "application/json")
                .url(ServerUrl.URL + "/business/Score")
                .build();

        Log.e("string",String.valueOf(total_mark));

        //得到Call对象
        Call call = okHttpClient.newCall(request);

        //执行异步方法
        call.enqueue(new Callback() {
            // OkHttp calls this on a background thread, so the Toast is shown on the UI thread.
            @Override
            public void onFailure(Call call, IOException e) {
                // No response arrived (no connection, timeout and the like), so the screen stays
                // open with the grades still selected for another try.
                Log.e("MarkTest", "有错误：" + e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MarkActivity.this,
                                "连接服务器失败，请开启网络或稍后尝试！",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Created up front but sent only on the success branch.
                Message message = new Message();

                Log.e("MarkTest", "成功了吗？:" + response.isSuccessful());

                // The body is read once here, before the status is checked, and kept in
                // responseStr for handlerMark, since an OkHttp response body can be consumed only
                // once.
                responseStr = response.body().string();

                // The 401 status is checked before isSuccessful, so an expired login shows the
                // re-login dialog instead of the success path. The dialog is shown on the UI
                // thread.
                if(response.code()==401){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();
                        }
                    });
                }
                else if (response.isSuccessful()) {
                    //回调的方法不是在主线程中，若要更新UI，则需要借助Handler
                    message.what = 1;
                    //传递数据给handleMessage中
                    message.obj = responseStr;
                    if (message.obj != null) {
                        // Posting to handlerMark moves the JSON check and finish() onto the main
                        // thread, where handlerMark was created.
                        handlerMark.sendMessage(message);
                    }
                }
                else {
                    // Any other status means the score was not saved.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MarkActivity.this,
                                    "请求失败，请重新尝试！",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerMark = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // The message value is not kept; parsing serves as the success check. A body that
                // is not a JSON object throws JSONException and falls to the toast below.
                new JSONObject(responseStr).optString("message");
                Intent intent = getIntent();

                // Returns the launching intent unchanged with RESULT_OK so the caller can tell a
                // score was accepted, then closes this screen.
                setResult(RESULT_OK, intent);
                finish();
            } catch (JSONException e) {
                Toast.makeText(MarkActivity.this,
                        "请求失败，请重新尝试！",
                        Toast.LENGTH_LONG)
                        .show();
                e.printStackTrace();
            }


        }
    };

    /**
     * Shown only for a 401 reply. Because the dialog is not cancelable, back and outside taps do
     * nothing, and the user must pick one of the two buttons.
     */
    private void DialogShow() {

        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the screen and the selected grades
                        // remain.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the login-selection screen on top of this one. This activity is
                        // not finished, so it stays on the back stack with its grades.
                        Intent intent = new Intent(MarkActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();

    }

}
