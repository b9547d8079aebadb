/*
 * Lets the user choose staff or citizen login, or store login by store number. Both screens are
 * started for a result under the same request code. When either one reports RESULT_OK, this screen
 * passes RESULT_OK back to its own caller and closes. A cancelled login leaves the user here to
 * try again.
 */
package com.lanrevia.xianblcsgl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.Util.UtilTool;

/**
 * 选择登录方式：工作人员/市民登录，或输入店铺编号进行店铺登录。登录成功后返回RESULT_OK
 */
public class LoginSelectActivity extends AppCompatActivity {

    /**
     * Both login paths use this one code, so onActivityResult does not need to know which path was
     * taken.
     */
    private static final int REQUEST_CODE_LOGIN = 9;
    private ImageView img_back;
    private Button btn_user_login;
    private EditText edit_store_id;
    private Button btn_store_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);

        img_back = findViewById(R.id.img_back);
        btn_user_login = findViewById(R.id.btn_user_login);
        edit_store_id = findViewById(R.id.edit_store_id);
        btn_store_login = findViewById(R.id.btn_store_login);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //工作人员、市民登录
        btn_user_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), REQUEST_CODE_LOGIN);
            }
        });
        //店铺登录
        btn_store_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String storeid = edit_store_id.getText().toString();
                // UtilTool.isNumeric decides whether the store number is valid. The typed text
                // goes on untrimmed as the "storeid" extra.
                if (!UtilTool.isNumeric(storeid)) {
                    Toast.makeText(LoginSelectActivity.this, "请输入正确的店铺编号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), StoreLoginActivity.class);
                    intent.putExtra("storeid", storeid);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            // The intent this screen was started with is handed back as the result data.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
}
