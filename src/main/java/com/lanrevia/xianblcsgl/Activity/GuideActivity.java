/*
 * Static 经营指南 page shown by TextPageActivity with this layout.
 */
package com.lanrevia.xianblcsgl.Activity;

import com.lanrevia.xianblcsgl.R;

//经营指南界面
public class GuideActivity extends TextPageActivity {
    public GuideActivity() {
        super(R.layout.activity_guide, "经营指南");
    }
}
