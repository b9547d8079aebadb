/*
 * Static 登录指南 page shown by TextPageActivity with this layout and title.
 */
package com.lanrevia.xianblcsgl.Activity;

import com.lanrevia.xianblcsgl.R;

//登录指南界面
public class HowToUseLoginActivity extends TextPageActivity {
    public HowToUseLoginActivity() {
        super(R.layout.activity_how_to_use_login, "登录指南");
    }
}
