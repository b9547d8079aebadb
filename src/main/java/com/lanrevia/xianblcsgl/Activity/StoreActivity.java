/*
 * Shows one store's profile, fetched from the server using the "storeid" extra, in a three-page
 * ViewPager: score records, rectification records and an empty page, with a sliding indicator
 * under the tabs. onCreate starts the asynchronous GetStoreInfo request before Page builds the
 * views and adapters. This order works because the reply reaches handlerSetAdapter on the main
 * thread only after onCreate has returned. The handler parses the JSON into Score and Broke rows
 * and switches the empty-state notices. Which parts are visible, and the operator value passed on,
 * depend on the user type and id in MainActivity.userInfo.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.Adapter.BrokeAdapter;
import com.lanrevia.xianblcsgl.Adapter.InspectAdapter;
import com.lanrevia.xianblcsgl.Broke;
import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.Score;
import com.lanrevia.xianblcsgl.ServerUrl;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for ChooseRectifyOrMarkActivity; onActivityResult matches it to decide whether
     * to reload the store.
     */
    private static int REQUEST_CODE_CHANGE = 10;
    /**
     * Wraps mBroke and is built in Page; the handler adds each parsed Broke through it.
     */
    private BrokeAdapter brokeAdapter;
    private InspectAdapter inspectAdapter;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private LoadingDialog loadingDialog;
    private List<Broke> mBroke = new ArrayList<>();//存数被检查场所得违规信息
    /**
     * Score rows for the first page, wrapped by inspectAdapter; the inspect list's click handler
     * indexes this list directly.
     */
    private List<Score> mInspect = new ArrayList<>();
    /**
     * Set to 1 in Page only when a user of type 0–9 or -3 opens a store other than their own; it
     * then keeps the "no records" notice hidden, since the broke list is replaced by promt.
     */
    private int flag = 0;//判断是否为被检查场所
    /**
     * Passed to RectifyActivity. It is 1 when the store views its own page, is passed as 2 when the
     * current user is the law enforcer of the clicked record, and is 0 otherwise.
     */
    private int operator=  0;

    private ImageView back_button;
    private TextView tv_storePid;
    private TextView tv_address;
    private TextView tv_contactName;
    private TextView tv_contactMobile;
    private TextView promt;
    private LinearLayout layout_person;
    private LinearLayout layout_phone;
    private LinearLayout layout_record;
    private ListView lv_inspect;
    private ListView lv_broke;
    private TextView show_content_incorrectlist;
    private TextView show_content_inscorelist;

    //----------------------------------页表设置----------------
    private ViewPager viewPager;//页卡内容
    private TextView inspectLayout;
    private TextView brokeLayout;
    private TextView moreLayout;
    private ImageView scrollbar;//滑动图片
    /**
     * Left margin in pixels that centres the indicator image within one third of the screen width;
     * computed in Page.
     */
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;//滑动图片的宽度
    private ArrayList<View> pageview;//把页面添加到这个集合中
    /**
     * Distance in pixels between the indicator's positions on adjacent tabs, equal to 2 * offset +
     * bmpW.
     */
    private int one;
    /**
     * Store id read from the intent; reused for the refresh request and passed to
     * ChooseRectifyOrMarkActivity.
     */
    private String storePid=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        Intent intent = getIntent();
        storePid = intent.getStringExtra("storeid");
        // The request only shows the loading dialog and enqueues the call, so Page still sets up
        // the TextViews and adapters before any reply is handled.
        GetStoreInfo(storePid);


        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Page();//加载页表设置
        Button record_button=findViewById(R.id.btn_record);
        record_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreActivity.this, ChooseRectifyOrMarkActivity.class);
                intent.putExtra("storeid",storePid);
                // A RESULT_OK reply for this request code triggers the reload in onActivityResult.
                startActivityForResult(intent,REQUEST_CODE_CHANGE);
            }
        });
    }

    //-----------------------------------页表事件-------------------------------------------------

    private void Page() {
        //-------------------------------页表设置-----------------------------
        viewPager = findViewById(R.id.viewPager);
        LayoutInflater inflater = getLayoutInflater();
        tv_storePid = findViewById(R.id.tv_storePid);
        tv_address = findViewById(R.id.tv_address);
        tv_contactName = findViewById(R.id.tv_contactName);
        tv_contactMobile = findViewById(R.id.tv_contactMobile);
        layout_record=findViewById(R.id.layout_record);

        // The three pages are inflated once and kept in pageview; the pager adds and removes these
        // same instances rather than inflating new ones.
        View view1 = inflater.inflate(R.layout.inspect_list, null);
        View view2 = inflater.inflate(R.layout.broke_list, null);
        View view3 = inflater.inflate(R.layout.none, null);

        inspectLayout = findViewById(R.id.inspectLayout);
        brokeLayout = findViewById(R.id.brokeLayout);
        moreLayout = findViewById(R.id.moreLayout);
        scrollbar = findViewById(R.id.scrollbar);
        // lv_inspect and show_content_inscorelist belong to the first page and lv_broke, promt and
        // show_content_incorrectlist to the second, so they must be looked up in those inflated
        // views, not in the activity layout.
        lv_inspect = view1.findViewById(R.id.lv_inspect);
        lv_broke = view2.findViewById(R.id.lv_broke);
        promt = view2.findViewById(R.id.promt);
        show_content_incorrectlist = view2.findViewById(R.id.show_content_incorrectlist);
        show_content_inscorelist = view1.findViewById(R.id.show_content_inscorelist);
        layout_person=findViewById(R.id.layout_person);
        layout_phone=findViewById(R.id.layout_phone);

        // Types 0–9 and -3 take this branch. Such a user viewing their own id sees the broke list
        // with operator 1. Viewing another store shows promt instead and hides the contact rows.
        // For example, type "5" with a different id gives flag 1. All other types see the list
        // with operator left at 0.
        if ((Integer.valueOf(MainActivity.userInfo.getUserType()) >= 0 && Integer.valueOf(MainActivity.userInfo.getUserType()) <= 9)
                || Integer.valueOf(MainActivity.userInfo.getUserType()) == -3) {//执法者或者被检查场所进入自己查询页面的情况下
            if (storePid.equals(MainActivity.userInfo.getUserId())) { //说明是被检查场所进入查看自己的页面
                lv_broke.setVisibility(View.VISIBLE);
                promt.setVisibility(View.GONE);
                operator= 1;
            } else {
                lv_broke.setVisibility(View.GONE);
                promt.setVisibility(View.VISIBLE);
                layout_person.setVisibility(View.GONE);
                layout_phone.setVisibility(View.GONE);
                flag = 1;
            }
        } else {
            lv_broke.setVisibility(View.VISIBLE);
            promt.setVisibility(View.GONE);
        }

        // The record button area is hidden for any type of 10 or lower other than -1 and -2. For
        // example, types 3 and -3 hide it, while -1, -2 and 11 show it.
        if(Integer.valueOf(MainActivity.userInfo.getUserType()) != -2
         && Integer.valueOf(MainActivity.userInfo.getUserType()) != -1
         && Integer.valueOf(MainActivity.userInfo.getUserType()) <= 10){
            layout_record.setVisibility(View.GONE);
        }else{
            layout_record.setVisibility(View.VISIBLE);
        }

        // Both adapters are built over the activity's lists, so the empty checks in the handler
        // and the click handlers read the same data the rows are made from.
        inspectAdapter = new InspectAdapter(getLayoutInflater(), mInspect);
        lv_inspect.setAdapter(inspectAdapter);
        brokeAdapter = new BrokeAdapter(getLayoutInflater(), mBroke);
        lv_broke.setAdapter(brokeAdapter);
        lv_inspect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(StoreActivity.this, MarkDetailActivity.class);
                // Position i indexes mInspect directly, which relies on the adapter showing that
                // list in the same order.
                intent.putExtra("id", mInspect.get(i).getId());
                startActivity(intent);
            }
        });
        lv_broke.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Compares the current user with the enforcer of the tapped record. On a match the
                // value is 2; otherwise the page's own operator value (1 or 0) is passed.
                int op = (MainActivity.userInfo.getUserId().equals(mBroke.get(i).getLawId()))?2:operator;
                Intent intent = new Intent(getApplicationContext(), RectifyActivity.class);
                intent.putExtra("operator",op);
                // RectifyActivity receives the record id together with the operator value chosen
                // above.
                intent.putExtra("coercive_corrective_id",mBroke.get(i).getId());
                startActivity(intent);
            }
        });


        // The three tab labels share the activity's onClick, which maps each one to a page index.
        inspectLayout.setOnClickListener(this);
        brokeLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        pageview = new ArrayList<View>();
        // 将要分页显示的View装入数组中
        pageview.add(view1);
        pageview.add(view2);
        pageview.add(view3);

        // 每个页面的Adapter
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            // 获得size
            public int getCount() {
                return pageview.size();
            }

            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison is enough because instantiateItem returns the page view
                // itself as its key.
                return view == object;
            }

            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageview.get(position));
            }

            // Adds the stored view for this position to the pager and returns that same view as
            // the key checked by isViewFromObject.
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageview.get(position));
                return pageview.get(position);
            }
        };


