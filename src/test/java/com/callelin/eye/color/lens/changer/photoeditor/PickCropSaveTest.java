/*
 * Drives the app's own activities under Robolectric with native graphics, from the start menu's
 * Gallery button through the image picker, the work screen, the crop screen and the save screen to
 * My Work. Each step clicks a view or feeds an activity result. Then next() reads the intent the
 * current activity started, checks its target class and builds that activity, so the chain only
 * runs in that order. pickPhoto() writes a two-colour PNG to the picker's cache and returns it as
 * the pick result, and the crop and save tests start from the work screen it yields.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelin.eye.color.lens.changer.photoeditor.ui.MainScreenActivity;
import com.callelin.eye.color.lens.changer.photoeditor.utils.Global;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Jobs 3, 4, 10 and 11: pick a photo, crop it, save the edit, list it; each from the start menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickCropSaveTest {

    /** Starts the activity that `from` started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so tests that must inspect a
        // request before following it peek at it first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned activity has its views and has
        // already sent its start-up intents, such as the work screen's crop request.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Gallery on the start menu: the picker screen, which asks for an image. */
    private static MainScreenActivity openPicker() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.GalleryBtn).performClick();
        return next(menu, MainScreenActivity.class);
    }

    /** A 200x100 photo, red left of x=50 and blue elsewhere, picked in the picker. */
    private static MainWorkingActivity pickPhoto() throws Exception {
        MainScreenActivity picker = openPicker();
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red band covers x 0..49 on every row, so a crop starting at x=50 or more sees only
        // blue.
        new Canvas(photo).drawRect(0, 0, 50, 100, red);
        File file = new File(picker.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // Answering the picker's pending request with RESULT_OK and the file Uri is what makes it
        // finish and start the work screen.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(picker.isFinishing());
        return next(picker, MainWorkingActivity.class);
    }

    @Test
    public void galleryOpensPickerThatAsksForImage_cancelReturnsToMenu() {
        MainScreenActivity picker = openPicker();
        IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // A cancelled pick with no data must finish the picker and start the menu again rather
        // than the work screen.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoReachesWorkScreenWhichOpensCropOnIt() throws Exception {
        MainWorkingActivity work = pickPhoto();
        // Peek, not get, leaves the crop intent queued for next() below.
        IntentForResult crop = shadowOf(work).peekNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        ImageView image = cropImage(next(work, CropImageActivity.class));
        // The crop screen decodes with DENSITY_NONE, so the drawable holds the full 200x100 pixels
        // unscaled.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
    }

    private static ImageView cropImage(CropImageActivity crop) {
        // The crop screen's root is a vertical LinearLayout whose first child is the crop view and
        // whose second is the Crop button; this walks from content to that layout and takes its
        // first child.
        return (ImageView) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Drags on the view from one bitmap point of the shown photo to another. */
    private static void drag(ImageView view, float fromX, float fromY, float toX, float toY) {
        float[] p = {fromX, fromY, toX, toY};
        // Bitmap points go through the FIT_CENTER image matrix to view coordinates, because the
        // crop view hit-tests corners in view space within its touch slop.
        view.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; the crop view reads only the action and the
        // position.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    @Test
    public void croppingRegionGivesBackImageOfThatRegion() throws Exception {
        MainWorkingActivity work = pickPhoto();
        IntentForResult request = shadowOf(work).peekNextStartedActivityForResult();
        CropImageActivity crop = next(work, CropImageActivity.class);
        ImageView image = cropImage(crop);
        // With a free aspect ratio, this drags the top-left corner to (50,20) while (200,100)
        // holds: width 200-50=150, height 100-20=80.
        drag(image, 0, 0, 50, 20);
        // Now (50,20) holds and the bottom-right corner goes to (170,90), leaving a 120x70 region
        // from x=50, all blue.
        drag(image, 200, 100, 170, 90);
        ViewGroup root = (ViewGroup) image.getParent();
        // Child 1 of the layout is the Crop button.
        root.getChildAt(1).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(CropImage.getActivityResult(result).getUri().getPath());
        assertEquals(120, cropped.getWidth());
        assertEquals(70, cropped.getHeight());
        // JPEG at quality 95 is lossy, so the blue channel may be off by up to 8.
        assertEquals(255, Color.blue(cropped.getPixel(0, 0)), 8);

        // Feeding the crop's result back to the work screen replaces its static tempBitmap with
        // the cropped image.
        shadowOf(work).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(120, MainWorkingActivity.tempBitmap.getWidth());
        assertEquals(70, MainWorkingActivity.tempBitmap.getHeight());
    }

    @Test
    public void okInEditorSavesJpgThatMyWorkLists() throws Exception {
        // This test's own storage: the folder read when Global loaded may be an earlier test's.
        Global.appFolder = Environment.getExternalStorageDirectory().getPath() + File.separator;
        MainWorkingActivity work = pickPhoto();
        // The OK menu item saves the edit and opens the save screen.
        assertTrue(shadowOf(work).clickMenuItem(R.id.menu_ok));
        SaveViewActivity save = next(work, SaveViewActivity.class);
        File[] saved = new File(Global.appFolder + save.getString(R.string.app_name)).listFiles();
        // Exactly one JPEG must land in the folder named after the app under Global.appFolder.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        // Back on the save screen starts the menu rather than only finishing.
        save.onBackPressed();
        MainActivity menu = next(save, MainActivity.class);
        menu.findViewById(R.id.workspace).performClick();
        WorkDoneActivity myWork = next(menu, WorkDoneActivity.class);
        RecyclerView grid = myWork.findViewById(R.id.recyclerview);
        // The grid's adapter is not set when the screen first shows, so this waits up to 50 rounds
        // of a 20 ms sleep plus 10 ms of main-looper time before checking it.
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, grid.getAdapter().getItemCount());
        // WorkDoneActivity's static list holds absolute paths, and the single saved file must be
        // its first entry.
        assertEquals(saved[0].getAbsolutePath(), WorkDoneActivity.allPhotosList.get(0));
    }
}
