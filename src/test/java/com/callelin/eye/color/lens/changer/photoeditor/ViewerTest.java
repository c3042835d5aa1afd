/*
 * Saves JPEGs through MyWorkTest, opens My Work, taps a grid cell and drives the DoneActivity
 * viewer that the tap starts. The helpers share one order of work: openViewer builds the viewer
 * from the tapped cell's intent, share clicks a button and returns the outgoing send intent,
 * sharedName reads the file name from its content URI, and delete answers the confirm dialog.
 * Which photo is shown is checked only through what a share sends, so share follows each swipe or
 * delete.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The viewer of saved photos, opened from My Work: paging, sharing, deleting and back. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** Opens My Work over the saved photos and taps the cell at the position. */
    static DoneActivity openViewer(int position) {
        WorkDoneActivity myWork = MyWorkTest.openMyWork();
        RecyclerView grid = myWork.findViewById(R.id.recyclerview);
        // The click goes to the preview image inside the cell's view, not to the cell itself.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_image_preview_item).performClick();
        Intent intent = shadowOf(myWork).getNextStartedActivity();
        DoneActivity viewer = Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
        // Runs the viewer's queued main-looper work so the pager holds its pages before the test
        // reads it.
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    /** Clicks the share button and returns the ACTION_SEND that went out (unwrapping a chooser). */
    static Intent share(DoneActivity viewer, int button) {
        viewer.findViewById(button).performClick();
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        // The generic share button may wrap the send intent in a chooser, whose EXTRA_INTENT holds
        // the real one.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The receiving app needs the read grant to open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return sent;
    }

    /** The name of the file that the shared content URI stands for. */
    static String sharedName(Intent sent) {
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.callelin.eye.color.lens.changer.photoeditor.provider", uri.getAuthority());
        // The provider URI's last path segment is the file name, such as IMG_2.jpg.
        return uri.getLastPathSegment();
    }

    /** Picks Delete from the menu and answers the dialog with the button. */
    static void delete(DoneActivity viewer, int button) {
        Toolbar toolbar = viewer.findViewById(R.id.creationdoneToolbar);
        // The item is taken from the toolbar's menu and handed straight to onOptionsItemSelected.
        viewer.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Drains the main looper so the dialog's effects land before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensAtTheTappedPhotoSwipesAndBackReturnsToMyWork() throws Exception {
        MyWorkTest.savePhotos("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
        DoneActivity viewer = openViewer(1);
        ViewPager pager = viewer.findViewById(R.id.photoviewpager);
        // With three photos, the viewer shows IMG_2 at position 1 and IMG_1 at position 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("IMG_2.jpg", sharedName(share(viewer, R.id.moreShare)));

        pager.beginFakeDrag();
        // A leftward drag of 70% of the page width is past half a page, so the pager settles on
        // the next item.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("IMG_1.jpg", sharedName(share(viewer, R.id.moreShare)));

        MyWorkTest.clickBack(viewer.findViewById(R.id.creationdoneToolbar));
        // The toolbar's back starts My Work and finishes the viewer.
        assertEquals(WorkDoneActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void sharesTheShownPhotoToEachAppOrToastsWhenNoneTakesIt() throws Exception {
        MyWorkTest.savePhotos("IMG_1.jpg", "IMG_2.jpg");
        DoneActivity viewer = openViewer(1);
        int[] buttons = {R.id.whatsappShare, R.id.instaShare, R.id.fbShare, R.id.moreShare};
        // The last button sets no package, so the system picks the app.
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana", null};
        for (int i = 0; i < buttons.length; i++) {
            Intent sent = share(viewer, buttons[i]);
            assertEquals(packages[i], sent.getPackage());
            assertEquals("IMG_1.jpg", sharedName(sent));
        }

        // From here an intent that no installed activity resolves fails to start, so the
        // app-specific share ends in the toast instead.
        shadowOf(viewer.getApplication()).checkActivities(true);
        viewer.findViewById(R.id.whatsappShare).performClick();
        assertEquals("No activity found to open this attachment.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesTheShownPhotoAndTheLastReturnsToMyWork() throws Exception {
        File[] files = MyWorkTest.savePhotos("IMG_1.jpg", "IMG_2.jpg");
        // With two photos, position 1 shows IMG_1, which is files[0].
        DoneActivity viewer = openViewer(1);
        ViewPager pager = viewer.findViewById(R.id.photoviewpager);

        // Negative keeps the file and both pages.
        delete(viewer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(files[0].exists());
        assertEquals(2, pager.getAdapter().getCount());

        delete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(files[0].exists());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("IMG_2.jpg", sharedName(share(viewer, R.id.moreShare)));
        // Deleting while another photo remains keeps the viewer open and starts nothing.
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // Deleting the last photo returns to My Work and finishes the viewer.
        delete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(files[1].exists());
        assertEquals(WorkDoneActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}
