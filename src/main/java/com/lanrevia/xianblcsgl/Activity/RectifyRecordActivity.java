/*
 * Shows one enforcer's rectification records for a single day and lets the user step through days
 * or pick a day on a calendar screen. Each date change clears the staging list and calls doget,
 * which sends an authorised GET through OkHttp on a background thread. A successful body goes to
 * handlerSetAdapter, which parses it into list on the main thread, and a later UI-thread runnable
 * copies list into mData through StaffAdapter so the ListView redraws. A 401 reply shows a
 * re-login dialog and sets a flag that makes onResume reload the records of the day the screen was
 * opened. Tapping a row opens the detail screen with that record's id.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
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

public class RectifyRecordActivity extends AppCompatActivity {
    private TextView show_date;//日期显示
    /**
     * Staging buffer filled only by handlerSetAdapter; the adapter never draws it, and the
     * runnable in doget is the only code that moves its records into mData.
     */
    private List<StaffRecord> list = new ArrayList<StaffRecord>();  //整改记录
    private ListView mListViewArray;
    private StaffAdapter staffAdapter;
    /**
     * Same object the adapter holds, so adding or clearing through staffAdapter changes this list,
     * and the click handler reads the row shown at that position.
     */
    private List<StaffRecord> mData = new ArrayList<StaffRecord>();
    private String selectDate=null;
    /**
     * Day currently displayed, starting at the moment the activity is created; the day buttons
     * shift it by one, a calendar pick sets it, and update_time reads it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Creation day in yyyy-MM-dd form; onResume reloads this day after a 401, not the day calendar
     * holds at that point.
     */
    private String today;
    /**
     * Set to 1 on the OkHttp thread when the server answers 401; onResume reads and resets it, so
     * only the first return to this screen after that reloads the list.
     */
    private int today_flag = 0;

    /**
     * Last header values written by update_time; month is already one-based.
     */
    int month;
    int day;
    String week;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectify_record);

        //返回按钮
        ImageView back_button = (ImageView) findViewById(R.id.back_button_inrectify_record1);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        show_date = (TextView) findViewById(R.id.show_date);
        mListViewArray = (ListView) findViewById(R.id.staff_record);
        staffAdapter = new StaffAdapter(getLayoutInflater(), mData);
        mListViewArray.setAdapter(staffAdapter);

        /**
         * 点击每个listview子项内容后跳转详情界面
         */
        mListViewArray.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), RectifyActivity.class);
                // Position i indexes mData, the rows the adapter shows.
                intent.putExtra("coercive_corrective_id", mData.get(i).getId());
                intent.putExtra("operator",2);
                startActivity(intent);

            }
        });

        // The header is drawn from calendar before the first load, and today is formatted from the
        // same calendar, so both show the same day.
        update_time();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        today = sf.format(calendar.getTime());
        list.clear();
        doget(today);

        findViewById(R.id.layout_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                // Request code 1 is the one onActivityResult checks before reading the chosen
                // date.
                startActivityForResult(intent, 1);

            }
        });

        Button day_before_button = (Button) findViewById(R.id.calendar_day_before);
        day_before_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add rolls over month and year ends, so stepping back from the first of
                // a month lands on the last day of the month before.
                calendar.add(Calendar.DATE, -1);// 日期减一
                update_time( );

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String recordDate = sf.format(calendar.getTime());
                // With list empty, a 401 or other unsuccessful reply leaves nothing to copy and
                // doget's runnable empties the shown rows; a network failure never reaches that
                // runnable, so the old rows stay.
                list.clear();
                doget(recordDate);
            }
        });
        Button day_after_button = (Button) findViewById(R.id.calendar_day_after);
        day_after_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calendar.add(Calendar.DATE, 1);// 日期加一
                update_time( );
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String recordDate = sf.format(calendar.getTime());
                list.clear();
                doget(recordDate);
            }
        });

        /*-------------------------以下是判断若无数据时--------------------------------------------*/
        TextView tv = new TextView(this);
        // The ListView shows this view only while the adapter count is 0 and hides it otherwise;
        // it is added over the whole content area.
        tv.setText("没有查询到数据");
        tv.setGravity(Gravity.CENTER);// 设置对齐显示方式
        tv.setTextSize(25);// 设置显示的字体大小
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(

                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

        addContentView(tv, params);

        mListViewArray.setEmptyView(tv);
        /*-------------------------判断若无数据时--------------------------------------------*/
    }

    /**
     * @desc 请求指定日期的整改记录列表
     */
    void doget(String record_date) {
        // Each call builds its own client; both callbacks below run on an OkHttp worker thread,
        // not the UI thread.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // The Authorization value is the token head and token joined with nothing between them, so
        // any separator must already be part of the head. The date is inserted as given; every
        // caller passes yyyy-MM-dd.
        Request request = new Request.Builder()
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .url(ServerUrl.URL + "/rectification/EnforcerCorrectDetail?law_enforcer_id=" +
                        MainActivity.userInfo.getUserId()+"&date="+record_date)
                .method("GET", null)
                .addHeader("Content-Type", "multipart/form-data; boundary=--------------------------641353851802190777463909")
                .build();
        //创建要执行的对象
        final Call call = client.newCall(request);
        //异步执行请求
        call.enqueue(new Callback() {
            @Override//请求失败时
            public void onFailure(Call call, IOException e) {
                Log.e("test", "有错误：" + e.getMessage());
                // OkHttp calls this on a background thread, so the Toast is shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RectifyRecordActivity.this, "请求失败，请开启网络或重新尝试！", Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }

            @Override//请求成功并返回
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test", "成功了吗？:" + response.isSuccessful());
                // The body can be read only once, so it is kept in str for both the log and the
                // handler; it is read before the status check, so even a 401 body is consumed.
                String str = response.body().string();
                // A 401 neither sends a message nor fills list; the runnable below still runs and
                // empties the shown rows.
                if (response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShowRelogin();
                        }
                    });
                    // Written on the OkHttp thread and read in onResume, so the reload happens
                    // when the user returns from the login screen or any other screen.
                    today_flag = 1;
                } else if (response.isSuccessful()) {
                    // The message is queued to the main thread before the runnable below, so
                    // handleMessage fills list before that runnable copies it.
                    message.what = 1;
                    message.obj = str;
                    if (message.obj != null)
                        handlerSetAdapter.sendMessage(message);  //子线程的汇报发送策略
                }
                Log.e("test", str);
                // Runs for every reply that reaches onResponse, whatever its status, and rebuilds
                // the adapter from list; each add calls notifyDataSetChanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //更新界面 加载信息
                        staffAdapter.clear();
                        for (int i = 0; i < list.size(); i++) {
                            staffAdapter.add(list.get(i));
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each reply replaces the records of the one before, so replies to quick day changes
            // are not merged.
            list.clear();
            try {
                // The body is expected to be an object whose data array holds one object per
                // record. A missing data key or any missing record field throws JSONException,
                // which ends parsing silently; records added before it stay in list.
                JSONObject jsonObject1 = new JSONObject((String) msg.obj);
                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        // data stays empty if the date key is missing, and keeps the raw server
                        // text if that text does not parse.
                        String data = "";
                        try {
                            data = jsonObject2.getString("date");
                            // Turns the server time into the display form by replacing the T with
                            // a space; parse reads from the start and ignores text after the
                            // seconds, such as a fraction.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date sd = sdf.parse(data);
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            data = sdf2.format(sd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        list.add(new StaffRecord(jsonObject2.getString("business_name"),
                                jsonObject2.getString("id"),
                                jsonObject2.getString("law_enforcer_id"),
                                data,
                                jsonObject2.getString("text_description"),
                                jsonObject2.getString("img"),
                                jsonObject2.getString("img_num"),
                                jsonObject2.getString("state"),
                                jsonObject2.getString("state_change_time")
                        ));
                    }
                }
            } catch (JSONException e) {

            }
        }
    };
    /**
     * @Description:下线提醒对话框
     */
    private void DialogShowRelogin() {
        // setCancelable(false) stops back presses and outside taps from closing it, so only its
        // two buttons do.
        new AlertDialog.Builder(this)
                // 设置对话框的标题
                .setTitle("温馨提示")
                // 设置对话框显示的内容
                .setMessage("您的身份已过期，请重新登陆！")
                //点击取消按钮是弹窗消失
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                //点击重新登录按钮后跳转登录选择界面
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This activity is not finished, so after login it resumes, and onResume
                        // reloads the records because today_flag was set with the 401.
                        Intent intent = new Intent(RectifyRecordActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();


    }

    //按当前日历日期更新日期显示
    public void update_time() {
        // Calendar.MONTH counts from 0, so 1 is added; DAY_OF_WEEK runs 1 to 7 starting with
        // Sunday, which the chain below maps to Chinese weekday names.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        // Once week holds a name, no later test matches it, so each value is mapped once; for
        // example 4 becomes 周三 and the header reads month, 月, day, 日, then 周三.
        if ("1".equals(week)) {
            week = "周日";
        }
        if ("2".equals(week)) {
            week = "周一";
        }
        if ("3".equals(week)) {
            week = "周二";
        }
        if ("4".equals(week)) {
            week = "周三";
        }
        if ("5".equals(week)) {
            week = "周四";
        }
        if ("6".equals(week)) {
            week = "周五";
        }
        if ("7".equals(week)) {
            week = "周六";
        }
        show_date.setText(month + "月" + day + "日 " + week);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通过requestCode来识别是否同一个页面
        if (resultCode == RESULT_OK && requestCode == 1) {
            //被调用activity在结束时通过Intent对象返回调用者的数据
            String textData = data.getStringExtra("date");

            // selectDate is used as the request date, so CalendarActivity must return it in
            // yyyy-MM-dd form; the calendar field moves to it, so the day buttons step from there.
            selectDate = data.getStringExtra("selectDate");
            Log.e("asasdasd",selectDate);
            // A parse failure is logged and leaves calendar on its old day; the request and header
            // below still use the returned values.
            try { calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(selectDate)); } catch (Exception e) { e.printStackTrace(); }
            list.clear();
            doget(selectDate);
            // The header takes CalendarActivity's own text instead of update_time's format.
            show_date.setText(textData);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts at 0, so the resume that follows onCreate does nothing here; only a
        // resume after a 401 reloads.
        if (today_flag == 1) {
            list.clear();
            // The adapter is emptied at once rather than waiting for the reply's runnable.
            staffAdapter.clear();
            doget(today);
            today_flag = 0;
        }
    }

    /**
     * One record as parsed from a reply; every field is a string, including ids, counts and state,
     * and Date holds the reformatted time. Being a non-static inner class, each instance keeps a
     * reference to the activity.
     */
    public class StaffRecord {

        String businessName;
        String Id;
        String lawEnforcerId;
        String Date;
        String textDescription;
        String Img;
        String ImgNum;
        String State;
        String StateChangeTime;
        public StaffRecord(String business_name, String id, String law_enforcer_id, String date, String text_description, String img, String img_num, String state,String state_change_time) {
            this.businessName = business_name;
            this.Id = id;
            this.lawEnforcerId = law_enforcer_id;
            this.Date = date;
            this.textDescription = text_description;
            this.Img = img;
            this.ImgNum = img_num;
            this.State = state;
            this.StateChangeTime=state_change_time;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getStateChangeTime() {
            return StateChangeTime;
        }

        public String getId() {
            return Id;
        }

        public String getDate() {
            return Date;
        }

        public String getImg() {
            return Img;
        }

        public String getImgNum() {
            return ImgNum;
        }

        public String getLawEnforcerId() {
            return lawEnforcerId;
        }

        public String getState() {
            return State;
        }

        public String getTextDescription() {
            return textDescription;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public void setStateChangeTime(String stateChangeTime) {
            StateChangeTime = stateChangeTime;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setDate(String date) {
            Date = date;
        }

        public void setImg(String img) {
            Img = img;
        }

        public void setImgNum(String imgNum) {
            ImgNum = imgNum;
        }

        public void setLawEnforcerId(String lawEnforcerId) {
            this.lawEnforcerId = lawEnforcerId;
        }

        public void setState(String state) {
            State = state;
        }

        public void setTextDescription(String textDescription) {
            this.textDescription = textDescription;
        }
    }

    /**
     * Draws the list it is given, which is the activity's mData; add and clear change that shared
     * list and redraw.
     */
    public class StaffAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<StaffRecord> mData;

        public StaffAdapter(LayoutInflater inflater, List<StaffRecord> data) {
            mInflater = inflater;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the record, so the click handler reads records from mData
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call, and the view passed in is not reused.
            View viewnew = mInflater.inflate(R.layout.item_staff_record_list, null);
            StaffRecord staffRecord = mData.get(i);
            TextView shop_name = (TextView) viewnew.findViewById(R.id.shop_name);
            TextView time = (TextView) viewnew.findViewById(R.id.record_time);
            TextView text = (TextView) viewnew.findViewById(R.id.rectify_text);

            shop_name.setText(staffRecord.getBusinessName());
            time.setText(staffRecord.getDate());
            text.setText(staffRecord.getTextDescription());

            return viewnew;
        }

        public void add(StaffRecord newdate) {
            // Each add triggers its own redraw, so copying n records from list redraws n times.
            mData.add(newdate);
            notifyDataSetChanged();//自动调用getview    用于更新数据变化及对应的显示
        }

        public void clear() {
            mData.clear();
            notifyDataSetChanged();
        }

    }


}
