/*
 * Checks ad setup without a network in Robolectric. One test resets the process lifecycle owner,
 * starts the manifest providers and launches the menu, then checks that the app-open manager made
 * a new ad and is registered through its lifecycle adapter. The other test starts four screens in
 * turn through the ads helper, runs the main looper so ad failures arrive, and then checks that
 * navigation still works. Private fields of library and app classes are read and written through
 * the field and get helpers.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.callelin.eye.color.lens.changer.photoeditor.ui.MainScreenActivity;
import com.callelin.eye.color.lens.changer.photoeditor.utils.AdsUtility;
import com.callelin.eye.color.lens.changer.photoeditor.utils.Global;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Ads: the app-open ad started by the process lifecycle, and each screen's banner and interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * getDeclaredField only searches the given class itself, so a field inherited from a
     * superclass is not found and NoSuchFieldException is thrown.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Looks the field up on the object's runtime class, so the name must be declared on that exact
     * class.
     */
    static Object get(Object object, String name) throws Exception {
        return field(object.getClass(), name).get(object);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launchReachesAppOpenManagerThroughItsLifecycleAdapter() throws Exception {
        // One JVM runs every test: forget activities that an earlier test left started.
        Object owner = ProcessLifecycleOwner.get();
        // With no started activities and the stop already sent, the next activity start counts as
        // the first one, as in a fresh process.
        field(owner.getClass(), "mStartedCounter").setInt(owner, 0);
        field(owner.getClass(), "mStopSent").setBoolean(owner, true);
        // Robolectric does not start the manifest's providers by itself, so the launch steps they
        // drive are done here before the activity starts.
        AppHost.startProviders();
        AppOpenManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;
        // Kept so the assertions prove that this launch made a new ad instead of finding one left
        // over from before.
        Object before = manager.appOpenAd;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(manager.appOpenAd);
        assertNotSame(before, manager.appOpenAd);
        Object adapter = null;
        // Each observer map entry has the registered observer as its key. The entry's value holds
        // the wrapper that dispatches events to that observer, and the adapter is read from inside
        // it.
        for (Map.Entry<?, ?> e : (Iterable<Map.Entry<?, ?>>) get(ProcessLifecycleOwner.get().getLifecycle(), "mObserverMap")) {
            if (e.getKey() == manager) {
                adapter = get(get(e.getValue(), "mLifecycleObserver"), "mGeneratedAdapter");
            }
        }
        assertTrue(adapter instanceof AppOpenManager_LifecycleAdapter);
    }

    /** Starts the screen and asserts that its banner is in the layout and its interstitial was made. */
    Activity ads(Class<? extends Activity> screen, Intent intent, int bannerId, boolean ownInterstitial) throws Exception {
        // Clears the static interstitial shared by screens so that a screen cannot pass on one
        // made by an earlier screen.
        field(AdsUtility.class, "interstitialAd").set(null, null);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // A bannerId of 0 means the screen has no banner to check.
        if (bannerId != 0) {
            assertTrue(((ViewGroup) activity.findViewById(bannerId)).getChildAt(0) instanceof AdView);
        }
        // Some screens hold their interstitial in their own field. Others use AdsUtility's static
        // one.
        Object interstitial = ownInterstitial ? get(activity, "interstitialAd") : field(AdsUtility.class, "interstitialAd").get(null);
        // The screen's name is the failure message, so a failure says which screen made no
        // interstitial.
        assertNotNull(screen.getSimpleName(), interstitial);
        return activity;
    }

    static void assertStarted(Activity from, Class<?> next) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next start in order.
        assertEquals(next.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensAddBannerAskForInterstitialAndGoOnWithoutAds() throws Exception {
        // A fresh, empty app folder: no saved photo for this run's screens.
        Global.appFolder = Environment.getExternalStorageDirectory().getPath() + File.separator;
        // With no picked photo, the editor screen opens on its built-in sample.
        MainScreenActivity.myData = null;
        Activity main = ads(MainActivity.class, null, R.id.fbbannerad, true);
        ads(WorkDoneActivity.class, null, R.id.adsview, false);
        ads(DoneActivity.class, new Intent().putExtra("id", 0), R.id.adsview, false);
        Activity editor = ads(MainWorkingActivity.class, null, 0, false);
        // The SDK reports its errors to the ads' listeners while the looper runs.
        for (int i = 0; i < 3; i++) {
            // Three rounds of a 100 ms pause followed by up to a second of main-looper time give
            // the ads' work time to post its callbacks and run them.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        // After the ads have failed, the buttons must still move between screens.
        main.findViewById(R.id.workspace).performClick();
        assertStarted(main, WorkDoneActivity.class);
        shadowOf(editor).clickMenuItem(R.id.menu_ok);
        assertStarted(editor, SaveViewActivity.class);
    }
}
