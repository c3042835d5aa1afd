package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.callelin.eye.color.lens.changer.photoeditor.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

/**
 * The ads of the screens after the menu, made with the Audience Network SDK calls MainActivity
 * makes: one shared interstitial, and a banner per screen.
 */
public class AdsUtility {
    static InterstitialAd interstitialAd;

    /**
     * Creates the interstitial at the fb_intersticial placement and starts loading it, in place of
     * any earlier one.
     */
    public static void InterstitialAdmob(Context context) {
        interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_intersticial));
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial only if it has loaded; else does nothing, and the caller goes on.
     */
    public static void showIntestitialAds() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Adds a fb_banner banner of height 50 to the layout and loads it.
     */
    public static void admobBannerCall(Activity activity, LinearLayout layout) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        layout.addView(adView);
        adView.loadAd();
    }
}
