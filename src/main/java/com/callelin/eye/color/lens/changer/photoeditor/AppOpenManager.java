package com.callelin.eye.color.lens.changer.photoeditor;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.InterstitialAd;

/**
 * Shows an ad when the app comes to the foreground. ProcessLifecycleOwner's ON_START reaches
 * onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver {
    private final Application application;
    InterstitialAd appOpenAd;

    public AppOpenManager(Application application) {
        this.application = application;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Shows the ad if one has loaded, else starts loading one at the interstitial placement.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (appOpenAd != null && appOpenAd.isAdLoaded()) {
            appOpenAd.show();
        } else {
            appOpenAd = new InterstitialAd(application, application.getString(R.string.fb_intersticial));
            appOpenAd.loadAd();
        }
    }
}
