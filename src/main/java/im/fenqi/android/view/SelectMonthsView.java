/*
 * Keeps a grid of month cells as a single-choice group. setMonths inflates one TextView per month
 * and tags it with the month number. onClick selects the tapped cell, clears every other cell and
 * reports the month to a MonthSelectListener. selectMonth and setMonthEnable find cells by that
 * tag, so they only work after setMonths has added them.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;

public class SelectMonthsView extends GridLayout implements View.OnClickListener{
    public SelectMonthsView(Context context) {
        super(context, null);
    }

    public SelectMonthsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SelectMonthsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMonths(int[] months){
        // The string resource is used as a format pattern that each month number fills.
        String text_month = getContext().getString(R.string.month);
        // Removing old cells first makes repeated calls replace the grid instead of adding to it;
        // any selection is lost with them.
        removeAllViews();
        for(int month : months){
            String monthStr = String.format(text_month, month);
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cal_borrow_long_item, this, false);
            textView.setText(monthStr);
            textView.setOnClickListener(this);
            // The tag is a boxed Integer. findViewWithTag matches tags with equals, and onClick
            // unboxes it. With duplicate months, lookups find only the first cell.
            textView.setTag(month);
            addView(textView);
        }
    }

    public boolean selectMonth(int month){
        // Returns false when the month has no cell or its cell is disabled. Otherwise it selects
        // through onClick, which skips the listener if the cell was already selected.
        View view = findViewWithTag(month);
        if(view != null && view.isEnabled()){
            onClick(view);
            return true;
        }
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Tapping the selected cell again does nothing, so onSelect fires only when the choice
        // changes.
        if(!v.isSelected()){
            v.setSelected(true);
            int cnt = getChildCount();
            for(int i = 0 ; i < cnt ; i++){
                View child = getChildAt(i);
                if(child != v){
                    child.setSelected(false);
                }
            }
            if(monthSelectListener != null){
                monthSelectListener.onSelect((Integer) v.getTag());
            }
        }
    }

    public void setMonthEnable(int month, boolean enable){
        View view = findViewWithTag(month);
        if(view != null){
            // Disabling the selected cell clears it and fires onNoSelect only when a listener is
            // set. With no listener, the cell stays selected while disabled.
            if(view.isSelected() && !enable && monthSelectListener != null){
                view.setSelected(false);
                monthSelectListener.onNoSelect();
            }
            view.setEnabled(enable);
        }
    }

    public void setOnMonthSelectListener(MonthSelectListener listener){
        this.monthSelectListener = listener;
    }

    public interface MonthSelectListener{
        void onSelect(int month);
        void onNoSelect();
    }

    private MonthSelectListener monthSelectListener;
}
