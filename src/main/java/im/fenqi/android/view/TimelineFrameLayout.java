/*
 * Draws optional year labels at the top-left and bottom-left corners, over the layout's own
 * drawing and its children. Each label is a light circle centred on that corner, of which only the
 * part inside the view shows, plus a grey line and the year text. setTopYear and setBottomYear
 * store the string and redraw, and a null string drops that label.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TimelineFrameLayout extends FrameLayout{

    private String topYear;
    private String bottomYear;
    private Paint paint;
    private float textSize;
    private float circleRadius;

    public TimelineFrameLayout(Context context) {
        super(context);
        // Converts 14sp and 40dp to pixels, each plus 0.5. For example, density 2 and
        // scaledDensity 2 give 28.5 and 80.5.
        textSize = (context.getResources().getDisplayMetrics().scaledDensity * 14 + 0.5f);
        circleRadius = (context.getResources().getDisplayMetrics().density * 40 + 0.5f);
    }

    public TimelineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = (context.getResources().getDisplayMetrics().scaledDensity * 14 + 0.5f);
        circleRadius = (context.getResources().getDisplayMetrics().density * 40 + 0.5f);
    }

    public TimelineFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = (context.getResources().getDisplayMetrics().scaledDensity * 14 + 0.5f);
        circleRadius = (context.getResources().getDisplayMetrics().density * 40 + 0.5f);
    }

    private void drawYears(Canvas canvas){
        // The paint is created on first use with the text size. Colour is set again before each
        // element is drawn.
        if(paint == null){
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
        }
        float textWidth;
        // Lines and the bottom circle sit 1px inside the edge.
        float colorLineWidth = 1;
        if(topYear != null){
            textWidth = paint.measureText(topYear);
            // Centres the text over the circle's radius, which is its visible width along the
            // edge. For example, radius 80 and text 40 give a left of 20.
            float textLeft = (circleRadius - textWidth) / 2;
            paint.setColor(0xfffff1e4);
            canvas.drawCircle(0, 0, circleRadius, paint);
            paint.setColor(0xffccc3c3);
            canvas.drawLine(0, colorLineWidth, circleRadius, colorLineWidth, paint);
            // The baseline sits at y = textSize, so the text hangs just below the top line.
            canvas.drawText(topYear, textLeft, textSize, paint);
        }
        if(bottomYear != null){
            textWidth = paint.measureText(bottomYear);
            float textLeft = (circleRadius - textWidth) / 2;
            paint.setColor(0xfffff1e4);
            // Centred on the bottom edge 1px up, so only the circle's upper quarter inside the
            // view shows.
            canvas.drawCircle(0, getHeight() - colorLineWidth, circleRadius, paint);
            paint.setColor(0xffccc3c3);
            canvas.drawLine(0, getHeight() - colorLineWidth, circleRadius, getHeight() - colorLineWidth, paint);
            // The baseline is raised by the font's bottom metric so descenders stay above the
            // bottom line.
            canvas.drawText(bottomYear, textLeft, getHeight() - colorLineWidth - paint.getFontMetrics().bottom, paint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super places the labels over the background and every child.
        super.draw(canvas);
        if(topYear != null || bottomYear != null)
            drawYears(canvas);
    }

    public void setBottomYear(String bottomYear) {
        this.bottomYear = bottomYear;
        // invalidate redraws with the new value, or without the label when it is null.
        invalidate();
    }

    public void setTopYear(String topYear) {
        this.topYear = topYear;
        invalidate();
    }
}
