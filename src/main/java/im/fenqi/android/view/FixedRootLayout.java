/*
 * A root RelativeLayout that, from API 19 on, saves the left, top and right system-window insets
 * and zeroes them before the usual fitting. The layout therefore does not pad itself for those
 * edges, and callers can read the saved values through getInsets.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FixedRootLayout extends RelativeLayout{
    /**
     * Index 0 is left, 1 top and 2 right. Index 3 is never written and stays 0.
     */
    private int[] insets = new int[4];

    public FixedRootLayout(Context context) {
        super(context);
    }

    public FixedRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Below API 19 the array stays all zeros and the insets reach the superclass unchanged.
        // The bottom inset is never zeroed.
        if (Build.VERSION.SDK_INT >= 19) {
            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }

        return super.fitSystemWindows(insets);
    }

    /**
     * Returns the stored array itself, so later fitSystemWindows calls show up in a reference the
     * caller already holds.
     */
    public final int[] getInsets() {
        return this.insets;
    }

}
