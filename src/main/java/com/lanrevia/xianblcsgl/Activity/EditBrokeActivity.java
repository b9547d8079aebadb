/*
 * Displays the activity_edit_broke layout and nothing more; no extras are read and no result is
 * returned.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrevia.xianblcsgl.R;

//法律责任界面
public class EditBrokeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_broke);
    }
}
