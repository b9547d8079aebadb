/*
 * Static 垃圾清运申请指南 page that TextPageActivity shows with this layout and title.
 */
package com.lanrevia.xianblcsgl.Activity;

import com.lanrevia.xianblcsgl.R;

//垃圾清运申请指南界面
public class HowToUseGarbageActivity extends TextPageActivity {
    public HowToUseGarbageActivity() {
        super(R.layout.activity_how_to_use_garbage, "垃圾清运申请指南");
    }
}
