/*
 * Routes every selection through a listener that also says whether the user chose the item. Each
 * constructor registers the spinner as its own platform item-selected listener, and onItemSelected
 * forwards to an ItemSelectedListener with the userSelecting flag. performClick and the dialog
 * onClick set that flag; setSpinnerSelection clears it. So a selection made through
 * setSpinnerSelection reports false, and a later pick from the list reports true. Each background
 * drawable passed to setBackgroundDrawable is also tinted.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;

public class CustomSpinner extends Spinner implements AdapterView.OnItemSelectedListener {

    public CustomSpinner(Context context) {
        super(context);
        // `this` is an AdapterView.OnItemSelectedListener, so this resolves to the platform setter
        // rather than the ItemSelectedListener overload below.
        setOnItemSelectedListener(this);
    }

    public CustomSpinner(Context context, int mode) {
        super(context, mode);
        setOnItemSelectedListener(this);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnItemSelectedListener(this);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
        setOnItemSelectedListener(this);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (d != null) {
            // SRC_ATOP paints the colour only where the drawable is already opaque, so its shape
            // stays and only its colour changes. A null background is passed on untinted.
            d.setColorFilter(getResources().getColor(R.color.tab_icon_normal), PorterDuff.Mode.SRC_ATOP);
        }
        super.setBackgroundDrawable(d);
    }

    @Override
    public boolean performClick() {
        // Opening the dropdown or dialog marks any following selection as the user's.
        userSelecting = true;
        return super.performClick();
    }

    /**
     * Stays true after a user pick until setSpinnerSelection clears it. A plain setSelection call
     * keeps whatever value it had.
     */
    private boolean userSelecting;

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        // Sends the click to the analytics agent first, then marks a dialog-mode choice as the
        // user's.
        VdsAgent.onClick(this, dialog, which);
        userSelecting = true;
        super.onClick(dialog, which);
    }

    public void setSpinnerSelection(int position){
        // Cleared before setSelection so the onItemSelected call that selection causes reports
        // false.
        userSelecting = false;
        setSelection(position);
    }

    @Override
    @Instrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemSelected(this, parent, view, position, id);
        // Without a registered listener, selections are dropped silently.
        if(itemSelectedListener != null){
            itemSelectedListener.onItemSelected(parent, view, position, id, userSelecting);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * An overload, distinct from the platform setOnItemSelectedListener. It stores the listener
     * that onItemSelected forwards to.
     */
    public void setOnItemSelectedListener(ItemSelectedListener listener){
        this.itemSelectedListener = listener;
    }

    public interface ItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean userSelected);
    }

    private ItemSelectedListener itemSelectedListener;
}
