/*
 * Static 政府机构 page shown by TextPageActivity with this layout.
 */
package com.lanrevia.xianblcsgl.Activity;

import com.lanrevia.xianblcsgl.R;

//政府机构界面
public class GoverActivity extends TextPageActivity {
    public GoverActivity() {
        super(R.layout.activity_gover, "政府机构");
    }
}
