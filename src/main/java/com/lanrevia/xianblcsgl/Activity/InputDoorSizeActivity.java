/*
 * Collects a length, width and thickness from three text fields and, when the confirm area is
 * tapped, returns them to the caller as String extras with RESULT_OK. Leaving by the back key
 * falls back to the default Activity behaviour, which returns RESULT_CANCELED with no data.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;

public class InputDoorSizeActivity extends Activity {

    private EditText input_door_lenght;
    private EditText input_door_width;
    private EditText input_door_thickness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_door_size);
        input_door_lenght = findViewById(R.id.input_door_lenght);
        input_door_width = findViewById(R.id.input_door_width);
        input_door_thickness = findViewById(R.id.input_door_thickness);
        RelativeLayout certain_bt = findViewById(R.id.certain_button);
        certain_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String length = input_door_lenght.getText().toString();
                String width = input_door_width.getText().toString();
                String thickness = input_door_thickness.getText().toString();
                // Only emptiness is checked; any non-empty text, numeric or not, is passed back
                // unparsed, and the screen stays open after the toast.
                if(length.isEmpty()||width.isEmpty()||thickness.isEmpty()){
                    Toast.makeText(InputDoorSizeActivity.this,"请输入正确的牌匾尺寸！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fresh Intent, so the result carries exactly the three keys "length", "width"
                // and "thickness".
                Intent intent = new Intent();
                intent.putExtra("length",length);
                intent.putExtra("width",width);
                intent.putExtra("thickness",thickness);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
