/*
 * Shows the service layout under the title "温馨服务" through TextPageActivity.
 */
package com.lanrevia.xianblcsgl.Activity;

import com.lanrevia.xianblcsgl.R;

//温馨服务界面
public class ServiceActivity extends TextPageActivity {
    public ServiceActivity() {
        super(R.layout.activity_service, "温馨服务");
    }
}
