/*
 * Collects the first page of a clearance request: project name, located address, project nature,
 * contact, volumes and a clearance date range. onCreate binds the views, builds one shared date
 * picker and wires the listeners. The next button checks every field in a fixed order and stops at
 * the first failure with a toast. When all checks pass, it fills the static wasteInfo and opens
 * NextGarbageIschargeActivity for a result; an OK result from that page is passed on to this
 * activity's caller, and then this page closes. The location row opens
 * GetDoorGarbageLocationActivity, and its result fills the address field.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.Waste;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GarbageIschargeActivity extends AppCompatActivity {

    //弃渣清运第一个页面
    private RelativeLayout location;
    private ImageView back_bt;
    private TextView ok_location;
    private EditText location_show;
    private Button next_bt;
    /**
     * Separates the second page's result from the location request, which uses code 1, inside
     * onActivityResult.
     */
    private static final int REQUEST_CODE_APPLY = 122;
    private EditText garbage_input_title;
    private EditText input_project_nature;
    private EditText garbage_input_people;
    private EditText garbage_input_phone;
    private EditText garbage_input_area;
    private EditText garbage_input_total_quantity;
    private EditText input_groove;
    private EditText garbage_input_soild;
    private TextView start_date;
    private TextView over_date;
    /**
     * A single picker serves both date fields: the view passed to show() comes back as v in
     * onTimeSelect, so the chosen date lands in whichever field was tapped.
     */
    private TimePickerView pvTime;//时间选择器

    /** 本页填写的清运信息 */
    public static Waste wasteInfo = null;
    /** 联系人电话号码 */
    private String pNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garbage_ischarge);
        // initView must run before setCalendar and the listeners below, because they dereference
        // the view fields it assigns.
        initView();
        setCalendar();
        //进入第二个页面
        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone text is read before validation so that the later isMobile check can
                // use it.
                pNumber = garbage_input_phone.getText().toString();
                if(garbage_input_title.getText().toString()==null||"".equals(garbage_input_title.getText().toString())){
                    Toast.makeText(GarbageIschargeActivity.this,"请输入项目名称",Toast.LENGTH_LONG).show();
                }else{
                    // The label keeps its initial text until a location result replaces it, so a
                    // typed address alone does not pass; the user must complete the location
                    // screen first.
                    if (ok_location.getText().toString().equals("点击定位")){
                        Toast.makeText(GarbageIschargeActivity.this,"请先定位",Toast.LENGTH_LONG).show();
                    }else{
                        if(location_show.getText().toString()==null||"".equals(location_show.getText().toString()))
                        {
                            Toast.makeText(GarbageIschargeActivity.this,"请输入详细地址",Toast.LENGTH_LONG).show();
                        }
                        else{
                            if(input_project_nature.getText().toString()==null||"".equals(input_project_nature.getText().toString())){
                                Toast.makeText(GarbageIschargeActivity.this,"请输入项目性质",Toast.LENGTH_LONG).show();
                            }else{
                                if(garbage_input_people.getText().toString()==null||"".equals(garbage_input_people.getText().toString())){
                                    Toast.makeText(GarbageIschargeActivity.this,"请输入联系人",Toast.LENGTH_LONG).show();
                                }
                                else{
                                    if(garbage_input_phone.getText().toString()==null||"".equals(garbage_input_phone.getText().toString())){
                                        Toast.makeText(GarbageIschargeActivity.this,"请输入联系电话",Toast.LENGTH_LONG).show();
                                    }else{
                                        // Runs only after the empty check, so a non-empty but
                                        // malformed number gets its own message.
                                        if(!isMobile(pNumber)){
                                            Toast.makeText(GarbageIschargeActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            if(garbage_input_area.getText().toString()==null||"".equals(garbage_input_area.getText().toString())){
                                                Toast.makeText(GarbageIschargeActivity.this,"请输入装修面积",Toast.LENGTH_LONG).show();
                                            }else{
                                                if(garbage_input_total_quantity.getText().toString()==null||"".equals(garbage_input_total_quantity.getText().toString())){
                                                    Toast.makeText(GarbageIschargeActivity.this,"请输入拆迁产生量",Toast.LENGTH_LONG).show();
                                                }else{
                                                    if(input_groove.getText().toString()==null||"".equals(input_groove.getText().toString())){
                                                        Toast.makeText(GarbageIschargeActivity.this,"请输入开挖产生量（包括沟槽）",Toast.LENGTH_LONG).show();
                                                    }else{
                                                        if(garbage_input_soild.getText().toString()==null||"".equals(garbage_input_soild.getText().toString())){
                                                            Toast.makeText(GarbageIschargeActivity.this,"请输入工程剩余渣土量",Toast.LENGTH_LONG).show();
                                                        }else{
                                                            if(start_date.getText().toString()==null||"".equals(start_date.getText().toString())){
                                                                Toast.makeText(GarbageIschargeActivity.this,"请输入清运开始时间",Toast.LENGTH_LONG).show();
                                                            }else{
                                                                if(over_date.getText().toString()==null||"".equals(over_date.getText().toString())){
                                                                    Toast.makeText(GarbageIschargeActivity.this,"请输入清运结束时间",Toast.LENGTH_LONG).show();
                                                                }else{
                                                                    // Only a return of 1 (end day before start day)
                                                                    // blocks submission. If the start is one day after
                                                                    // the end, the result is 1 and this toast shows. The
                                                                    // same day gives 2 and passes, and a parse failure
                                                                    // gives 0, which also passes.
                                                                    if (timeCompare(start_date.getText().toString(),over_date.getText().toString())==1){
                                                                        Toast.makeText(GarbageIschargeActivity.this,"开始时间不能晚于结束时间",Toast.LENGTH_LONG).show();
                                                                    }else{
                                                                        //初始化wasteInfo
                                                                        wasteInfo = new Waste();
                                                                        // Requires MainActivity.userInfo to be non-null
                                                                        // here; otherwise this line throws and the next page
                                                                        // is never opened.
                                                                        wasteInfo.setUser_id(MainActivity.userInfo.getUserId());
                                                                        wasteInfo.setUser_type(MainActivity.userInfo.getUserType());
                                                                        wasteInfo.setWaste_project_name(garbage_input_title.getText().toString());
                                                                        wasteInfo.setWaste_project_address(location_show.getText().toString());
                                                                        wasteInfo.setWaste_project_nature(input_project_nature.getText().toString());
                                                                        wasteInfo.setWaste_contact_people(garbage_input_people.getText().toString());
                                                                        wasteInfo.setWaste_contact_number(garbage_input_phone.getText().toString());
                                                                        wasteInfo.setWaste_decorate_area(garbage_input_area.getText().toString());
                                                                        wasteInfo.setWaste_demolition_produce_volume(garbage_input_total_quantity.getText().toString());
                                                                        wasteInfo.setWaste_dig_produce_volume(input_groove.getText().toString());
                                                                        wasteInfo.setWaste_surplus_soil_volume(garbage_input_soild.getText().toString());
                                                                        wasteInfo.setWaste_clear_start_time(start_date.getText().toString());
                                                                        wasteInfo.setWaste_clear_end_time(over_date.getText().toString());

                                                                        Intent intent = new Intent(getApplicationContext(), NextGarbageIschargeActivity.class);
                                                                        // Opened for a result so that a successful second
                                                                        // page can close this one as well; see
                                                                        // onActivityResult.
                                                                        startActivityForResult(intent, REQUEST_CODE_APPLY);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back icon shares the confirmation path with the hardware back key.
                DialogShowLeave();
            }
        });

        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing start_date makes the picker write its selection into this TextView.
                pvTime.show(start_date);
            }
        });
        over_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvTime.show(over_date);
            }
        });
        //进入定位界面
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GarbageIschargeActivity.this, GetDoorGarbageLocationActivity.class);
                // Request code 1 marks the location result in onActivityResult.
                startActivityForResult(intent,1);
            }
        });


    }
    //设置回退键
    @Override
    public void onBackPressed(){
        // Replaces the default behaviour, so the back key never closes the page without
        // confirmation.
        DialogShowLeave();
    }
    private void DialogShowLeave() {
        // Cancel only closes the dialog, and confirm finishes the activity, discarding what was
        // typed. setCancelable(false) means an outside tap or the back key cannot dismiss it; one
        // of the two buttons must be chosen.
        new AlertDialog.Builder(GarbageIschargeActivity.this)
                .setTitle("温馨提示")
                .setMessage("退出此界面，您填写的信息将会被清除！")
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
    //用来判断时间大小
    public int timeCompare(String startTime, String endTime) {
        // Stays 0 if either string fails to parse, because the exception is caught and ignored.
        int i = 0;
        // The pattern matches the one getTimes writes, so text set by the picker always parses
        // here.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        try {
            Date d1 = formatter.parse(startTime);
            Date d2 = formatter.parse(endTime);
            // Returns 1 when the end is earlier, 2 when both are the same instant, and 3 when the
            // end is later. Only whole days differ, since the format has no time part.
            if (d2.getTime() < d1.getTime()) {
                i = 1;
            } else if (d2.getTime() == d1.getTime()) {
                i = 2;
            } else if (d2.getTime() > d1.getTime()) {
                i = 3;
            }
        } catch (Exception e) {
        }
        return i;
    }
    private void setCalendar() {
        // 时间选择器
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // set(y, m, d) changes only the date fields, so startDate keeps the current time of day;
        // the lower bound of the range is today.
        Calendar startDate = Calendar.getInstance();
        startDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        Calendar endDate = Calendar.getInstance();
        // Calendar months start at 0, so month index 11 is December.
        endDate.set(2050, 11, 28);
        // The picker's range stops past dates from being chosen; the validation above checks only
        // the order of the two dates.
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date,View v) {
                // The cast holds because show() is always called with one of the two date
                // TextViews.
                TextView dateView =(TextView)v;
                dateView.setText(getTimes(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "", "")
                .isCenterLabel(true)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .setCancelText("取消")
                .setSubmitText("确认")
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.BLUE)
                .build();
    }
    private String getTimes(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The output has the form year-month-day with zero-padded month and day, which timeCompare
        // parses back.
        return format.format(date);
    }

    private void initView() {
        //第一个页面
        back_bt = (ImageView)findViewById(R.id.back_button_ingarbagefirst);
        location = (RelativeLayout) findViewById(R.id.replace);
        ok_location = (TextView)findViewById(R.id.ok_getlocation);
        location_show =(EditText)findViewById(R.id.garbage_input_location);
        start_date =(TextView) findViewById(R.id.input_start_date);
        over_date =(TextView)findViewById(R.id.input_over_date);
        next_bt = (Button)findViewById(R.id.confirm_next_forsure_ingarbage);
        location = (RelativeLayout) findViewById(R.id.replace);
        back_bt = (ImageView)findViewById(R.id.back_button_ingarbagefirst);
        garbage_input_title = (EditText)findViewById(R.id.garbage_input_title);
        input_project_nature = (EditText)findViewById(R.id.input_project_nature);
        garbage_input_people = (EditText)findViewById(R.id.garbage_input_people);
        garbage_input_phone = (EditText)findViewById(R.id.garbage_input_phone);
        garbage_input_area = (EditText)findViewById(R.id.garbage_input_area);
        garbage_input_total_quantity =(EditText)findViewById(R.id.garbage_input_total_quantity);
        input_groove =(EditText)findViewById(R.id.input_groove);
        // The two date fields are TextViews filled by the picker, not typed input, unlike the
        // EditTexts bound here.
        garbage_input_soild =(EditText)findViewById(R.id.garbage_input_soild);
    }

    //处理定位结果和申请结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of the location screen leaves
        // the prompt text and keeps blocking submission.
        if (resultCode == RESULT_OK){
            if (requestCode==1){
                // Assumes data is non-null with a "location" extra whenever the location screen
                // returns OK.
                String location = data.getStringExtra("location");
                location_show.setText(location);
                ok_location.setText("已定位");
            }else if (requestCode==REQUEST_CODE_APPLY){
                // Returns the intent that launched this page with RESULT_OK, so this page's own
                // caller also sees success once the second page succeeds.
                Intent intent = getIntent();
                setResult(RESULT_OK,intent);
                finish();
            }

        }

    }

    /**
     * The number must be exactly 11 digits: a leading 1, then one of 3, 4, 5, 7, 8 or 9, then nine
     * more digits. matches() tests the whole string, so a 10-digit number or one whose second
     * digit is 2 fails.
     */
    public static boolean isMobile(String phone) {
        String  telRegex = "[1][345789]\\d{9}";
        // Null or empty input returns false before the regex is applied.
        if (TextUtils.isEmpty(phone)) return false;
        else return phone.matches(telRegex);
    }
}
