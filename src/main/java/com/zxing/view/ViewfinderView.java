/*
 * Draws a dimmed mask around a centred square, green corner brackets and a scan line that moves
 * down through the square. Each onDraw advances the line and asks for a redraw of only the square
 * 30 ms later, so the animation drives itself. getFramingRect recomputes the square from the
 * view's current size and reuses one Rect. drawViewfinder moves the line back to the top.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay above the camera preview: it darkens everything outside a centred square, marks the
 * square's corners and sweeps a line through it while the scanner runs.
 */
public final class ViewfinderView extends View {

    /**
     * Roughly 33 redraws per second while the view is drawn.
     */
    private static final long ANIMATION_DELAY = 30L;
    /**
     * Semi-transparent black laid over the preview outside the square.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF00C853;
    private static final int LINE_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared and refilled by every getFramingRect call, so a caller must copy it before keeping
     * it.
     */
    private final Rect frame = new Rect();
    /**
     * -1 lies above any frame top, so the next draw starts the line at the top.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The scanning square: two thirds of the shorter side, centred in the view.
     */
    public Rect getFramingRect() {
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080×1920 view gives side 720, left 180 and top 600, so the square spans
        // y 600 to 1320.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    /**
     * Restarts the sweep and redraws the overlay.
     */
    public void drawViewfinder() {
        lineTop = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        // Before layout the size is 0, so the square is empty. Nothing is drawn and no further
        // redraw is posted.
        if (frame.isEmpty()) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(MASK_COLOR);
        // Four bands that do not overlap: full width above, left and right beside the square, full
        // width below.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // With side 720 the corner arms are 72 px long and max(4, 12) = 12 px thick.
        int cornerLength = frame.width() / 10;
        int cornerWidth = Math.max(4, cornerLength / 6);
        paint.setColor(CORNER_COLOR);
        // Each corner is two rects, a horizontal arm and a vertical arm.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // The sweep line moves down one step per frame and starts again at the top.
        if (lineTop < frame.top || lineTop > frame.bottom - cornerWidth) {
            // With top 600, bottom 1320 and thickness 12, the line is drawn at 600, 606, … up to
            // 1314. It then passes 1308 and restarts at 600.
            lineTop = frame.top;
        } else {
            lineTop += LINE_STEP;
        }
        // The corner colour with alpha 200.
        paint.setColor(Color.argb(200, Color.red(CORNER_COLOR), Color.green(CORNER_COLOR), Color.blue(CORNER_COLOR)));
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + 2, paint);

        // Redrawing only the square leaves the mask and corners as they are.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
