/*
 * Supplies one FragmentPhoto page per path for a ViewPager. Each page loads its image through
 * Cache into R.id.current_image, using the adapter's context, width and height. Pages keep a
 * reference to the adapter, and instantiateItem discards any page that lacks it and builds a fresh
 * one. getPhoto first reads only the image bounds, then computes a scale that caps the longer side
 * at width and hands the target size to LoadImage.
 */
package com.callelin.eye.color.lens.changer.photoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.callelin.eye.color.lens.changer.photoeditor.R;
import com.callelin.eye.color.lens.changer.photoeditor.utils.Cache;
import com.callelin.eye.color.lens.changer.photoeditor.utils.LoadImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {

    Context context;
    /**
     * Target size passed to Cache; getPhoto also uses width as the cap for the longer side.
     */
    int height;
    String[] paths;
    int width;

    public PagerFragmentAdapter(Context context, FragmentManager fragmentManager, String[] paths, int width, int height) {
        super(fragmentManager);
        this.context = context;
        this.paths = paths;
        this.width = width;
        this.height = height;
    }

    /**
     * Swaps the path array and tells the pager to refresh its pages.
     */
    void setPaths(String[] paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.paths.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new page whose index selects its entry in paths.
        return new FragmentPhoto(position, this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The FragmentManager may hand back a page it restored from saved state through the
        // no-argument constructor, whose adapter is null.
        FragmentPhoto page = (FragmentPhoto) super.instantiateItem(container, position);
        if (page.adapter != null) {
            return page;
        }
        // Removing the stale page first makes the next call build a fresh one through getItem.
        destroyItem(container, position, page);
        return super.instantiateItem(container, position);
    }

    // The fragment library adds only public static fragment classes; the adapter is a field.
    public static class FragmentPhoto extends Fragment {
        PagerFragmentAdapter adapter;
        /**
         * Index into adapter.paths for this page.
         */
        int num;

        // The system restores a saved page through this constructor; it has no adapter, so the
        // adapter's instantiateItem replaces it.
        public FragmentPhoto() {
        }

        public FragmentPhoto(int num, PagerFragmentAdapter pagerFragmentAdapter) {
            this.adapter = pagerFragmentAdapter;
            this.num = num;
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View view = layoutInflater.inflate(R.layout.item, viewGroup, false);
            // A page without an adapter shows the inflated layout with no image.
            if (adapter != null) {
                Cache.getInstance(adapter.context, adapter.height, adapter.width).loadBitmap(adapter.paths[this.num], view.findViewById(R.id.current_image), getActivity(), this.adapter);
            }
            return view;
        }

        Bitmap getPhoto(Uri uri) {
            InputStream inputStream;
            float longSide;
            float scale = 1.0f;
            try {
                inputStream = adapter.context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                inputStream = null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header, filling outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                adapter.context.getContentResolver().openInputStream(uri).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Scale down so the longer side fits within the target width
            if (outWidth < outHeight) {
                longSide = outHeight;
                if (longSide > adapter.width) {
                    scale = adapter.width / longSide;
                }
            } else {
                longSide = outWidth;
                if (longSide > adapter.width) {
                    scale = adapter.width / longSide;
                }
            }
            // The int casts truncate, so a scaled side such as 809.9 becomes 809.
            return LoadImage.decodeSampledBitmapFromResource(adapter.context, uri, (int) (outWidth * scale), (int) (scale * outHeight));
        }
    }
}
