/*
 * Static 门匾申请指南 page shown by TextPageActivity with this layout and title.
 */
package com.lanrevia.xianblcsgl.Activity;

import com.lanrevia.xianblcsgl.R;

//门匾申请指南界面
public class HowToUseDoorActivity extends TextPageActivity {
    public HowToUseDoorActivity() {
        super(R.layout.activity_how_to_use_door, "门匾申请指南");
    }
}
