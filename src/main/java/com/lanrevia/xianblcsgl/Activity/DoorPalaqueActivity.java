/*
 * Shows the door-plaque commitment letter for a shop. When the "apply_people_name" extra is the
 * marker "nullll", a confirmation checkbox and a next button are shown, and moving on to
 * ApplyDoorPalaqueActivity requires the box to be ticked. For any other name, the progress area,
 * checkbox and button are hidden and the name is shown as the signer. A successful application
 * result is passed back to this activity's caller and the screen closes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;

//门头牌管理界面(执法人员)
public class DoorPalaqueActivity extends AppCompatActivity {
    private CheckBox box;
    private ImageView back_button;
    private Button next_do;
    private RelativeLayout show_process;
    /**
     * Request code that identifies the ApplyDoorPalaqueActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE_APPLY = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_palaque);

        show_process = findViewById(R.id.show_process);
        box = findViewById(R.id.checkbox11);
        next_do = findViewById(R.id.next_dowhat);
        back_button = findViewById(R.id.back_button_indoorpalaque);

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
                    Intent intent = new Intent(getApplicationContext(),ApplyDoorPalaqueActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_APPLY);
                }else{
                    Toast.makeText(DoorPalaqueActivity.this,"请先确认已阅读承诺书！",Toast.LENGTH_LONG).show();
                }
            }
        });

       // The string "nullll" marks a shop with no application yet; any other value is treated as
       // the signer's name.
       String people_name = getIntent().getStringExtra("apply_people_name");  //判断是否是未申请的商铺
        if(people_name.equals("nullll")){
            box.setVisibility(View.VISIBLE);
            next_do.setVisibility(View.VISIBLE);
        }else{
            show_process.setVisibility(View.GONE);
            box.setVisibility(View.GONE);
            next_do.setVisibility(View.GONE);
            TextView promise = findViewById(R.id.promise);
            promise.setText("承诺人："+people_name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the apply screen closes this one. A cancelled application leaves
        // the letter visible so the user can try again.
        if(resultCode ==RESULT_OK && requestCode==REQUEST_CODE_APPLY){
            Intent data_return = getIntent();
            setResult(RESULT_OK,data_return);
            finish();}
    }
}
