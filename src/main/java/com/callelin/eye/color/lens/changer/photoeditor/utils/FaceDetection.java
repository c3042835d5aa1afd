package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.callelin.eye.color.lens.changer.photoeditor.widgets.Image;

/**
 * Finds the eyes on an Image's original photo with android.media.FaceDetector. Where no face is
 * found, the eyes stand where MainWorkingActivity's defaults put them on its 600x875 sample,
 * scaled to this photo, for the user to fine-tune.
 */
public class FaceDetection {
    private static final int MAX_FACES = 5;
    private static final float SAMPLE_WIDTH = 600f;
    private static final float SAMPLE_HEIGHT = 875f;
    private static final float LEFT_X = 213f;
    private static final float LEFT_Y = 390f;
    private static final float RIGHT_X = 372f;
    private static final float RIGHT_Y = 387f;

    public Image image;
    /**
     * The RGB_565 copy of even width that FaceDetector needs.
     */
    private Bitmap detectBitmap;
    private float[] eyeDistance;
    private float leftCx, leftCy, rightCx, rightCy;

    public FaceDetection(Image image) {
        this.image = image;
        Bitmap original = image.getOriginalBitmap();
        int width = original.getWidth() & ~1;
        int height = original.getHeight();
        detectBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new Canvas(detectBitmap).drawBitmap(original, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = new FaceDetector(width, height, MAX_FACES).findFaces(detectBitmap, faces);
        if (found > 0) {
            eyeDistance = new float[found];
            for (int i = 0; i < found; i++) {
                eyeDistance[i] = faces[i].eyesDistance();
            }
            PointF mid = new PointF();
            faces[0].getMidPoint(mid);
            leftCx = mid.x - eyeDistance[0] / 2;
            rightCx = mid.x + eyeDistance[0] / 2;
            leftCy = mid.y;
            rightCy = mid.y;
        } else {
            float sx = original.getWidth() / SAMPLE_WIDTH;
            float sy = original.getHeight() / SAMPLE_HEIGHT;
            leftCx = LEFT_X * sx;
            leftCy = LEFT_Y * sy;
            rightCx = RIGHT_X * sx;
            rightCy = RIGHT_Y * sy;
            eyeDistance = new float[]{rightCx - leftCx};
        }
    }

    public float getLeftCx() {
        return leftCx;
    }

    public float getLeftCy() {
        return leftCy;
    }

    public float getRightCx() {
        return rightCx;
    }

    public float getRightCy() {
        return rightCy;
    }

    /**
     * Returns the eye distance of each face found, the first at [0]; with no face, the default.
     */
    public float[] getEye_distance() {
        return eyeDistance;
    }

    /**
     * Recycles the copy made for detection. The original photo is left alone.
     */
    public void removeBitmaps() {
        if (detectBitmap != null) {
            detectBitmap.recycle();
        }
        detectBitmap = null;
    }
}
