package im.fenqi.android.utils;

import android.content.Context;

/**
 * Unit conversions based on the display density.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Converts dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
