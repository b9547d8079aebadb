/*
 * Another empty JPush common service subclass, so all its behaviour is inherited.
 */
package com.lanrevia.xianblcsgl;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
