/*
 * Confirmation screen shown after a submission. The int extra "type" (0 when absent) picks the
 * title: 1 sets the construction-waste filing-result title, and any other value keeps the layout's
 * own title. Both the confirm button and the back image return RESULT_OK with the launching intent
 * and close, so the caller sees the same result whichever is pressed.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.R;

public class SubmitteSuccessActivity extends AppCompatActivity {
    private Button btn_confirm;
    private ImageView img_back;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitte_success);

        //绑定
        btn_confirm=(Button) findViewById(R.id.btn_confirm);
        img_back=(ImageView) findViewById(R.id.img_back);
        title=(TextView) findViewById(R.id.text_title);

        //判断标题
        int type=getIntent().getIntExtra("type",0); //无相应值时为0
        if(type==1){
            //显示
            title.setText("建筑垃圾(零星)排放备案结果");
        }



        //点击确认
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        //返回
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
