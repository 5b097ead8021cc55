/*
 * Fills a rectangle from the bottom of the view up to the fraction set by setAnimationPart. While
 * animate is on, each draw scales that fraction by a random factor and schedules another draw 80
 * ms later, so the bar flickers until animate is turned off.
 */
package com.velrotia.musicrapbeatmaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Level meter beside a volume slider: a bar filled from the bottom to the volume part (0..1),
 * flickering slightly while animated.
 */
public class NITYASWARUP_MixingVolumeVisualizerView extends View {
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private float part;
    private boolean animate;

    public NITYASWARUP_MixingVolumeVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setAnimationPart(float part) {
        this.part = part;
        invalidate();
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The factor is at least 0.85 and below 1. For example, part 0.6 gives a level from 0.51
        // up to just under 0.6.
        float level = animate ? part * (0.85f + 0.15f * random.nextFloat()) : part;
        // A level of 1 fills the view and 0 draws nothing; the level is not clamped.
        canvas.drawRect(0, getHeight() * (1 - level), getWidth(), getHeight(), paint);
        if (animate) {
            postInvalidateDelayed(80);
        }
    }
}
