/*
 * Shows the audit list layout and adds no behavior of its own beyond what activity_audit_list
 * defines.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrevia.xianblcsgl.R;

public class AuditListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_list);
    }
}
