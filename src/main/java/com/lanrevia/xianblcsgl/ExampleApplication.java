/*
 * Keeps the application context in a static field when the app starts, so code without a Context
 * can fetch it. The field is null until onCreate has run.
 */
package com.lanrevia.xianblcsgl;

import android.app.Application;
import android.content.Context;

public class ExampleApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
