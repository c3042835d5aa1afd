/*
 * Checks the start menu, MainActivity. The first test grants write but not read storage and drives
 * the activity up to resume. It checks that four panels are visible and slide in, that making the
 * window visible asks for read storage, and that back finishes the menu. The second test builds a
 * fresh menu for each of the four buttons, because each click finishes the menu, and checks what
 * each one starts.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.callelin.eye.color.lens.changer.photoeditor.ui.MainScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start menu: its panels, the storage permission request, its four buttons and back. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void panelsSlideInMissingStorageIsAskedForAndBackFinishes() {
        // Only write permission is granted, so read storage is the one left to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller stops at resume so the panels' entry animations can be checked before the
        // window is made visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity menu = controller.get();
        for (int id : new int[]{R.id.galleryLayout, R.id.gobtn, R.id.privacypolicy, R.id.works}) {
            View panel = menu.findViewById(id);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertTrue(panel.getAnimation() instanceof TranslateAnimation);
        }
        // The permission request is looked for only after the window is made visible.
        controller.visible();
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        // Exactly one permission is asked for, under request code 1000.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        menu.findViewById(R.id.back).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreenAndLeavesTheMenu() {
        int[] buttons = {R.id.GalleryBtn, R.id.gotobtn, R.id.privacy, R.id.workspace};
        for (int button : buttons) {
            MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
            menu.findViewById(button).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertTrue(menu.isFinishing());
            // The privacy button opens the policy link as a view intent instead of a screen of the
            // app.
            if (button == R.id.privacy) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(MainActivity.PrivacyPolicyLink, next.getDataString());
            } else {
                // The workspace button opens My Work; the gallery and go buttons both open
                // MainScreenActivity.
                Class<?> screen = button == R.id.workspace ? WorkDoneActivity.class : MainScreenActivity.class;
                assertEquals(screen.getName(), next.getComponent().getClassName());
            }
        }
    }
}
