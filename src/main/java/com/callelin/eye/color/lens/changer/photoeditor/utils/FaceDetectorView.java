/*
 * Builds a FaceDetection from the Image once, in the constructor, and draws on every pass. Eye
 * positions arrive in original-photo pixels, and onDraw maps them onto the centred fitted copy
 * through the Image's scale.
 */
package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.callelin.eye.color.lens.changer.photoeditor.widgets.Image;

/**
 * The face-detection screen: the fitted photo, centred, with a circle on each eye found.
 */
public class FaceDetectorView extends View {
    public FaceDetection faceDetection;
    private final int viewWidth, viewHeight;
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceDetectorView(Context context, int width, int height, Image image) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        faceDetection = new FaceDetection(image);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Image image = faceDetection.image;
        Bitmap bitmap = image.getBitmap();
        float scale = image.getScale();
        float left = (getWidth() - bitmap.getWidth()) / 2f;
        float top = (getHeight() - bitmap.getHeight()) / 2f;
        canvas.drawBitmap(bitmap, left, top, photoPaint);
        // Index 0 always exists, because FaceDetection keeps one default distance when no face is
        // found. The radius is a quarter of that distance in fitted pixels, at least 4: a distance
        // of 200 at scale 0.5 gives 25.
        float radius = Math.max(4, faceDetection.getEye_distance()[0] * scale / 4);
        // Original pixels map to the screen as left + x * scale, so leftCx 400 at scale 0.5 with
        // left 20 lands at 220.
        canvas.drawCircle(left + faceDetection.getLeftCx() * scale, top + faceDetection.getLeftCy() * scale, radius, markPaint);
        canvas.drawCircle(left + faceDetection.getRightCx() * scale, top + faceDetection.getRightCy() * scale, radius, markPaint);
    }
}
