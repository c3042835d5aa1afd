/*
 * Checks the My Work screen against files written to the test's own external storage. savePhotos
 * writes tiny JPEG-marked files with rising modification times into the folder named after the
 * app. openMyWork runs the screen's background scan on the calling thread and then idles the
 * looper. The tests check which files are listed and in what order, what each tap starts, what the
 * screen shows with no photos, what back does, and that recreating the screen during a scan
 * neither lists a photo twice nor leaves the old dialog showing.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callelin.eye.color.lens.changer.photoeditor.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** My Work: the grid of saved photos, the no-photo view, the tap into the viewer and back. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    /** Writes the named files (a JPEG's start and end markers) into the app folder, oldest first. */
    static File[] savePhotos(String... names) throws Exception {
        // Each Robolectric test has its own storage folder, but FileProvider keeps the first one
        // it saw for the whole run: forget it, as a new process would.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be opened before it can be read.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Points the app folder at this test's own external storage.
        Global.appFolder = Environment.getExternalStorageDirectory().getPath() + File.separator;
        File folder = new File(Global.appFolder + RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // Creates the folder and any missing parents.
        folder.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(folder, names[i]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // Four bytes: the start and end markers only, with no image data between them.
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            // Times are a fixed base plus one second per index, so each later name is newer and
            // the expected order does not depend on write timing.
            files[i].setLastModified(1_600_000_000_000L + i * 1000L);
        }
        return files;
    }

    /** Opens My Work as the menu does and lets its folder scan finish. */
    static WorkDoneActivity openMyWork() {
        // Running each background task inline makes the scan finish inside setup. The idle then
        // runs whatever the scan posted to the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WorkDoneActivity activity = Robolectric.buildActivity(WorkDoneActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Clicks the toolbar's navigation (back) icon. */
    static void clickBack(Toolbar toolbar) {
        // Clicks each ImageButton child, and the navigation icon is one of these.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void listsPhotosNewestFirstAndOpensTheTappedOne() throws Exception {
        // notes.txt must be left out, while both .jpg and .jpeg names are listed, which gives 3
        // items.
        File[] files = savePhotos("IMG_1.jpg", "IMG_2.jpeg", "notes.txt", "IMG_3.jpg");
        WorkDoneActivity activity = openMyWork();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        assertEquals(View.GONE, activity.findViewById(R.id.rlNoPhoto).getVisibility());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        // Newest first: IMG_3, then IMG_2, then IMG_1, at positions 0, 1 and 2.
        String[] expected = {files[3].getPath(), files[1].getPath(), files[0].getPath()};
        for (int i = 0; i < 3; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gallery_image_preview_item).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(DoneActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(expected[i], started.getStringExtra("img_path"));
            // The id extra carries the tapped position.
            assertEquals(i, started.getIntExtra("id", -1));
        }
    }

    @Test
    public void withNoPhotosShowsTheNoPhotoViewAndBackReturnsToTheMenu() throws Exception {
        savePhotos("notes.txt");
        WorkDoneActivity activity = openMyWork();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlNoPhoto).getVisibility());
        // With only a text file in the folder, the grid is hidden and the no-photo view is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview).getVisibility());

        clickBack(activity.findViewById(R.id.myworkdoneToolbar));
        // Back starts the menu explicitly and finishes My Work.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatingDuringTheScanListsEachPhotoOnceAndClosesTheOldDialog() throws Exception {
        savePhotos("IMG_1.jpg");
        List<Runnable> pending = new ArrayList<>();
        // Holds the scan's work in a list so the activity can be recreated while the scan is still
        // pending.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<WorkDoneActivity> controller = Robolectric.buildActivity(WorkDoneActivity.class).setup();
        // The dialog shown while the first activity scans.
        Dialog dialog = ShadowDialog.getLatestDialog();
        controller.recreate();
        // Recreation must dismiss the first activity's dialog.
        assertFalse(dialog.isShowing());
        // Runs the pending scan work only after recreation, so its results arrive after the new
        // activity exists.
        pending.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // The single saved photo must be listed exactly once.
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
