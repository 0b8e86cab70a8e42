/*
 * Indicator helper for step-style progress: moving forward marks every indicator from 0 up to the
 * new position as selected, and moving back uses the base select.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class CumulativeIndicatorHelper extends IndicatorHelper{

    public CumulativeIndicatorHelper (Context context, ViewPager pager, int layoutRes) {
        super(context, pager, layoutRes);
    }

    @Override
    public void select (int position) {
        // A position equal to the current one takes the cumulative branch.
        if (getIndicatorsSelected() > position) {
            super.select(position);
        } else {
            for (int i = 0; i <= position; i++) {
                getIndicators().get(i).setSelected(true);
            }
            setIndicatorsSelected(position);
        }
    }
}
