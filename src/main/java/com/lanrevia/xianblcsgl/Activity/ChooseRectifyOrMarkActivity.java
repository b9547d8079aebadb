/*
 * Lets the user choose between marking and forced rectification for the store record whose storeid
 * it received. It opens MarkActivity or CompulsoryRectifyActivity with that id, and closes itself
 * with RESULT_OK once either one reports RESULT_OK.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanrevia.xianblcsgl.R;

public class ChooseRectifyOrMarkActivity extends Activity {
    /**
     * Both screens are started with this same code, so onActivityResult cannot tell them apart;
     * success from either closes this one.
     */
    private static int REQUEST_CODE_CHANGE=10;
    private String storePid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_rectify_or_mark);

        Button Mark = findViewById(R.id.btn_mark_inchoose);
        Button Rectify = findViewById(R.id.btn_rectify_inchoose);
        ImageView img_back = findViewById(R.id.img_back);//顶部返回按钮

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent to_mark = new Intent(ChooseRectifyOrMarkActivity.this,MarkActivity.class);
                to_mark.putExtra("storeid",storePid);//这个是存储的唯一编号
                startActivityForResult(to_mark,REQUEST_CODE_CHANGE);
            }
        });

        Rectify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent to_rectify = new Intent(ChooseRectifyOrMarkActivity.this,CompulsoryRectifyActivity.class);
                to_rectify.putExtra("storeid",storePid);
                startActivityForResult(to_rectify,REQUEST_CODE_CHANGE);
            }
        });
        // Read after the listeners are set, which works because they read storePid only when
        // tapped; it is null if the caller gave no storeid.
        storePid = getIntent().getStringExtra("storeid");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        // Canceled or other results leave this screen open so the user can pick again.
        if (resultCode == RESULT_OK) {
            if(requestCode==REQUEST_CODE_CHANGE){
                // The received intent goes back as the result data, so its extras, such as
                // storeid, return to the caller.
                Intent intent = getIntent();
                setResult(RESULT_OK,intent);
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
