// Stand-in for the crop library com.theartofdev.edmodo.cropper, which is not served here. A small
// working crop screen with views built in code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo with a crop rectangle whose corners the user drags, and a Crop button. Crop
 * writes the region as a JPEG in the cache dir and returns RESULT_OK with its file Uri; a failure
 * returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception.
 */
public class CropImageActivity extends Activity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            bitmap = decode(source);
        } catch (Exception e) {
            fail(e);
            return;
        }
        cropView = new CropView(this, bitmap, getIntent().getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Bitmap decode(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null) {
                throw new IOException("Cannot decode " + uri);
            }
            // Pixel size, so the view's image matrix maps bitmap pixels.
            b.setDensity(Bitmap.DENSITY_NONE);
            return b;
        } finally {
            in.close();
        }
    }

    private void crop() {
        try {
            RectF r = cropView.crop;
            int x = Math.round(r.left);
            int y = Math.round(r.top);
            Bitmap out = Bitmap.createBitmap(bitmap, x, y,
                    Math.min(Math.round(r.width()), bitmap.getWidth() - x),
                    Math.min(Math.round(r.height()), bitmap.getHeight() - y));
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            } finally {
                fos.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }

    /**
     * The photo fitted to the view, with the crop rectangle (kept in bitmap pixels) drawn over it.
     * A touch near a corner drags that corner; the opposite corner stays put.
     */
    static class CropView extends ImageView {
        final RectF crop;
        private final boolean fixAspectRatio;
        private final float aspect;
        private final float touchSlop;
        private final float minSize;
        private final Paint frame = new Paint();
        private final Paint shade = new Paint();
        /** Opposite corner of the dragged one, in bitmap pixels; null when nothing is dragged. */
        private float[] anchor;
        /** Side (-1 or 1) of the dragged corner from the anchor, per axis; it keeps that side. */
        private float sideX, sideY;

        CropView(Context context, Bitmap bitmap, boolean fixAspectRatio) {
            super(context);
            setImageBitmap(bitmap);
            setScaleType(ScaleType.FIT_CENTER);
            crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.fixAspectRatio = fixAspectRatio;
            aspect = crop.width() / crop.height();
            float density = context.getResources().getDisplayMetrics().density;
            touchSlop = 24 * density;
            minSize = Math.min(Math.min(bitmap.getWidth(), bitmap.getHeight()), 8);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(2 * density);
            shade.setColor(0x99000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF r = new RectF(crop);
            getImageMatrix().mapRect(r);
            r.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(0, 0, getWidth(), r.top, shade);
            canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, r.top, r.left, r.bottom, shade);
            canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shade);
            canvas.drawRect(r, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    anchor = null;
                    float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top},
                            {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                    float best = touchSlop;
                    for (int i = 0; i < 4; i++) {
                        float[] p = {corners[i][0], corners[i][1]};
                        getImageMatrix().mapPoints(p);
                        float d = (float) Math.hypot(p[0] + getPaddingLeft() - event.getX(), p[1] + getPaddingTop() - event.getY());
                        if (d <= best) {
                            best = d;
                            anchor = corners[(i + 2) % 4];
                            sideX = Math.signum(corners[i][0] - anchor[0]);
                            sideY = Math.signum(corners[i][1] - anchor[1]);
                        }
                    }
                    return anchor != null;
                case MotionEvent.ACTION_MOVE:
                    if (anchor != null) {
                        dragTo(event.getX() - getPaddingLeft(), event.getY() - getPaddingTop());
                        invalidate();
                    }
                    return true;
                default:
                    anchor = null;
                    return true;
            }
        }

        /** Moves the dragged corner to the view point (vx, vy), kept inside the bitmap. */
        private void dragTo(float vx, float vy) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            float[] p = {vx, vy};
            inverse.mapPoints(p);
            float bw = getDrawable().getIntrinsicWidth();
            float bh = getDrawable().getIntrinsicHeight();
            float ax = anchor[0];
            float ay = anchor[1];
            // Room from the fixed corner to the bitmap edge on the dragged side.
            float roomX = sideX < 0 ? ax : bw - ax;
            float roomY = sideY < 0 ? ay : bh - ay;
            float w = Math.max(minSize, Math.min(sideX * (p[0] - ax), roomX));
            float h = Math.max(minSize, Math.min(sideY * (p[1] - ay), roomY));
            if (fixAspectRatio) {
                w = Math.min(Math.max(w, h * aspect), Math.min(roomX, roomY * aspect));
                h = w / aspect;
            }
            float x = ax + sideX * w;
            float y = ay + sideY * h;
            crop.set(Math.min(ax, x), Math.min(ay, y), Math.max(ax, x), Math.max(ay, y));
        }
    }
}
