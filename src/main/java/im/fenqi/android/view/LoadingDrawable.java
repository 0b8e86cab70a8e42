/*
 * An animator sweeps a rotation angle from 0 to 360 degrees, and each update triggers a redraw.
 * draw reads that angle to place a fixed 90-degree arc over a full track circle, both fitted into
 * the largest square centred in the bounds. start and stop only drive the animator, so the ring
 * stands still until start is called. Alpha and colour filters go to both paints.
 */
package im.fenqi.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning progress ring drawn with Canvas: a faint grey circle with a grey arc turning once
 * per second (grey reads on light and dark dialog backgrounds). The host view is invalidated on
 * every frame when the drawable has no callback of its own.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    /**
     * Intrinsic width and height in dp; at density 2 this becomes Math.round(40 * 2) = 80 px.
     */
    private static final int SIZE_DP = 40;
    /**
     * At density 2 the stroke is 6 px wide, and draw insets the ring by half of that.
     */
    private static final float STROKE_DP = 3f;
    private static final float ARC_SWEEP = 90f;
    private static final long TURN_DURATION_MS = 1000;

    private final View hostView;
    private final Paint trackPaint;
    private final Paint arcPaint;
    private final RectF arcBounds = new RectF();
    private final int intrinsicSize;
    private final float strokeWidth;
    private final ValueAnimator animator;
    /**
     * Written by the update listener and read by draw; stays at its last value after stop.
     */
    private float rotation;

    public LoadingDrawable(Context context, View hostView) {
        this.hostView = hostView;
        float density = context.getResources().getDisplayMetrics().density;
        intrinsicSize = Math.round(SIZE_DP * density);
        strokeWidth = STROKE_DP * density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // The track starts at alpha 0x40 of 0xFF, so it shows as a faint version of the arc's
        // grey.
        trackPaint.setColor(Color.argb(0x40, 0x9E, 0x9E, 0x9E));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));

        // Linear timing with infinite repeats gives a constant turning speed, and 0 and 360
        // degrees are the same position, so each restart shows no jump.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                // invalidateSelf only reaches the drawable's callback, so without one the host
                // view is invalidated directly.
                invalidateSelf();
                if (getCallback() == null && LoadingDrawable.this.hostView != null) {
                    LoadingDrawable.this.hostView.invalidate();
                }
            }
        });
    }

    @Override
    public void start() {
        // The guard lets repeated start calls leave a running turn alone.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling keeps the last rotation, so the arc stays drawn where it stopped.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // Example: bounds 0,0,100,80 with a 6 px stroke give size 80, inset 3, left 13, top 3,
        // right 87 and bottom 77. A stroke is centred on its path, so the half-stroke inset keeps
        // it inside the square.
        float size = Math.min(bounds.width(), bounds.height());
        float inset = strokeWidth / 2f;
        float left = bounds.centerX() - size / 2f + inset;
        float top = bounds.centerY() - size / 2f + inset;
        arcBounds.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        canvas.drawOval(arcBounds, trackPaint);
        // Canvas angles start at 3 o'clock; subtracting 90 starts the arc at 12 o'clock when
        // rotation is 0.
        canvas.drawArc(arcBounds, rotation - 90f, ARC_SWEEP, false, arcPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicSize;
    }

    @Override
    public void setAlpha(int alpha) {
        // The track gets a quarter of the alpha, so 255 becomes 63; this replaces its initial
        // 0x40.
        trackPaint.setAlpha(alpha / 4);
        arcPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The ring leaves its centre and corners uncovered and has anti-aliased edges.
        return PixelFormat.TRANSLUCENT;
    }
}
