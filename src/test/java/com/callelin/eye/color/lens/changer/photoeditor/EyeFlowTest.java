/*
 * Drives MainWorkingActivity through its eye flow on a generated photo. cropped paints a grey
 * photo with a blue left and red right iris at the eye fractions, writes it to the cache, and
 * answers the crop request with it. The tests then walk from the face-detection screen to the eye
 * panels and the editor by clicking next buttons. They check rendered pixels, the eye masks and
 * which pixels a lens changes, and they use touch to send single motion events to views. Other
 * tests open the sample photo, a recreated editor, or a saved path with no photo behind it.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.callelin.eye.color.lens.changer.photoeditor.ui.MainScreenActivity;
import com.callelin.eye.color.lens.changer.photoeditor.utils.EyeView;
import com.callelin.eye.color.lens.changer.photoeditor.utils.ResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The eye flow of MainWorkingActivity: crop result, face-detection screen, eye panels, editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyeFlowTest {
    /**
     * The photo is 300 by 400, and its background is Color.GRAY, which is 136 in each channel.
     */
    private static final int W = 300, H = 400, GREY = Color.GRAY;
    /** The photo's eyes, where the sample's default eyes fall on a 300x400 photo. */
    private static final float LX = 213 / 600f, LY = 390 / 875f, RX = 372 / 600f, RY = 387 / 875f;

    /** Starts the work screen on a photo with a blue left and red right iris; the crop returns it. */
    private MainWorkingActivity cropped() throws Exception {
        // The iris circles have radius 7 and sit at 213/600 × 300 = 106.5, 390/875 × 400 ≈ 178.3
        // for the left eye and 186, ≈ 176.9 for the right.
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawCircle(LX * W, LY * H, 7, paint);
        paint.setColor(Color.RED);
        new Canvas(photo).drawCircle(RX * W, RY * H, 7, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(file));
        // The screen reads this static as the picked photo when it starts.
        MainScreenActivity.myData = picked;
        MainWorkingActivity activity = Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
        // The screen asks for a crop first. The test takes that request and answers it with
        // RESULT_OK and the same intent, so the uncropped photo goes on.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, picked);
        idle();
        return activity;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Sums the absolute differences of the three channels and ignores alpha. For example, 250,10,5
     * against pure red gives 5 + 10 + 5 = 20, which counts as near.
     */
    private static boolean near(int c, int e) {
        return Math.abs(Color.red(c) - Color.red(e)) + Math.abs(Color.green(c) - Color.green(e)) + Math.abs(Color.blue(c) - Color.blue(e)) < 40;
    }

    /** Asserts that pixels changed in each box {cx, cy, halfWidth, halfHeight} and nowhere else. */
    private static void assertChangedOnlyAt(Bitmap before, Bitmap after, float[]... boxes) {
        // Counts changed pixels per box, and each box must end with at least one.
        int[] changed = new int[boxes.length];
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                // Unchanged pixels pass at once; a changed pixel passes only if some box holds it,
                // and it is counted only in the first such box.
                boolean inside = before.getPixel(x, y) == after.getPixel(x, y);
                for (int i = 0; i < boxes.length && !inside; i++) {
                    // The bounds are inclusive, so a box covers 2 × half + 1 pixels on each axis.
                    if (Math.abs(x - boxes[i][0]) <= boxes[i][2] && Math.abs(y - boxes[i][1]) <= boxes[i][3]) {
                        changed[i]++;
                        inside = true;
                    }
                }
                assertTrue("changed at " + x + "," + y, inside);
            }
        }
        for (int count : changed) {
            assertTrue(count > 0);
        }
    }

    /**
     * Clicks the first child of eyes_lenc_option, then the first child of eyelenc, in that order.
     */
    private static void pickFirstLens(View editor) {
        ((ViewGroup) editor.findViewById(R.id.eyes_lenc_option)).getChildAt(0).performClick();
        ((ViewGroup) editor.findViewById(R.id.eyelenc)).getChildAt(0).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. dispatchTouchEvent sends the
        // event through the view's normal dispatch to its touch handler.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropResultShowsPhotoWithTwoEyeMarks() throws Exception {
        MainWorkingActivity activity = cropped();
        assertEquals(View.VISIBLE, activity.facedetectionview.getVisibility());
        assertSame(activity.view, activity.faceDetectionRelative.getChildAt(0));
        Bitmap shown = Bitmap.createBitmap(activity.view.getWidth(), activity.view.getHeight(), Bitmap.Config.ARGB_8888);
        activity.view.draw(new Canvas(shown));
        // The photo's bounds on screen: its opaque pixels.
        int left = shown.getWidth(), right = 0, top = shown.getHeight(), bottom = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (Color.alpha(shown.getPixel(x, y)) != 0) {
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        // The +1 makes the inclusive bounds into sizes. With a 600-wide photo drawn from x 0, the
        // left eye is found at 213/600 × 600 = 213.
        float sx = right - left + 1, sy = bottom - top + 1;
        float lx = left + LX * sx, ly = top + LY * sy, rx = left + RX * sx, ry = top + RY * sy;
        assertTrue(near(shown.getPixel((int) lx, (int) ly), Color.BLUE));
        assertTrue(near(shown.getPixel((int) rx, (int) ry), Color.RED));
        // Five pixels in from the top-left corner is far from both irises, so it must show the
        // grey background.
        assertTrue(near(shown.getPixel(left + 5, top + 5), GREY));
        // Mark pixels (green) lie near one eye each, and each eye has some.
        int atLeft = 0, atRight = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int c = shown.getPixel(x, y);
                // A mark pixel is one whose green exceeds both its red and its blue by more than
                // 60.
                if (Color.green(c) > Color.red(c) + 60 && Color.green(c) > Color.blue(c) + 60) {
                    // Each mark must lie within a tenth of the photo's width of one eye, which is
                    // 60 pixels on a 600-wide photo.
                    boolean l = Math.hypot(x - lx, y - ly) < sx / 10, r = Math.hypot(x - rx, y - ry) < sx / 10;
                    assertTrue("mark at " + x + "," + y, l || r);
                    atLeft += l ? 1 : 0;
                    atRight += r ? 1 : 0;
                }
            }
        }
        assertTrue(atLeft > 0 && atRight > 0);
    }

    @Test
    public void nextShowsEyePanelsAndDragChangesMask() throws Exception {
        MainWorkingActivity activity = cropped();
        activity.findViewById(R.id.f_next).performClick();
        assertEquals(View.VISIBLE, activity.eyedetectionview.getVisibility());
        assertSame(activity.lefteyeView, activity.leftEyeLinear.getChildAt(0));
        assertSame(activity.righteyeview, activity.rightEyeLinear.getChildAt(0));
        // The eye panel holds a crop around the eye, narrower than half the photo.
        assertTrue(activity.lefteyeView.eyeBitmap.getWidth() < activity.tempBitmap.getWidth() / 2);
        // cX and cY are the eye's centre inside eyeBitmap, so the iris colour must be there.
        assertTrue(near(activity.lefteyeView.eyeBitmap.getPixel((int) activity.lefteyeView.cX, (int) activity.lefteyeView.cY), Color.BLUE));
        assertTrue(near(activity.righteyeview.eyeBitmap.getPixel((int) activity.righteyeview.cX, (int) activity.righteyeview.cY), Color.RED));

        // Both masks are taken before the drag so the edit to one can be compared with the other.
        Bitmap leftMask = activity.lefteyeView.getEyeMask();
        Bitmap rightMask = activity.righteyeview.getEyeMask();
        // Drags the top-left corner halfway to the bottom-right one.
        PointF p1 = activity.lefteyeView.point1, p4 = activity.lefteyeView.point4;
        // Dragging from point1 to the midpoint of point1 and point4 reshapes only the left eye's
        // outline.
        float x = (p1.x + p4.x) / 2, y = (p1.y + p4.y) / 2;
        touch(activity.lefteyeView, MotionEvent.ACTION_DOWN, p1.x, p1.y);
        touch(activity.lefteyeView, MotionEvent.ACTION_MOVE, x, y);
        touch(activity.lefteyeView, MotionEvent.ACTION_UP, x, y);
        assertFalse(leftMask.sameAs(activity.lefteyeView.getEyeMask()));
        // The right eye's mask must stay as it was, because the panels are independent.
        assertTrue(rightMask.sameAs(activity.righteyeview.getEyeMask()));
    }

    @Test
    public void editorLaysLensOverBothEyesAtSliderStrength() throws Exception {
        MainWorkingActivity activity = cropped();
        activity.findViewById(R.id.f_next).performClick();
        activity.findViewById(R.id.s_next).performClick();
        idle();
        View editor = activity.resultFragment.getView();
        ResultView result = activity.resultFragment.resultView;
        // Takes an immutable copy of the photo before any lens is applied, to compare pixels
        // against.
        Bitmap before = result.image.copy(result.image.getConfig(), false);
        pickFirstLens(editor);
        float[][] eyes = new float[2][];
        int i = 0;
        for (EyeView eye : new EyeView[]{activity.lefteyeView, activity.righteyeview}) {
            // imageCx plus cX gives the eye's centre in photo coordinates. A half size of
            // eyeRadius + 1 allows one pixel of slack around the lens.
            eyes[i++] = new float[]{eye.imageCx + eye.cX, eye.imageCy + eye.cY, eye.eyeRadius + 1, eye.eyeRadius + 1};
        }
        assertChangedOnlyAt(before, result.image, eyes);

        // The colour at the left eye's centre at the slider's starting strength.
        int ex = (int) eyes[0][0], ey = (int) eyes[0][1], strong = result.image.getPixel(ex, ey);
        View slider = editor.findViewById(R.id.verticalSeekbar);
        // The slider must be laid out, since the touch positions below are fractions of its
        // height.
        assertTrue(slider.getHeight() > 0);
        // A down event alone at 70% of the height must already repaint the eye in a colour that
        // differs from both the full lens and the bare photo.
        touch(slider, MotionEvent.ACTION_DOWN, 1, slider.getHeight() * 0.7f);
        int weak = result.image.getPixel(ex, ey);
        assertNotEquals(strong, weak);
        assertNotEquals(before.getPixel(ex, ey), weak);
        touch(slider, MotionEvent.ACTION_MOVE, 1, slider.getHeight());
        touch(slider, MotionEvent.ACTION_UP, 1, slider.getHeight());
        // With the touch at the very bottom, the image must equal the untouched photo again.
        assertTrue(before.sameAs(result.image));
    }

    @Test
    public void sampleEditorLaysLensOverSampleEyes() {
        MainScreenActivity.myData = null;
        MainWorkingActivity activity = Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
        idle();
        ResultView result = activity.resultFragment.resultView;
        Bitmap before = result.image.copy(result.image.getConfig(), false);
        pickFirstLens(activity.resultFragment.getView());
        // The default masks are 27x23 and 27x22 at the default eye places.
        assertChangedOnlyAt(before, result.image, new float[]{213, 390, 14, 12}, new float[]{372, 387, 14, 12});
    }

    @Test
    public void editorRestoredByTheSystemKeepsLensesInThumbnailOrder() {
        MainScreenActivity.myData = null;
        // recreate destroys the activity and builds a new one, and the fragment manager restores
        // the editor fragment into it.
        MainWorkingActivity activity = Robolectric.buildActivity(MainWorkingActivity.class).setup().recreate().get();
        EditingFragment restored = (EditingFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The restored fragment is a different object from the one the new activity made itself.
        assertNotEquals(activity.resultFragment, restored);
        assertEquals(22, ((ViewGroup) restored.getView().findViewById(R.id.eyes_lenc_option)).getChildCount());
        for (int i = 0; i < 22; i++) {
            // In each of the 22 categories, the thumbnails must match the lenses one to one, so
            // thumbnail i opens lens i.
            assertEquals(restored.lensTypeThumb[i].length, restored.lensType[i].length);
        }
    }

    @Test
    public void savedImageWithoutItsEyeInfoIsNotOpened() {
        MainScreenActivity.myData = null;
        MainWorkingActivity activity = Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
        EditingFragment editor = activity.resultFragment;
        // Stores a path with no photo behind it under the saved-image key, and commit writes it
        // before the read.
        activity.mEditor.putString(MainWorkingActivity.URI_PATH, "file:///none.jpg").commit();
        activity.getSavedImage(0);
        // The editor fragment must be unchanged, because no saved image was opened.
        assertSame(editor, activity.resultFragment);
    }
}
