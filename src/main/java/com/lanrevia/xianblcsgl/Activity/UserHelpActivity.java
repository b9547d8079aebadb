/*
 * Shows a help menu in which each of three rows opens its own how-to activity (door, garbage,
 * login), plus a back button that closes the menu. The screen keeps no state; every row only
 * starts the activity it is bound to.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrevia.xianblcsgl.R;

public class UserHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
        // Each row is a RelativeLayout from activity_user_help; a new topic needs its own layout
        // id and a listener like these.
        RelativeLayout door_help=findViewById(R.id.door_help);
        door_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),HowToUseDoorActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout garbage_help=findViewById(R.id.garbage_help);
        garbage_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),HowToUseGarbageActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout login_help=findViewById(R.id.login_help);
        login_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),HowToUseLoginActivity.class);
                startActivity(intent);
            }
        });
        ImageView back_button_inuser_help=findViewById(R.id.back_button_inuser_help);
        back_button_inuser_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever screen is below it on the back stack.
                finish();
            }
        });
    }

}
