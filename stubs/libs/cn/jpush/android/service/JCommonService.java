// Stand-in for cn.jpush.android.service.JCommonService (JPush Android SDK), which no registry
// serves. Push is not rebuilt: this is a plain Service that binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