// 绑定Adapter
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        // The bitmap is decoded only to read its width, which sizes the indicator's travel.
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.scrollbar).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Integer arithmetic. With a 1080-pixel-wide screen and a 120-pixel image, offset = (360 -
        // 120) / 2 = 120 and one = 240 + 120 = 360.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        one = offset * 2 + bmpW; // 页卡1 -> 页卡2 偏移量
        Matrix matrix = new Matrix();
        // Places the indicator under the first tab before any page change animates it.
        matrix.postTranslate(offset, 0);
        scrollbar.setImageMatrix(matrix);// 设置动画初始位置

    }

    @Override
    public void onClick(View view) {
        // Selecting the page fires MyOnPageChangeListener, which moves the indicator; any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.brokeLayout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.inspectLayout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.moreLayout:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    private void GetStoreInfo(final String id) {
        // A new dialog is created on every call, including reloads, and each response path below
        // closes the current one.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText("正在加载中")
                .closeSuccessAnim()
                .show();

        // The store id is appended to the query string as given.
        String url = ServerUrl.URL + "/business/storeById?store_Id=" + id;
        Log.d("URL:",  "-----"+url);
        // The Authorization value is the token head followed directly by the token, both taken
        // from MainActivity.userInfo.
        Request request = new Request.Builder().addHeader("Authorization", MainActivity.userInfo.getTokenHead() + MainActivity.userInfo.getToken()).url(url).build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run on a background thread, so the dialog and the Toast are
                // handled on the UI thread.
                Log.d("NetworkError", e + "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.close();
                        Toast.makeText(StoreActivity.this, "连接服务器失败，请开启网络或稍后尝试！", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The message carries the raw body text to the main-thread handler, which parses
                // it. what is set to 1 but handleMessage does not read it.
                Message message = new Message();
                Log.d("返回码1:", response.isSuccessful() + "");

                // A 401 means the session has ended, so the user is offered a re-login instead of
                // an error. Neither branch reads the body, so the response is closed here.
                if (response.code() == 401) {
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.close();
                            DialogShowRelogin();
                        }
                    });
                } else if (!response.isSuccessful()) {
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.close();
                        }
                    });
                    // The close is posted to the UI thread before this exception ends the
                    // callback, so the dialog still closes on error codes other than 401.
                    throw new IOException("Unexpected code " + response);
                } else {
                    message.what = 1;
                    // string() reads the whole body into memory, which also releases the response.
                    message.obj = response.body().string();
                    if (message.obj != null) {
                        Log.e("来着没", "ssss");
                        handlerSetAdapter.sendMessage(message);
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerSetAdapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject object = new JSONObject((String) msg.obj);
                if (object != null) {
                    // "data" is read as text and parsed again as an object; it must hold the
                    // fields below, or a JSONException skips to the catch.
                    JSONObject jsonObject = new JSONObject(object.getString("data"));
                    if (jsonObject != null) {
                        String businessName = jsonObject.getString("business_name");
                        String address = jsonObject.getString("address");
                        String contactName = jsonObject.getString("responsibility_people");
                        String contactMobile = jsonObject.getString("phone");

                        tv_storePid.setText(businessName);
                        tv_address.setText(address);
                        tv_contactName.setText(contactName);
                        tv_contactMobile.setText(contactMobile);

                        // Every field of each "ScoreList" entry is required. A missing one stops
                        // parsing, but rows already added stay in the list.
                        JSONArray inspectList = new JSONArray(jsonObject.getString("ScoreList"));
                        for (int i = 0; i < inspectList.length(); i++) {
                            JSONObject jsonInspectList = inspectList.getJSONObject(i);
                            String id = jsonInspectList.getString("id");
                            String user_id = jsonInspectList.getString("user_id");
                            String user_name = jsonInspectList.getString("user_name");
                            String date = jsonInspectList.getString("date");
                            String remark = jsonInspectList.getString("remark");
                            String score = jsonInspectList.getString("score");

                            Score score1 = new Score(id, user_id, user_name, date, remark, score);
                            inspectAdapter.add(score1);
                        }
                        // "correct" entries become Broke rows; law_enforcer_id is later compared
                        // with the current user id in the broke list's click handler.
                        JSONArray brokeList = new JSONArray(jsonObject.getString("correct"));

                        for (int i = 0; i < brokeList.length(); i++) {
                            JSONObject jsonBrokeList = brokeList.getJSONObject(i);
                            String correctid = jsonBrokeList.getString("id");
                            String law_id = jsonBrokeList.getString("law_enforcer_id");
                            String first_time = jsonBrokeList.getString("date");
                            String enforcer = jsonBrokeList.getString("enforcer");
                            String state = jsonBrokeList.getString("state");
                            String state_change_time = jsonBrokeList.getString("state_change_time");
                            Broke tempBroke = new Broke(correctid, law_id, first_time, enforcer, state, state_change_time);
                            brokeAdapter.add(tempBroke);

                        }

                    }
                }
                // The empty notice for rectifications appears only when the list is empty and the
                // list itself is shown (flag 0). For example, a store viewing its own empty record
                // gets the notice.
                if (mBroke.size() == 0 && flag == 0) {
                    show_content_incorrectlist.setVisibility(View.VISIBLE);
                } else {
                    show_content_incorrectlist.setVisibility(View.GONE);
                }
                if (mInspect.size() == 0) {
                    show_content_inscorelist.setVisibility(View.VISIBLE);
                } else {
                    show_content_inscorelist.setVisibility(View.GONE);
                }
                // Reached only when parsing finishes; an exception skips the empty-state updates
                // and closes the dialog in the catch.
                loadingDialog.close();

            } catch (JSONException e) {
                Log.d("ParseNewsJsonError:", e + "");
                loadingDialog.close();
            }

        }
    };

    //重新登陆提示
    private void DialogShowRelogin() {
        // setCancelable(false) means only the two buttons dismiss the prompt, not the back key or
        // an outside touch.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您的身份已过期，请重新登陆！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(StoreActivity.this, LoginSelectActivity.class);
                        // Opens the login selection screen on top without finishing this activity.
                        startActivity(intent);

                    }
                }).setCancelable(false).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK return reloads. Adapters and lists are cleared first because the
        // handler appends rows, so a reload without clearing would show every record twice.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHANGE) {
                inspectAdapter.clear();
                brokeAdapter.clear();
                mInspect.clear();
                mBroke.clear();
                GetStoreInfo(storePid);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Moves the indicator under the selected tab with a 200 ms horizontal TranslateAnimation.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0://用来定义如何从一个部件过渡到另一个部件
                    // Target x positions are 0, one and one * 2 for pages 0, 1 and 2. With the
                    // example widths, the indicator slides from 360 to 0 when page 0 is selected.
                    animation = new TranslateAnimation(one, 0, 0, 0);//设置动画
                    break;
                case 1:
                    animation = new TranslateAnimation(offset, one, 0, 0);//设置动画
                    break;
                case 2:
                    animation = new TranslateAnimation(offset, one * 2, 0, 0);//设置动画
                    break;
            }
            currIndex = position;
            // Fill-after keeps the image at its end position after the animation, since the
            // animation does not move the view's real layout.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);//设置动画时间
            scrollbar.startAnimation(animation);//滑动条开始动画   这里是使用动画
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
