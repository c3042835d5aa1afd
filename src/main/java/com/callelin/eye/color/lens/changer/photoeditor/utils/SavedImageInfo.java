package com.callelin.eye.color.lens.changer.photoeditor.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The geometry of one adjusted eye: its radius, the panel offset in the image, its centre in the
 * panel, the size of its outline bitmap and the four outline corners. MainWorkingActivity reads it
 * back to rebuild the eye mask.
 */
public class SavedImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only used to reach the app's private files; it is not written.
     */
    private transient Context context;
    public float radius;
    public float imageCx;
    public float imageCy;
    public float cX;
    public float cY;
    public int bitmapWidth;
    public int bitmapHeight;
    private CPointF pointF1;
    private CPointF pointF2;
    private CPointF pointF3;
    private CPointF pointF4;

    /**
     * The bitmap height comes before its width.
     */
    public SavedImageInfo(Context context, float radius, float imageCx, float imageCy, int bitmapHeight, int bitmapWidth, float cX, float cY) {
        this.context = context;
        this.radius = radius;
        this.imageCx = imageCx;
        this.imageCy = imageCy;
        this.bitmapHeight = bitmapHeight;
        this.bitmapWidth = bitmapWidth;
        this.cX = cX;
        this.cY = cY;
    }

    public CPointF getPointF1() {
        return pointF1;
    }

    public void setPointF1(CPointF pointF1) {
        this.pointF1 = pointF1;
    }

    public CPointF getPointF2() {
        return pointF2;
    }

    public void setPointF2(CPointF pointF2) {
        this.pointF2 = pointF2;
    }

    public CPointF getPointF3() {
        return pointF3;
    }

    public void setPointF3(CPointF pointF3) {
        this.pointF3 = pointF3;
    }

    public CPointF getPointF4() {
        return pointF4;
    }

    public void setPointF4(CPointF pointF4) {
        this.pointF4 = pointF4;
    }

    /**
     * Writes this object to the app's private file of that name, with the path separators taken
     * out, which is the name MainWorkingActivity.getSavedImage opens.
     */
    public void saveObject(String name) {
        try (ObjectOutputStream os = new ObjectOutputStream(context.openFileOutput(name.replace(File.separator, ""), Context.MODE_PRIVATE))) {
            os.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
