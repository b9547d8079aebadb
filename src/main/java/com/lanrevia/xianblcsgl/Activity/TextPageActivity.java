/*
 * Base for screens that show a fixed layout under a title bar. Each subclass passes a layout id
 * and a title through its no-argument constructor, and onCreate applies them and makes the back
 * button close the screen.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.R;

//只有标题栏和一段文字的界面（卫生间、政府机构、温馨服务、经营指南、三个使用指南）
public abstract class TextPageActivity extends AppCompatActivity {
    private final int layout;
    private final String title;

    protected TextPageActivity(int layout, String title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every layout passed in must contain text_title and back_button, or the two lookups below
        // fail.
        setContentView(layout);
        ((TextView) findViewById(R.id.text_title)).setText(title);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
