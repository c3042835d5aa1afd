package com.callelin.eye.color.lens.changer.photoeditor;

import android.app.Application;

/**
 * The Application the manifest names; it starts the app-open ad.
 */
public class MyApplication extends Application {
    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
