/*
 * Keeps two lists of inflated indicator views: page indicators, whose selected state select tracks
 * by index, and action indicators. Both lists share one click handler that reads each view's tag.
 * An Integer tag jumps the ViewPager to that page without animation, -1 is ignored, and a String
 * tag goes to the ActionListener. Tags are not set here; callers set them on the returned views.
 * indicatorsSelected starts at -1, meaning nothing is recorded yet.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class IndicatorHelper implements View.OnClickListener {
    private Context  context;
    private ViewPager pager;

    /**
     * Both lists stay null until the first view is added, so getIndicators can return null.
     */
    private ArrayList<View> indicators;
    private ArrayList<View> actionIndicators;
    private int indicatorsSelected = -1;
    private int layoutRes;
    private ActionListener actionListener;

    public IndicatorHelper(Context context, ViewPager pager, int indicatorLayoutRes) {
        this.layoutRes = indicatorLayoutRes;
        this.context = context;
        this.pager = pager;
    }

    /**
     * The view is inflated without attaching it and then added explicitly, so it takes the
     * container's layout params and appears after any existing children.
     */
    public View addActionIndicatorView(ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View indView = inflater.inflate(layoutRes, container, false);
        container.addView(indView);
        if (actionIndicators == null) {
            actionIndicators = new ArrayList<View>();
        }
        actionIndicators.add(indView);
        indView.setOnClickListener(this);
        return indView;
    }

    public View addIndicatorView(ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View indView = inflater.inflate(layoutRes, container, false);
        container.addView(indView);
        if (indicators == null) {
            indicators = new ArrayList<View>();
        }
        indicators.add(indView);
        indView.setOnClickListener(this);
        return indView;
    }

    public ArrayList<View> getIndicators() {
        return indicators;
    }

    public int getIndicatorsSelected() {
        return indicatorsSelected;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (pager == null) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int position = (int) tag;
            if (position == -1) {
                return;
            }
            pager.setCurrentItem(position, false);
        } else if (tag instanceof String && actionListener != null) {
            actionListener.onAction((String) tag);
        }
    }

    /**
     * Clears the previously recorded indicator, if any, then selects the new one. The position
     * must lie within the indicators list filled by addIndicatorView. An index recorded by setup
     * is cleared here even though setup marked no view.
     */
    public void select (int position) {
        if (indicatorsSelected >= 0) {
            indicators.get(indicatorsSelected).setSelected(false);
        }
        indicators.get(position).setSelected(true);
        indicatorsSelected = position;
    }

    public void setIndicatorsSelected(int indicatorsSelected) {
        this.indicatorsSelected = indicatorsSelected;
    }

    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Records pos only while nothing is recorded yet, returning true; once an index is set, later
     * calls return false and change nothing.
     */
    public boolean setup(int pos) {
        if (indicatorsSelected < 0) {
            indicatorsSelected = pos;
            return true;
        }
        return false;
    }

    public interface ActionListener {
        void onAction(String action);
    }
}
