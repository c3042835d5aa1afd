/*
 * Checks how photos are scaled when read. image writes a solid-colour PNG to the cache, and
 * assertImage checks its size to within one pixel and the colour at its centre. One test reads a
 * large photo through MainWorkingActivity.getPhoto. The others put PagerFragmentAdapter in a
 * ViewPager, once in a plain activity and once in PagerHost, which builds the pager in onCreate so
 * it can be recreated.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.callelin.eye.color.lens.changer.photoeditor.adapter.PagerFragmentAdapter;
import com.callelin.eye.color.lens.changer.photoeditor.ui.MainScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Photos read through LoadImage: the picked photo fitted to the screen, and the pager's pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
    static File image(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void assertImage(Bitmap bitmap, int width, int height, int color) {
        // The one-pixel tolerance absorbs rounding when the scaled size is computed.
        assertEquals(width, bitmap.getWidth(), 1);
        assertEquals(height, bitmap.getHeight(), 1);
        // The centre is taken from the expected size, which lies inside the bitmap whenever the
        // size checks pass.
        assertEquals(color, bitmap.getPixel(width / 2, height / 2));
    }

    @Test
    public void getPhotoFitsTheLongSideToTheScreenWidth() throws Exception {
        MainScreenActivity.myData = null;
        MainWorkingActivity activity = Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
        // A 3000 by 4000 photo fits its long side of 4000 to the screen width, so the short side
        // becomes 3000 × width / 4000. A width of 480, for example, gives 360 by 480.
        Bitmap photo = activity.getPhoto(Uri.fromFile(image("big.png", 3000, 4000, Color.RED)));
        assertImage(photo, activity.width * 3 / 4, activity.width, Color.RED);
    }

    @Test
    public void pagerShowsEachFileOnItsPageFittedToItsSize() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A pager that holds fragment pages needs a view id to host them.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        String[] paths = {image("a.png", 300, 600, Color.RED).getPath(), image("b.png", 600, 300, Color.BLUE).getPath()};
        // Both expected sizes match fitting inside 150 by 600 with the ratio kept. 300×600 scales
        // by min(150/300, 600/600) = 0.5 to 150×300, and 600×300 scales by 0.25 to 150×75.
        pager.setAdapter(new PagerFragmentAdapter(activity, activity.getSupportFragmentManager(), paths, 150, 600));
        // Idling lets the pager create its fragment pages.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        assertImage(((BitmapDrawable) ((ImageView) pages.get(0).getView()).getDrawable()).getBitmap(), 150, 300, Color.RED);
        assertImage(((BitmapDrawable) ((ImageView) pages.get(1).getView()).getDrawable()).getBitmap(), 150, 75, Color.BLUE);
    }

    /** Shows a.png and b.png in a pager, as an activity would that builds it in onCreate. */
    public static class PagerHost extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            ViewPager pager = new ViewPager(this);
            // A fixed id, not a generated one, lets the restored fragments find the same container
            // after recreation.
            pager.setId(R.id.current_image);
            setContentView(pager);
            String[] paths = {new File(getCacheDir(), "a.png").getPath(), new File(getCacheDir(), "b.png").getPath()};
            pager.setAdapter(new PagerFragmentAdapter(this, getSupportFragmentManager(), paths, 150, 600));
        }
    }

    @Test
    public void pagerShowsItsPagesAgainAfterRecreation() throws Exception {
        // The files are written before launch, because PagerHost reads them in onCreate.
        image("a.png", 300, 600, Color.RED);
        image("b.png", 600, 300, Color.BLUE);
        PagerHost activity = Robolectric.buildActivity(PagerHost.class).setup().recreate().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewPager pager = activity.findViewById(R.id.current_image);
        // After recreation, both pages must be back as children with a picture loaded.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
        }
    }
}
