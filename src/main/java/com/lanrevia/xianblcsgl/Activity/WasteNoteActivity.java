/*
 * Shows the waste-discharge notice and opens GarbageIschargeActivity for a result only after the
 * checkbox is ticked. When that screen returns RESULT_OK, this screen passes RESULT_OK on to its
 * own caller and closes, so a completed application ends both screens.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;

//建筑垃圾排放须知界面
public class WasteNoteActivity extends AppCompatActivity {
    private CheckBox box;
    private ImageView back_button;
    private Button next_do;
    /**
     * This code is matched again in onActivityResult, so results from other launches are ignored.
     */
    private static final int REQUEST_CODE_APPLY = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waste_note);

        box = findViewById(R.id.checkbox_wastenote);
        next_do = findViewById(R.id.next_inwastenote);
        back_button = findViewById(R.id.back_button_inwastenote);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(box.isChecked()){
                    Intent intent = new Intent(getApplicationContext(),GarbageIschargeActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_APPLY);
                }else{
                    // An unticked box only shows a toast; nothing is started.
                    Toast.makeText(WasteNoteActivity.this,"请先确认已阅读须知！",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode ==RESULT_OK && requestCode==REQUEST_CODE_APPLY){
            // The Intent this screen was started with is returned as the result data, so the
            // caller gets its own extras back.
            setResult(RESULT_OK,getIntent());
            finish();
        }
    }
}
