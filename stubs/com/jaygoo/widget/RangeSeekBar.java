// Stand-in for the jaygoo RangeSeekBar library's RangeSeekBar: a vertical single-thumb slider from
// 0 (bottom) to 100 (top). Both range values reported to the listener are the thumb's value.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps one value, set by setProgress or by touch, redraws and reports each change.
 */
public class RangeSeekBar extends View {
    private static final float MAX = 100f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float value;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Layout attributes go only to View, so none of the library's own attributes, such as its
        // range, are read.
        super(context, attrs);
    }

    public SeekBar getLeftSeekBar() {
        return new SeekBar(this);
    }

    /**
     * Fixed at 100, unlike the library, which returns the maximum given by setRange or the layout.
     */
    public float getMaxProgress() {
        return MAX;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        this.value = value;
        invalidate();
        if (listener != null) listener.onRangeChanged(this, value, value, false);
    }

    private float radius() {
        return getWidth() / 3f;
    }

    private void setFromTouch(float y) {
        float r = radius();
        float v = (getHeight() - r - y) / (getHeight() - 2 * r) * MAX;
        value = Math.max(0, Math.min(MAX, v));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, value, value, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this, true);
                setFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                setFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float x = getWidth() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(r / 3);
        canvas.drawLine(x, r, x, getHeight() - r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, getHeight() - r - value / MAX * (getHeight() - 2 * r), r, paint);
    }
}
