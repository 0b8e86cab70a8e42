/*
 * RecyclerView decoration that reserves a fixed gap after each item in getItemOffsets and paints a
 * solid colour into that gap in onDraw. The gap is on the right for horizontal lists and at the
 * bottom for others. Both methods use the same dividerSize, so the painted strip covers exactly
 * the reserved space. Any orientation value other than LinearLayoutManager.HORIZONTAL is treated
 * as vertical.
 */
package im.fenqi.android.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;

    private final Drawable divider;

    private final int dividerSize;

    /**
     * bgResId is a colour resource, and sizeResId a dimension converted to whole pixels by
     * getDimensionPixelSize.
     */
    public DividerItemDecoration(Resources res, int bgResId, int sizeResId, int orientation) {
        divider = new ColorDrawable(res.getColor(bgResId));
        dividerSize = res.getDimensionPixelSize(sizeResId);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // With a dividerSize of 2 px, each item gets 2 px of extra space on its right here, or
            // at its bottom in the vertical case.
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {

            // The strip spans the parent's height inside its top and bottom padding.
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int count = parent.getChildCount();
            // The horizontal pass draws after every child, as does the vertical pass below.
            for (int i = 0; i < count; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts past the child's right margin so it lands in the offset reserved by
                // getItemOffsets; for example, right 300, margin 8 and size 2 draw from 308 to
                // 310.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {

            // The strip spans the parent's width inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts below the child's bottom margin; for example, bottom 500, margin 4 and
                // size 2 draw from 504 to 506.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
