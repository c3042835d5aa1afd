package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.callelin.eye.color.lens.changer.photoeditor.MainWorkingActivity;

/**
 * One eye panel: a square around the eye, cut from the original at full resolution and shown
 * fitted into the view, with the iris circle and the eye outline. A touch drags the nearest of
 * the outline corners or the centre.
 */
public class EyeView extends View {
    /**
     * Share of the eye distance taken as the iris radius.
     */
    private static final float IRIS_SHARE = 0.1f;
    /**
     * How far the outline's control points lie beyond its corners, in eyeBitmap pixels, as in
     * MainWorkingActivity.getEyeMask.
     */
    private static final float BOW = 24f;

    public float eyeRadius, imageCx, imageCy, cX, cY;
    public Bitmap eyeBitmap;
    /**
     * Outline corners in view coordinates: P1 top-left, P2 top-right, P4 bottom-right, P3
     * bottom-left.
     */
    public PointF point1, point2, point3, point4;

    private final Bitmap original;
    private final int viewWidth, viewHeight;
    private float eyeX, eyeY, eyeDistance;
    private float scale = 1f, offsetX, offsetY;
    private final PointF centre = new PointF();
    private PointF dragged;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EyeView(Context context, int width, int height, Bitmap original) {
        super(context);
        this.original = original;
        viewWidth = width;
        viewHeight = height;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.GREEN);
        handlePaint.setColor(Color.RED);
    }

    /**
     * Sets the eye centre's x in the original.
     */
    public void setCx(float x) {
        eyeX = x;
    }

    /**
     * Sets the eye centre's y in the original.
     */
    public void setCy(float y) {
        eyeY = y;
    }

    public void setEyeDistance(float distance) {
        eyeDistance = distance;
    }

    /**
     * Crops a square about the eye distance wide around the eye, kept inside the photo, and sets
     * the iris and outline around its centre.
     */
    public void setBitmaps() {
        int width = original.getWidth();
        int height = original.getHeight();
        int side = (int) Math.max(1, Math.min(eyeDistance, Math.min(width, height)));
        int left = Math.max(0, Math.min(width - side, Math.round(eyeX - side / 2f)));
        int top = Math.max(0, Math.min(height - side, Math.round(eyeY - side / 2f)));
        eyeBitmap = Bitmap.createBitmap(original, left, top, side, side);
        imageCx = left;
        imageCy = top;
        cX = eyeX - left;
        cY = eyeY - top;
        eyeRadius = eyeDistance * IRIS_SHARE;

        scale = Math.min(viewWidth, viewHeight) / (float) side;
        offsetX = (viewWidth - side * scale) / 2f;
        offsetY = (viewHeight - side * scale) / 2f;
        centre.set(offsetX + cX * scale, offsetY + cY * scale);
        float dx = 1.5f * eyeRadius * scale;
        float dy = eyeRadius * scale;
        point1 = new PointF(centre.x - dx, centre.y - dy);
        point2 = new PointF(centre.x + dx, centre.y - dy);
        point3 = new PointF(centre.x - dx, centre.y + dy);
        point4 = new PointF(centre.x + dx, centre.y + dy);
        invalidate();
    }

    /**
     * Returns a handle in eyeBitmap pixels.
     */
    public CPointF getPoint(PointF point) {
        return new CPointF((point.x - offsetX) / scale, (point.y - offsetY) / scale);
    }

    public float getCx() {
        return cX;
    }

    public float getCy() {
        return cY;
    }

    /**
     * Returns the 2 * eyeRadius square mask of the iris inside the outline.
     */
    public Bitmap getEyeMask() {
        return MainWorkingActivity.getEyeMask(eyeRadius, getPoint(point1), getPoint(point2), getPoint(point3), getPoint(point4),
                eyeBitmap.getWidth(), eyeBitmap.getHeight(), cX, cY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (eyeBitmap == null) {
            return;
        }
        float size = eyeBitmap.getWidth() * scale;
        canvas.drawBitmap(eyeBitmap, null, new RectF(offsetX, offsetY, offsetX + size, offsetY + size), bitmapPaint);
        canvas.drawCircle(centre.x, centre.y, eyeRadius * scale, linePaint);
        float bow = BOW * scale;
        Path path = new Path();
        path.moveTo(point1.x, point1.y);
        path.quadTo((point1.x + point2.x) / 2, (point1.y + point2.y) / 2 - bow, point2.x, point2.y);
        path.lineTo(point4.x, point4.y);
        path.quadTo((point4.x + point3.x) / 2, (point4.y + point3.y) / 2 + bow, point3.x, point3.y);
        path.close();
        canvas.drawPath(path, linePaint);
        for (PointF handle : new PointF[]{point1, point2, point3, point4, centre}) {
            canvas.drawCircle(handle.x, handle.y, 6, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eyeBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (PointF handle : new PointF[]{point1, point2, point3, point4, centre}) {
                    if (dragged == null || Math.hypot(handle.x - x, handle.y - y) < Math.hypot(dragged.x - x, dragged.y - y)) {
                        dragged = handle;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.set(x, y);
                    if (dragged == centre) {
                        cX = (x - offsetX) / scale;
                        cY = (y - offsetY) / scale;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
            default:
                break;
        }
        return true;
    }
}
