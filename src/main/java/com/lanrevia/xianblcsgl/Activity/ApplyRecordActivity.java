/*
 * Offers two entries, a door-sign record and a garbage-fee record, and opens a different screen
 * for each depending on the integer "from" extra the caller passed. A value of 1 opens the Check
 * screens with a "state" extra; any other value opens the Leader screens without extras.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrevia.xianblcsgl.R;

public class ApplyRecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_record);
        // A missing extra defaults to 1, so a caller that passes nothing gets the same screens as
        // from == 1.
        final int from = getIntent().getIntExtra("from",1);
        findViewById(R.id.back_button_inapplyrecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout first_door=(RelativeLayout)findViewById(R.id.first_door);
        RelativeLayout second_garbage=(RelativeLayout)findViewById(R.id.second_garbage);
        first_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exactly 1 takes this branch; 0, 2 or any other value falls through to the
                // Leader screen.
                if(from == 1){
                    Intent intent=new Intent(ApplyRecordActivity.this,CheckDoorPalaqueActivity.class);
                    // The garbage branch below sends the same state string, so both Check screens
                    // receive identical extras.
                    intent.putExtra("state","只显示");
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(ApplyRecordActivity.this,LeaderCheckDoorPalaqueActivity.class);
                    startActivity(intent);
                }
            }
        });
        second_garbage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(from == 1){
                    Intent intent=new Intent(ApplyRecordActivity.this,CheckGarbageIschargeAvtivity.class);
                    intent.putExtra("state","只显示");
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(ApplyRecordActivity.this,LeaderCheckGarbageFirstActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
