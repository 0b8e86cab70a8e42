/*
 * Shows a clear icon as the EditText's right compound drawable only while the field has focus and
 * non-empty text. Lifting a finger over that icon's area empties the text. initView installs
 * touch, focus and text listeners, and each one routes to updateClearDrawable to keep the icon in
 * step. afterTextChanged also reports the new length to an optional TextChangeListener.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import im.fenqi.android.R;

public class CustomEditTextWithClearButton extends EditText{

    /**
     * This initializer runs after the super constructor returns but before the constructor body,
     * so the drawable already exists when initView sets its bounds.
     */
    private Drawable clearDrawable = getResources().getDrawable(R.drawable.clear_up);
    TextChangeListener textChangeListener;

    public CustomEditTextWithClearButton(Context context) {
        super(context);
        initView();
    }

    public CustomEditTextWithClearButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomEditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView(){
        // setCompoundDrawables draws each drawable with the bounds it already has. Without this
        // the icon would have no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        updateClearDrawable();

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CustomEditTextWithClearButton et = CustomEditTextWithClearButton.this;
                // Index 2 is the right-hand drawable. Touches are ignored while the icon is not
                // shown.
                if (et.getCompoundDrawables()[2] != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Only x is tested. A lift anywhere in the icon-wide strip inside the
                        // right padding, or in the padding itself, clears the field. For example,
                        // with width 400, padding 16 and an icon 48 wide, any x above 336 clears.
                        boolean touchable = event.getX() > (et.getWidth()
                                - et.getPaddingRight() - clearDrawable
                                .getIntrinsicWidth());
                        if (touchable) {
                            // setText also triggers the TextWatcher, so afterTextChanged reports
                            // length 0 to the listener.
                            et.setText("");
                            updateClearDrawable();
                        }
                    }
                }
                // Returns false so the EditText still gets the touch for cursor placement and
                // focus.
                return false;
            }
        });

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearDrawable();
            }
        });

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateClearDrawable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, with the length of the whole text rather than the size
                // of the change.
                if(textChangeListener != null){
                    textChangeListener.onTextChanged(s.length());
                }
            }
        });

    }

    void updateClearDrawable(){
        // Empty text or lost focus removes the icon. Both must hold for the icon to show.
        if (!getText().toString().equals("")
                && isFocused()) {
            // Slots 0 to 3 are left, top, right and bottom. Only the right slot changes, and the
            // other three are passed back as they are.
            setCompoundDrawables(
                    getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    clearDrawable,
                    getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(
                    getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    null, getCompoundDrawables()[3]);
        }
    }

    public interface TextChangeListener {
        void onTextChanged(int len);
    }

    /**
     * A single listener; a new call replaces the previous one, and null stops the reports.
     */
    public void setmTextChangeInterface(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

}
