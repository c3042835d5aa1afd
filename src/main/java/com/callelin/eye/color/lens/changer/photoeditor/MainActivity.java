/*
 * Home menu that routes to the photo picker, the saved-work list or the privacy page, with banner
 * and interstitial ads from the Audience Network library. onCreate binds the four buttons, asks
 * for storage permissions, initializes the ad SDK, starts loading an interstitial and adds a
 * banner. Each navigation starts its target, shows the interstitial only if it has loaded, and
 * finishes this activity. onResume slides the four panels in from the sides each time the screen
 * returns.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.callelin.eye.color.lens.changer.photoeditor.ui.MainScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Address opened by Openprivacy through an ACTION_VIEW intent; being public and static, other
     * classes can read it.
     */
    public static String PrivacyPolicyLink = "https://docs.example/privacy-policy";
    int adchooser;
    ImageView backButton;
    LinearLayout galleryButton;
    LinearLayout gotoButton;
    LinearLayout privacyButton;
    LinearLayout workspaceButton;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Both the gallery and go buttons land here. The interstitial is shown after startActivity,
     * then this menu is finished.
     */
    private void OnGalerySelected() {
        startActivity(new Intent(this, MainScreenActivity.class));
        show_interstical();
        finish();
    }

    private void Openprivacy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyPolicyLink)));
        show_interstical();
        finish();
    }

    private void SetButtonEnable(int id, boolean enabled) {
        findViewById(id).setEnabled(enabled);
    }

    private void bindview() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        galleryButton = findViewById(R.id.GalleryBtn);

        // This activity's onClick dispatches all four buttons by view id; only the back arrow has
        // its own listener.
        galleryButton.setOnClickListener(this);
        gotoButton = findViewById(R.id.gotobtn);

        gotoButton.setOnClickListener(this);
        privacyButton = findViewById(R.id.privacy);

        privacyButton.setOnClickListener(this);
        workspaceButton = findViewById(R.id.workspace);

        workspaceButton.setOnClickListener(this);

    }

    private void Workspace() {
        startActivity(new Intent(this, WorkDoneActivity.class));
        show_interstical();
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.GalleryBtn:
                OnGalerySelected();
                return;
            case R.id.gotobtn:
                OnGalerySelected();
                return;
            case R.id.privacy:
                Openprivacy();
                return;
            case R.id.workspace:
                Workspace();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_menu);
        bindview();
        checkAndRequestPermissions();
        // The ad SDK is initialized before either ad object is created and loaded.
        AudienceNetworkAds.initialize(this);
        loadinterstitialadd();
        // The banner is built in code, added to the fbbannerad container and then loaded;
        // onDestroy releases it.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.fbbannerad);
        adContainer.addView(adView);
        adView.loadAd();

    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    protected void onDestroy() {
        // Releases both ad objects created in onCreate before the activity is torn down.
        adView.destroy();
        interstitialAd.destroy();
        System.gc();
        super.onDestroy();
    }

    protected void onResume() {
        // Panels are made visible before animating, so each resume replays the slide-in.
        RelativeLayout galleryPanel = findViewById(R.id.galleryLayout);
        RelativeLayout goPanel = findViewById(R.id.gobtn);
        RelativeLayout privacyPanel = findViewById(R.id.privacypolicy);
        RelativeLayout worksPanel = findViewById(R.id.works);
        galleryPanel.setVisibility(View.VISIBLE);
        goPanel.setVisibility(View.VISIBLE);
        privacyPanel.setVisibility(View.VISIBLE);
        worksPanel.setVisibility(View.VISIBLE);
        // Starts one panel width to the left (-1.0 of its own width) and slides into place over
        // 1000 ms. The gallery and privacy panels share this animation.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(1000);
        galleryPanel.startAnimation(translateAnimation);
        privacyPanel.startAnimation(translateAnimation);
        // Mirror image starting one width to the right, used for the works and go panels.
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(1000);
        worksPanel.startAnimation(translateAnimation);
        goPanel.startAnimation(translateAnimation);
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(1000);
        translateAnimation = new TranslateAnimation(-1, 0.0f, -1, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(1000);
        super.onResume();
    }


    /**
     * Creates the interstitial ad and starts loading it; a dismissed ad triggers a fresh load.
     */

    public void loadinterstitialadd() {
        // Each call replaces the field with a new ad object, and show_interstical reads whichever
        // one is current.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_intersticial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadinterstitialadd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener).build());
    }

    public void show_interstical() {
        // Does nothing while the ad is still loading or has failed, so navigation goes on without
        // an ad.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Collects only the storage permissions not yet granted and requests them in one dialog with
     * request code 1000. Returns false when a request was made and true when both permissions were
     * already granted.
     */
    private boolean checkAndRequestPermissions() {

        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    1000);
            return false;
        }
        return true;
    }

}
