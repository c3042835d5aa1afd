package com.callelin.eye.color.lens.changer.photoeditor.utils;

import java.io.Serializable;

/**
 * A point that can be written with the rest of SavedImageInfo, which android.graphics.PointF can
 * not.
 */
public class CPointF implements Serializable {
    private static final long serialVersionUID = 1L;

    public float x;
    public float y;

    public CPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
