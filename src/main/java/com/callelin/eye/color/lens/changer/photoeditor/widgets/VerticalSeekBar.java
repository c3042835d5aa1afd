/*
 * Turns the framework's horizontal SeekBar upright: sizes are swapped on the way into measuring
 * and sizing, and the canvas is rotated before drawing, so the parent still lays out and paints a
 * horizontal track along what is the view's height on screen. Touches skip the parent's own
 * handling. onTouchEvent turns each event's y into a progress through track, and the dragging flag
 * set around that call makes the wrapped listener report the change as coming from the user.
 */
package com.callelin.eye.color.lens.changer.photoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically, with 0 at the bottom. The horizontal SeekBar is laid
 * out with width and height swapped and drawn rotated; touches set the progress from their
 * height, reported to the listener with fromUser = true.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * The caller's own listener, kept so onTouchEvent can call its start and stop callbacks
     * directly; null until one is set.
     */
    private OnSeekBarChangeListener listener;
    /**
     * True only while track runs, so the progress callback that its setProgress causes is passed
     * on with fromUser true.
     */
    private boolean dragging;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back so the
        // view's height is the bar's length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees points the parent's x axis upward; shifting by -height along it
        // puts the origin at the bottom-left, so progress 0 is drawn at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        // A null listener clears the parent's listener instead of wrapping it, so the wrapper
        // never calls a null field.
        super.setOnSeekBarChangeListener(l == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(seekBar, progress, fromUser || dragging);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Moves the thumb along the swapped size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false and takes no part in the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                track(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                track(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Up applies the final position first, then shares cancel's release steps.
                track(event.getY());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returning true for every other action keeps the rest of the gesture coming to this view.
        return true;
    }

    private void track(float y) {
        dragging = true;
        // Inverts the height fraction so the top is the maximum: with max 100 and height 200, y =
        // 140 gives 100 - 70 = 30 and y = 0 gives 100. Values outside 0..max go to setProgress,
        // which the framework clamps.
        setProgress(getMax() - (int) (getMax() * y / getHeight()));
        dragging = false;
    }
}
