/*
 * Draws a filled triangle pointing down and switches its colour between black and a colour
 * resource. The first draw builds the shape from the view's size and padding, and later draws
 * reuse it. SwipeToCancelLayout calls setShowingColor while its arrow is pressed and
 * setHiddenColor once its panel is hidden.
 */
package im.fenqi.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import im.fenqi.android.R;

public class ArrowView extends View {

    private Paint paint;
    private Path path;
    private int showingColor;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once at construction; setShowingColor reuses it.
        showingColor = context.getResources().getColor(R.color.cancel_layout_color);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is built only on the first draw, so later changes to size or padding do not
        // reshape it.
        if(path == null){
            path = new Path();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();
            // Base runs along the top edge between the left and right padding. The apex sits at
            // the horizontal centre, paddingBottom above the bottom edge.
            path.moveTo(paddingLeft, 0);
            path.lineTo(getWidth() - paddingRight, 0);
            path.lineTo(getWidth() / 2, getHeight() - paddingBottom);
            path.lineTo(paddingLeft, 0);
        }
        canvas.drawPath(path, paint);
    }

    public void setHiddenColor(){
        // Both setters call invalidate so the new colour shows on the next frame.
        paint.setColor(Color.BLACK);
        invalidate();
    }

    public void setShowingColor(){
        paint.setColor(showingColor);
        invalidate();
    }
}
