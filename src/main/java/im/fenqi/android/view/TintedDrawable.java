/*
 * Drawable wrapper that draws another drawable tinted with one of two resource colours. The normal
 * colour is used by default and the selected colour while the state set contains selected or
 * pressed. Drawing, alpha, bounds, opacity, state and colour filter calls go to the wrapped
 * drawable.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import im.fenqi.android.R;

public class TintedDrawable extends Drawable {

    private boolean selectedState = false;

    private int selectedColor;
    private int normalColor;
    private Drawable drawable;

    /**
     * The normal tint is applied at once, so a draw before any setState call is already tinted.
     */
    public TintedDrawable(Context context, Drawable drawable) {
        selectedColor = context.getResources().getColor(R.color.tab_icon_select);
        normalColor = context.getResources().getColor(R.color.tab_icon_normal);
        this.drawable = drawable;
        this.selectedState = false;
        this.drawable.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void draw(Canvas canvas) {
        this.drawable.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public int[] getState() {
        return this.drawable.getState();
    }

    /**
     * Returning true makes views push their state sets here, which is what drives the tint switch.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both calls are needed: super keeps this drawable's own bounds, and the wrapped drawable
        // needs the same bounds to draw in place.
        super.setBounds(left, top, right, bottom);
        this.drawable.setBounds(left, top, right, bottom);
    }

    /**
     * A filter set here is replaced the next time a state change flips selectedState.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        this.drawable.setColorFilter(cf);
    }

    /**
     * For a state set holding state_pressed, isSelected becomes true; if it was false before, the
     * selected tint is applied. The filter is reapplied only on a change, and the method always
     * returns true, reporting a change to the caller.
     */
    @Override
    public boolean setState(int[] stateSet) {
        super.setState(stateSet);
        this.drawable.setState(stateSet);
        boolean isSelected = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_selected || state == android.R.attr.state_pressed) {
                isSelected = true;
            }
        }
        if (this.selectedState != isSelected) {
            this.selectedState = isSelected;
            if (this.selectedState) {
                this.drawable.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                this.drawable.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }
}
