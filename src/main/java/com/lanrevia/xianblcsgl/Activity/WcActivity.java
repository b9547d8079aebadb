package com.lanrevia.xianblcsgl.Activity;

import com.lanrevia.xianblcsgl.R;

//卫生间界面
public class WcActivity extends TextPageActivity {
    /**
     * Layout and title go to TextPageActivity, which builds the whole screen.
     */
    public WcActivity() {
        super(R.layout.activity_wc, "卫生间");
    }
}
