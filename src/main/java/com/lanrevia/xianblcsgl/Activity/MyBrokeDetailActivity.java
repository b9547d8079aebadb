/*
 * Shows one entry of a broke list: the intent carries the whole list response as a JSON string
 * plus the id of the entry to display. DealJson parses that string into BrokeContent objects.
 * onCreate then fills the text views and up to two Glide images from the entry whose id matches.
 * Tapping an image opens PictureDisplayActivity with that image's URL.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrevia.xianblcsgl.BrokeContent;
import com.lanrevia.xianblcsgl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBrokeDetailActivity extends AppCompatActivity {
    private TextView Mybrokecontent;
    private TextView Mybrokeaddress;
    private TextView Mybroketime;
    private ImageView Mybrokeimag;
    private ImageView Backbutton;
    /**
     * Id of the entry to show, read from the "brokeId" extra and compared with each parsed entry's
     * getBrokeId.
     */
    private String brokeId;
    private ImageView Mybrokeimag1;
    private List<BrokeContent> list = new ArrayList<>();
    /**
     * Full response text from the "brokejson" extra; DealJson reads the array at data.brokelist.
     */
    private String brokeJson;
    private String urlPath = null;  // 第一张图片的path
    private String imagUrl1 = null ; // 第二张图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_broke_detail);
        Mybrokecontent = findViewById(R.id.mybrokedetail_content);
        Mybrokeaddress = findViewById(R.id.mybrokeaddress);
        Mybroketime = findViewById(R.id.mybroketime);
        Mybrokeimag = findViewById(R.id.mybrokeimag);
        Mybrokeimag1 = findViewById(R.id.mybrokeimag1);
        Backbutton = findViewById(R.id.mybrokedetail_backbutton);
        // The listeners read urlPath and imagUrl1 when tapped, after the loop below has set them.
        // With no matching entry, or with one image for the second view, the extra passed is null.
        Mybrokeimag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No",urlPath); // 将图片地址传给图片显示界面
                startActivity(intent);
            }
        });
        Mybrokeimag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("No",imagUrl1); // 将图片地址传给图片显示界面
                startActivity(intent);
            }
        });
        Intent intent = getIntent();
        brokeId = intent.getStringExtra("brokeId");
        brokeJson = intent.getStringExtra("brokejson");
        // Must run before the loop, which only searches list.
        DealJson(brokeJson);
        // The loop does not stop at the first match, so if several entries share the id, the last
        // one's values are shown.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBrokeId().equals(brokeId)) {
                Mybrokecontent.setText(list.get(i).getBrokeContent());
                // Keeps the part of brokeTime before the first T; a time without T makes substring
                // throw.
                Mybroketime.setText(list.get(i).getBrokeTime().substring(0, list.get(i).getBrokeTime().indexOf("T")));
                Mybrokeaddress.setText(list.get(i).getBrokeAddress());
                // brokeImgNumb must be an integer string, or Integer.valueOf throws. For 0 or 1
                // the whole brokeImg is used as one URL and the second view is hidden.
                if (Integer.valueOf(list.get(i).getBrokeImageNumb()) < 2) {
                    Mybrokeimag1.setVisibility(View.GONE);
                    urlPath = list.get(i).getBrokeImage();
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.progress_animation);
                    // Glide is bound to the application context, so the load follows the
                    // application's lifecycle rather than this activity's.
                    Glide
                            .with(getApplicationContext()) // 上下文
                            .load(urlPath)                 //加载
                            .apply(requestOptions)         // 加载动画
                            .into(Mybrokeimag);            // 加载进去
                }
                else
                {
                    String imag1 = list.get(i).getBrokeImage();
                    // Splits at the first semicolon: "a;b" gives urlPath "a" and imagUrl1 "b",
                    // while "a;b;c" gives imagUrl1 "b;c". A value without a semicolon makes
                    // indexOf return -1, and substring(0, -1) throws.
                    urlPath = imag1.substring(0,imag1.indexOf(";"));
                    imagUrl1 = imag1.substring(imag1.indexOf(";")+1);
                    Log.e("sadad", imagUrl1);
                    // One placeholder option object is shared by both image loads.
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.progress_animation);
                    Glide
                            .with(getApplicationContext()) // 上下文
                            .load(urlPath)                 //加载
                            .apply(requestOptions)         // 加载动画
                            .into(Mybrokeimag);            // 加载到view

                    Glide
                            .with(getApplicationContext()) // 上下文
                            .load(imagUrl1)                 //加载
                            .apply(requestOptions)         // 加载动画
                            .into(Mybrokeimag1);            // 加载到view

                }
            }
        }
        Backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Parses only while list is empty, so a second call does not add duplicates. Any JSONException
     * is swallowed: entries parsed before the failure stay, and text that is not valid JSON leaves
     * list empty, so onCreate shows nothing.
     */
    void DealJson(String json) {
        JSONObject jsonObject1;
        if (list.size() == 0) {
            try {
                jsonObject1 = new JSONObject(json);
                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                JSONArray jsonArray = jsonObject2.getJSONArray("brokelist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The fourteen values go to BrokeContent in this order; every key must be
                    // present in each entry, or parsing stops there.
                    list.add(new BrokeContent(
                            jsonObject.getString("brokeId"),
                            jsonObject.getString("version"),
                            jsonObject.getString("userId"),
                            jsonObject.getString("brokeType"),
                            jsonObject.getString("brokeContent"),
                            jsonObject.getString("brokeImg"),
                            jsonObject.getString("brokeImgNumb"),
                            jsonObject.getString("brokeAddress"),
                            jsonObject.getString("brokeProcessState"),
                            jsonObject.getString("brokeTime"),
                            jsonObject.getString("brokeProcessResultContent"),
                            jsonObject.getString("brokeProcessResultImg"),
                            jsonObject.getString("brokeProcessResultImgNumb"),
                            jsonObject.getString("brokeProcessTime")));

                }
            } catch (JSONException ignored) {

            }
        }
    }
}
