package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.io.File;

/**
 * The pager's image memory: decoded bitmaps by file path, each fitted within height x width, the
 * least recently used dropped first once they take an eighth of the heap.
 */
public class Cache {
    private static Cache instance;

    private final int height;
    private final int width;
    private final LruCache<String, Bitmap> bitmaps;

    private Cache(int height, int width) {
        this.height = height;
        this.width = width;
        bitmaps = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Returns the one Cache, made at the first call's size. Height comes before width.
     */
    public static synchronized Cache getInstance(Context context, int height, int width) {
        if (instance == null) {
            instance = new Cache(height, width);
        }
        return instance;
    }

    /**
     * Shows the image file at path in imageView, decoding it through LoadImage on the first
     * request and from memory after that. Images already within the size are not enlarged.
     */
    public void loadBitmap(String path, ImageView imageView, Activity activity, FragmentStatePagerAdapter adapter) {
        Bitmap bitmap = bitmaps.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            float scale = Math.min(1.0f, Math.min(width * 1.0f / options.outWidth, height * 1.0f / options.outHeight));
            bitmap = LoadImage.decodeSampledBitmapFromResource(activity, Uri.fromFile(new File(path)),
                    (int) (options.outWidth * scale), (int) (options.outHeight * scale));
            if (bitmap == null) {
                return;
            }
            bitmaps.put(path, bitmap);
        }
        imageView.setImageBitmap(bitmap);
    }
}
