package com.callelin.eye.color.lens.changer.photoeditor.widgets;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The photo of the face-detection screen: the original as given, and a copy fitted into the
 * screen area with the aspect ratio kept.
 */
public class Image {
    private final Bitmap original;
    private final Bitmap bitmap;
    private final float scale;

    public Image(Context context, int width, int height, Bitmap photo) {
        original = photo;
        scale = Math.min(width / (float) photo.getWidth(), height / (float) photo.getHeight());
        bitmap = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                Math.max(1, Math.round(photo.getHeight() * scale)), true);
    }

    /**
     * Returns the photo as it was given.
     */
    public Bitmap getOriginalBitmap() {
        return original;
    }

    /**
     * Returns the copy fitted into the given width and height.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the factor from original pixels to fitted pixels.
     */
    public float getScale() {
        return scale;
    }
}
