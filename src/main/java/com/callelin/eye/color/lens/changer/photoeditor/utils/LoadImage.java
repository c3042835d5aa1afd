package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes large images without holding the full-size pixels in memory.
 */
public class LoadImage {

    /**
     * Reads the image at uri through the content resolver, subsampled by the largest power of two
     * that keeps it at least reqWidth x reqHeight, and returns it scaled to exactly that size.
     * Returns null when the image can not be read or the size is empty.
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        options.inSampleSize = 1;
        while (halfWidth / options.inSampleSize >= reqWidth && halfHeight / options.inSampleSize >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
