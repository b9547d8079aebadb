/*
 * Lets the user pick a day on a MaterialCalendarView and returns it as soon as a date is selected:
 * the listener stores the day in currentDate, and getTime builds two result extras, sets RESULT_OK
 * and finishes.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.lanrevia.xianblcsgl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarActivity extends AppCompatActivity {
    //定义属性用来存储选择的时间
        CalendarDay currentDate; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        ImageView back_button=(ImageView)findViewById(R.id.back_button_incalendar);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        MaterialCalendarView materialCalendarView = (MaterialCalendarView) this.findViewById(R.id.calendarView);
        materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                //点击某一个日期的时候,会回调这个函数
                currentDate=date;
                getTime();
            }
        });
        // Pre-selects today in the view; currentDate is set only by the listener above.
        materialCalendarView.setSelectedDate(CalendarDay.today());
        Log.e("选择时间1",CalendarDay.today().toString());

    }
    /**
     * 获取当前选择的时间
     */
    public void getTime() {
        if (currentDate!= null) {
            // One is added to getMonth, treating it as zero-based like java.util.Calendar, so a
            // month index of 2 shows as 3 in the text.
            int month = currentDate.getMonth() + 1;
            int day = currentDate.getDay();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the chain below turns that
            // number into a Chinese weekday label, so 4 becomes 周三.
            String week = String.valueOf(currentDate.getCalendar().get(Calendar.DAY_OF_WEEK));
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
            //日期转字符窜
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            String selectDate = sf.format(currentDate.getDate());
            Log.e("select",selectDate);
            Intent intent = new Intent();
            // date is display text of month, 月, day, 日, a space and the weekday label; selectDate
            // is the yyyy-MM-dd form of the same day.
            intent.putExtra("date", month + "月" + day + "日 " + week);
            intent.putExtra("selectDate",selectDate);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
