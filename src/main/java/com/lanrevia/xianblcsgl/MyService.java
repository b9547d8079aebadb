/*
 * Extends the JPush common service without adding or overriding anything.
 */
package com.lanrevia.xianblcsgl;

import cn.jpush.android.service.JCommonService;

public class MyService extends JCommonService {

}
