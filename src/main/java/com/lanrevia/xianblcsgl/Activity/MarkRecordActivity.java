/*
 * Shows the score rows the server returns for one day, and lets the user step a day back or
 * forward or pick a date through CalendarActivity. Each date change refreshes the header through
 * update_time, clears list and calls doget, which sends an authorized GET on an OkHttp worker
 * thread. A successful reply goes to handlerSetAdapter on the main thread, which parses rows into
 * list. A runnable posted after it copies list into mData through the adapter. A 401 reply shows
 * the re-login dialog and sets today_flag, so onResume reloads today when the user returns.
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
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkRecordActivity  extends AppCompatActivity {

    private ListView mListViewArray;
    /**
     * Rows parsed by handlerSetAdapter for the latest request; the UI-thread runnable in doget
     * copies them into mData, so callers clear it before each doget.
     */
    private List<MarkData> list = new ArrayList<>();
    private MarkReAdapter markReAdapter;
    /**
     * Backing list of markReAdapter; the adapter's add and clear change this same object, so
     * replacing it would separate the two.
     */
    private List<MarkData> mData = new ArrayList<>();
    private TextView show_date ;//日期
    private String selectDate = null; //选中的日期
    /**
     * Day currently shown: the previous/next buttons move it by one day, onActivityResult sets it
     * to the picked date and onResume resets it to now.
     */
    Calendar calendar = Calendar.getInstance();
    //获取现在时间
    int month;
    /**
     * Set by update_time from calendar and only used to build the header text.
     */
    int day;
    String week;
    /**
     * yyyy-MM-dd text of the day onCreate ran; onResume reloads this stored value rather than
     * computing a new one.
     */
    private String  today;
    //今天日期

    private int today_flag =0 ;
    /**
     * Number of the latest doget; the handler drops the reply of an earlier one, so a quick second
     * tap on previous/next does not mix the rows of two days.
     */
    private int lastRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_record);

        ImageView back_button = findViewById(R.id.back_button_inmark_record1) ;
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        show_date = findViewById(R.id.show_date_inmark) ;

        mListViewArray = findViewById(R.id.staff_record_inmark);//得到ListView对象的引用
        markReAdapter = new MarkReAdapter(getLayoutInflater(),mData);
        mListViewArray.setAdapter(markReAdapter);// 为ListView设置Adapter

        // The header and the first request both come from the same calendar, so the first load is
        // the current day.
        update_time();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        today = sf.format(calendar.getTime());
        list.clear();
        doget(today);

        //选择日期响应
        findViewById(R.id.layout_calendar_inmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                // Request code 1 is the value onActivityResult checks before reading the picked
                // date.
                startActivityForResult(intent,1);
            }
        });

        //前一天
        Button day_before_button = findViewById(R.id.calendar_day_before_inmark) ;
        day_before_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year, so stepping back from the first of a
                // month lands on the last day of the previous month.
                calendar.add(Calendar.DATE,-1);
                update_time();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String recordDate = sf.format(calendar.getTime());//当前日期

                // The handler only appends to list, so without this clear the rows of the day
                // shown before would stay in front of the new ones.
                list.clear();
                doget(recordDate);
            }
        });
        //后一天
        Button day_after_button = findViewById(R.id.calendar_day_after_inmark) ;
        day_after_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.DATE,1);
                update_time();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String recordDate = sf.format(calendar.getTime());//当前日期

                list.clear();
                doget(recordDate);
            }
        });


        // The message view is added over the content layout and given to the ListView, which shows
        // it only while the adapter has no rows.
        TextView tv = new TextView(this);
        tv.setText("没有查询到数据");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(25);
        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        this.addContentView(tv, params);
        mListViewArray.setEmptyView(tv);
    }

    /**
     * Requests the rows for one day. The callers here format record_date as yyyy-MM-dd, except the
     * picked date, which is passed on as CalendarActivity returned it.
     */
    void  doget(String record_date)
    {
        // Taken before the call so the reply can carry the number of the request that produced it.
        final int current = ++lastRequest;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        // user_id and token come from MainActivity.userInfo, so that object must be filled before
        // this activity runs.
        Request request = new Request.Builder()
                .url(ServerUrl.URL+"/rectification/getDateScore?user_id="+ MainActivity.userInfo.getUserId() +"&date=" + record_date)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken())
                .addHeader("Content-Type", "multipart/form-data; boundary=--------------------------641353851802190777463909")
                .build();

        Call call= client.newCall(request);

        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("test","有错误："+e.getMessage());
                // The callback runs on a worker thread, so the Toast is shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MarkRecordActivity.this,"请求失败，请开启网络或重新尝试！",Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                Log.e("test","成功了吗？:"+response.isSuccessful());


                // The body can be read only once; it is read before the status check so it is
                // logged in every branch.
                String str = response.body().string();

                if (response.code() == 401)
                {
                    // The dialog is shown on the UI thread; today_flag makes onResume reload today.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogShow();
                        }
                    });
                    today_flag=1;
                }
                else if(response.isSuccessful()){
                    message.what = 1;
                    message.obj = str;
                    // arg1 carries the request number that handleMessage compares with
                    // lastRequest.
                    message.arg1 = current;
                    if (message.obj != null)
                        handlerSetAdapter.sendMessage(message);
                }
                Log.e("test", str);
                // Posted after sendMessage, this runnable reaches the main queue behind the
                // handler message, so list already holds the parsed rows when it copies them. It
                // runs for every received response; for a 401 or other failing status, list stays
                // as the caller cleared it and the copy empties the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        markReAdapter.clear();
                        for(int i = 0 ; i < list.size();i++){
                            markReAdapter.add(list.get(i));
                        }

                    }
                });
            }
        });
    }

    /**
     * Created in a field initializer on the main thread, so it binds to the main looper and
     * handleMessage runs there, where list is also read.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != lastRequest)
                return;
            JSONObject jsonObject1;
            try {
                // Expects an object whose data key is an array. Any missing key, including one of
                // the four row fields, throws JSONException, which is swallowed: rows parsed
                // before the bad one stay in list and later ones are skipped.
                jsonObject1 = new JSONObject((String) msg.obj);
                JSONArray jsonArray = jsonObject1.getJSONArray("data");
                if (jsonArray != null)
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        list.add(new MarkData(
                                jsonObject2.getString("business_name"),
                                jsonObject2.getString("date"),
                                jsonObject2.getString("score"),
                                jsonObject2.getString("remark")
                        ));

                    }

            } catch (JSONException ignored) {

            }
        }
    };

    /**
     * One score row as received. All values stay strings, and mark_date keeps the server's full
     * timestamp, which getView shortens.
     */
    private class MarkData{

        String business_name;
        String mark_date;
        String score ;
        String remark;

        /**
         * Argument order is name, date, score, remark, the order handlerSetAdapter passes them.
         */
        public MarkData(String businessname,String markdate,String score,String remark){
            business_name = businessname;
            mark_date = markdate;
            this.score = score ;
            this.remark = remark ;

        }

        public String getScore() {
            return score;
        }

        public String getRemark() {
            return remark;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public String getMark_date() {
            return mark_date;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public void setMark_date(String mark_date) {
            this.mark_date = mark_date;
        }

    }

    //设置MarkRecordData的Adapter
    private class MarkReAdapter extends BaseAdapter{
        private LayoutInflater mmInflater;
        private List<MarkData> mmData ;

        /**
         * mData is the activity's list, so mmData and the add and clear methods below all use one
         * object.
         */
        public MarkReAdapter(LayoutInflater mInflater, List<MarkData> mData) {
            super();
            this.mmInflater = mInflater;
            this.mmData = mData;
        }



        @Override
        public int getCount() {
            return mmData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the MarkData.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View myView;
            // A new row is inflated on every call; the recycled view argument is not reused.
            myView = mmInflater.inflate(R.layout.item_mark_list, null);
            MarkData markData = mmData.get(i);
            TextView shop_name = myView.findViewById(R.id.shop_name_inmark);
            TextView time = myView.findViewById(R.id.record_time_inmark);
            TextView text = myView.findViewById(R.id.rectify_text_inmark);
            TextView score_mark = myView.findViewById(R.id.score_inmark);


            shop_name.setText(markData.getBusiness_name());
            text.setText(markData.getRemark());
            score_mark.setText("评分："+markData.getScore());
            String dateText = markData.getMark_date();
            // Keeps the text before the first T, the date part of the timestamp. A value without T
            // makes indexOf return -1, and substring then throws.
            time.setText(dateText.substring(0,dateText.indexOf("T")));

            return myView;
        }

        /**
         * Must run on the UI thread, as it does from doget's runnable and onResume, because
         * notifyDataSetChanged makes the ListView redraw.
         */
        public void add(MarkData newdate){
            mData.add(newdate);
            notifyDataSetChanged();
        }
        public void clear(){
            mData.clear();
            notifyDataSetChanged();
        }

    }

    //当用户登录信息过期后，跳转重新登录的dialog
    private void DialogShow() {


        // setCancelable(false) keeps back and outside taps from closing it, so only the two
        // buttons dismiss it.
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
                        // This activity is not finished, so coming back to it calls onResume,
                        // where the today_flag set by the 401 branch reloads today.
                        Intent intent = new Intent(MarkRecordActivity.this, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
    /**
     * Writes the day held in calendar to show_date as month, day and weekday, for example 3月5日 周三.
     */
    public void update_time(){

        // Calendar.MONTH counts from 0, so January becomes 1.
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A value of 4 becomes the text "4"
        // and matches only the third-weekday branch, giving 周三.
        week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if("1".equals(week)){
            week ="周日";
        }
        if("2".equals(week)){
            week ="周一";
        }
        if("3".equals(week)){
            week ="周二";
        }
        if("4".equals(week)){
            week ="周三";
        }
        if("5".equals(week)){
            week ="周四";
        }
        if("6".equals(week)){
            week ="周五";
        }
        if("7".equals(week)){
            week ="周六";
        }
        show_date.setText(month+"月"+day+"日 "+week);
    }


    /**
     * Handles the date chosen in CalendarActivity; other request codes and cancelled results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //resultCode == RESULT_OK 表示数据被正确返回

        if (resultCode == RESULT_OK && requestCode == 1) {
            //得到新Activity 关闭后返回的数据
            String textData = data.getStringExtra("date") ;
            // If parsing fails, calendar stays on the old day while the list and header show the
            // picked one, so the buttons then step from the old day.
            selectDate = data.getStringExtra("selectDate");
            Log.e("asasdasd", selectDate);
            // The picked date reloads the data, sets the header and moves calendar, so the
            // previous/next buttons step from the picked day.
            try { calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(selectDate)); } catch (Exception e) { e.printStackTrace(); }
            list.clear();
            doget(selectDate);
            // The header uses the text CalendarActivity sent in "date" rather than update_time's
            // format.
            show_date.setText(textData);

        }
    }
    /**
     * Also runs right after onCreate, when today_flag is still 0, so the first start sends no
     * second request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ( today_flag ==1)
        {
            list.clear();
            // The adapter is cleared right away so the old rows are not shown while today's
            // request runs, and the calendar and header go back to today with it.
            markReAdapter.clear();
            // A new instance replaces the field, and update_time reads the field, so the header
            // shows the current day.
            calendar = Calendar.getInstance();
            update_time();
            doget(today);
            today_flag =0 ;

        }

    }
}
