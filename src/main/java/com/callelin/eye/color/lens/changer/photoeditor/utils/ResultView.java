package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The editor's picture: its own copy of the photo with the selected lens laid over each eye,
 * inside that eye's mask and at the set opacity, shown fitted into the view.
 */
public class ResultView extends View {
    /**
     * The photo with the lenses drawn on it; its own ARGB_8888 copy, so it outlives the photo.
     */
    public Bitmap image;
    private final Bitmap photo;
    private final int viewWidth, viewHeight;
    private Bitmap leftEye, rightEye;
    private float leftX, leftY, rightX, rightY;
    private Bitmap lens;
    private int opacity = 255;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ResultView(Context context, int width, int height, Bitmap photo) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        this.photo = photo.copy(Bitmap.Config.ARGB_8888, false);
        image = this.photo.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Sets the left eye's mask and its centre in photo pixels; a null mask leaves it bare.
     */
    public void setLeftEye(Bitmap mask, float x, float y) {
        leftEye = mask;
        leftX = x;
        leftY = y;
        redraw();
    }

    /**
     * Same as setLeftEye, for the right eye.
     */
    public void setRightEye(Bitmap mask, float x, float y) {
        rightEye = mask;
        rightX = x;
        rightY = y;
        redraw();
    }

    public void setSelectedLens(int drawable) {
        lens = BitmapFactory.decodeResource(getResources(), drawable);
        redraw();
    }

    /**
     * Sets the lens alpha, 0 to 255.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        redraw();
    }

    private void redraw() {
        image.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(photo, 0, 0, null);
        drawLens(canvas, leftEye, leftX, leftY);
        drawLens(canvas, rightEye, rightX, rightY);
        invalidate();
    }

    /**
     * Draws the lens scaled to the mask, kept where the mask is opaque, centred on x, y.
     */
    private void drawLens(Canvas canvas, Bitmap mask, float x, float y) {
        if (lens == null || mask == null) {
            return;
        }
        Bitmap piece = mask.copy(Bitmap.Config.ARGB_8888, true);
        Paint in = new Paint(Paint.FILTER_BITMAP_FLAG);
        in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        new Canvas(piece).drawBitmap(lens, null, new Rect(0, 0, piece.getWidth(), piece.getHeight()), in);
        Paint alpha = new Paint(Paint.FILTER_BITMAP_FLAG);
        alpha.setAlpha(opacity);
        canvas.drawBitmap(piece, x - piece.getWidth() / 2f, y - piece.getHeight() / 2f, alpha);
        piece.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        float width = image.getWidth() * scale;
        float height = image.getHeight() * scale;
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        canvas.drawBitmap(image, null, new RectF(left, top, left + width, top + height), paint);
    }
}
