/*
 * Shows one month's work statistics, either for the members of the user's section or for every
 * section, depending on the logged-in user's type. onCreate wires the views, builds a year-month
 * picker and loads the current month. getInfo picks the endpoint and a flag, and doget fetches it
 * with OkHttp. The flag routes the JSON to one of two main-thread handlers that append rows to
 * memberlist or sectionlist, and a runnable then copies that list into its adapter. A 401 answer
 * shows a relogin dialog and sets myflag so that onResume reloads.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.lanrevia.xianblcsgl.Adapter.MemberAdapter;
import com.lanrevia.xianblcsgl.Adapter.SectionAdapter;
import com.lanrevia.xianblcsgl.MemberData;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.SectionData;
import com.lanrevia.xianblcsgl.ServerUrl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionMemberActivity extends AppCompatActivity {

    /**
     * Rows parsed from member responses; memberData below is the list memberAdapter was built on,
     * and memberlist is copied into the adapter item by item after each load.
     */
    private List<MemberData> memberlist = new ArrayList<>();
    private List<MemberData> memberData = new ArrayList<>();

    /**
     * Same split for the all-sections view: sectionlist collects parsed rows, sectionData backs
     * sectionAdapter.
     */
    private List<SectionData> sectionlist = new ArrayList<>();
    private List<SectionData> sectionData = new ArrayList<>();

    private TextView form_title;
    private TextView form_title_in_section;
    private MemberAdapter memberAdapter;
    private SectionAdapter sectionAdapter;
    /**
     * Raw body of the latest response, written on the OkHttp callback thread.
     */
    private String responseText = null;

    private ImageView back_button_insection_mumber;

    private Button change_month;

    /**
     * Last picked month as text in the yyyy-M form, e.g. "2021-3".
     */
    private String change_date;
    private TimePickerView pvTime;
    private TextView show_date;

    /**
     * Set once in onCreate to the current month; onResume reloads with these fields, not with a
     * month chosen in the picker.
     */
    private String year;
    private String month;

    // set to 1 when the session expired, so the data is reloaded on resume
    private int myflag=0;

    /**
     * Created on the main thread, so it parses there. Expects {"data":{"data":[...]}} and appends
     * one MemberData per element, so a new month needs memberlist cleared first. A JSONException
     * ends parsing silently, keeping the rows already added.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                JSONObject vaule=jsonObject.getJSONObject("data");
                if (vaule != null) {
                    JSONArray jsonArray = vaule.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject value = jsonArray.getJSONObject(i);
                            memberlist.add(new MemberData(value.getString("user_name"),
                                    value.getString("countRectification"), value.getString("countScore"),
                                    value.getString("countM"), value.getString("countWaste")));
                    }
                }
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Section counterpart of the handler above: the same nesting, but seven fields per element go
     * into a SectionData appended to sectionlist.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                JSONObject vaule=jsonObject.getJSONObject("data");
                if (vaule != null) {
                    JSONArray jsonArray = vaule.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject value = jsonArray.getJSONObject(i);
                        sectionlist.add(new SectionData(value.getString("section_name"),
                                value.getString("allCountRectification"), value.getString("allCountScore"),
                                value.getString("allApplyCountM"), value.getString("allCountM"),
                                value.getString("allApplyCountWaste"), value.getString("allCountWaste")));
                    }
                }
            } catch (JSONException e) {
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_member);

        init();
        // The picker must exist before the change_month listener can call pvTime.show.
        setCalendar();
        back_button_insection_mumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        change_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show(show_date);
                Log.e("日期", show_date.getText().toString());
            }
        });
        Date date=new Date();
        // "yyyy-M" gives no zero padding: March 2021 formats as "2021-3", so year becomes "2021"
        // and month "3".
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-M");
        String today=simpleDateFormat.format(date);
        year=today.substring(0,today.indexOf("-"));
        month = today.substring(today.indexOf("-")+1);
        getInfo(year,month);
    }

    void getInfo(String year,String month) {
        // Type -1 loads the members of the user's own section; type -2 loads every section. Any
        // other type sends no request and sets no title.
        if(Integer.valueOf(MainActivity.userInfo.getUserType())==-1){
            String url = ServerUrl.URL + "/section/getSectionWork?user_id=" + MainActivity.userInfo.getUserId()
                    +"&year="+year+"&mouth="+month;
            // The flag later chooses both the parsing handler and the adapter to refresh.
            int flag = 1;
            doget(url, flag);
            form_title.setText(month+"月份科室工作统计");
        }
        else if(Integer.valueOf(MainActivity.userInfo.getUserType())==-2){
            String url = ServerUrl.URL + "/section/getAllSectionWork?year="+year+"&mouth="+month;
            int flag = 2;
            doget(url, flag);
            form_title_in_section.setText(month+"月份科室工作统计");
        }
    }

    void doget(String url, int flag) {
        // A new client is built per request; the Authorization header is the token prefix
        // concatenated directly with the token.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        Request request = new Request.Builder()
                .addHeader("Authorization",MainActivity.userInfo.getTokenHead()+MainActivity.userInfo.getToken())
                .url(url)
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
                        Toast.makeText(SectionMemberActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test", "成功了吗？:" + response.isSuccessful());

                // The body can be read only once, so it is kept here for both the handler and the
                // log below.
                responseText = response.body().string();

                // On 401 nothing is parsed, but the refresh runnable below still runs and shows
                // the lists unchanged.
                if(response.code()==401){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShowRelogin();
                        }
                    });
                    myflag=1;
                }
                else if (response.isSuccessful()) {
                    message.what = 1;
                    message.obj = responseText;
                    if (message.obj != null) {
                        if (flag == 1) {
                            // This message is queued on the main thread before the refresh
                            // runnable below, so the list is filled before it is copied.
                            handlerSetAdapter.sendMessage(message);
                        } else if (flag == 2) {
                            handlerSetAdapter1.sendMessage(message);
                        }
                    }
                }
                Log.e("test", responseText);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flag == 1) {
                            Log.e("sss", String.valueOf(memberlist.size()));
                            // Clearing first and re-adding the whole list keeps the adapter an
                            // exact copy of memberlist, with no duplicates from earlier loads.
                            memberAdapter.clear();
                            for (int i = 0; i < memberlist.size(); i++) {
                                memberAdapter.add(memberlist.get(i));
                            }
                        } else if (flag == 2) {
                            Log.e("sss", String.valueOf(sectionlist.size()));
                            sectionAdapter.clear();
                            for (int i = 0; i < sectionlist.size(); i++) {
                                sectionAdapter.add(sectionlist.get(i));
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * The dialog cannot be dismissed by back or an outside touch. Relogin starts
     * LoginSelectActivity without finishing this one, so coming back triggers onResume, which
     * reloads because myflag is 1.
     */
    private void DialogShowRelogin(){
        new android.app.AlertDialog.Builder(this)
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
                        Intent intent=new Intent(SectionMemberActivity.this,LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }

    void init() {
        LayoutInflater inflater = getLayoutInflater();
        ListView memberlistView = findViewById(R.id.section_member_list);
        View head = inflater.inflate(R.layout.layout_section_head, null);
        form_title = head.findViewById(R.id.form_title);
        // Each header is added before setAdapter, which older ListView versions require.
        memberlistView.addHeaderView(head);
        memberAdapter = new MemberAdapter(getLayoutInflater(), memberData);
        memberlistView.setAdapter(memberAdapter);

        ListView sectionlistView = findViewById(R.id.section_list);
        View head2 = inflater.inflate(R.layout.layout_section_head2, null);
        form_title_in_section = head2.findViewById(R.id.form_title_in_section);
        sectionlistView.addHeaderView(head2);
        sectionAdapter = new SectionAdapter(getLayoutInflater(), sectionData);
        sectionlistView.setAdapter(sectionAdapter);


        back_button_insection_mumber = findViewById(R.id.back_button_insection_mumber);
        change_month = findViewById(R.id.change_month);
        show_date = findViewById(R.id.show_date1);

        // Only the list matching the user type is made visible, mirroring the endpoint choice in
        // getInfo.
        if(Integer.valueOf(MainActivity.userInfo.getUserType())==-1){
            memberlistView.setVisibility(View.VISIBLE);
        }
        else if(Integer.valueOf(MainActivity.userInfo.getUserType())==-2){
            sectionlistView.setVisibility(View.VISIBLE);
        }
    }

    private void setCalendar() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based: 0 is January and 11 is December, so the range runs from
        // the start of 2020 to late 2050.
        startDate.set(2020, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 11, 28);


        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeSelect(Date date, View v) {
                // v is the view passed to pvTime.show, that is show_date, which now displays the
                // picked month.
                TextView dateView = (TextView) v;
                dateView.setText(getTimes(date));

                change_date=dateView.getText().toString();
                // For "2021-3" this gives year "2021" and month "3", the same split as in
                // onCreate.
                String year = change_date.substring(0,change_date.indexOf("-"));
                String month = change_date.substring(change_date.indexOf("-")+1);
                // Both lists are cleared because the handlers only append; without this a new
                // month would be added below the old rows.
                memberlist.clear();
                sectionlist.clear();
                getInfo(year,month);
                // Both titles are set no matter which list is visible; getInfo above sets the
                // visible one as well.
                form_title_in_section.setText(change_date.substring(change_date.indexOf("-")+1) + "月份科室工作统计");
                form_title.setText(change_date.substring(change_date.indexOf("-")+1) + "月份科室工作统计");
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("年", "月", "日", "时", "", "")
                .isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .setCancelText("取消").setSubmitText("确认")
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.BLUE)
                .build();

    }

    /**
     * Formats as yyyy-M without zero padding, the form that onTimeSelect splits at the dash.
     */
    private String getTimes(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M");
        return format.format(date);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after a 401, then resets the flag so a later resume does not fetch again.
        if(myflag==1){
            getInfo(year,month);
            myflag=0;
        }
    }
}
