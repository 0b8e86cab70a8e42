/*
 * Makes a Button that, while disabled, hands touches to a registered PassThroughListener and
 * consumes them.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event of a gesture (down, each move, up) calls passThrough, so one tap can fire it
        // several times. With no listener, a disabled button handles touches as usual.
        if(!isEnabled() && passThroughListener != null ){
            passThroughListener.passThrough();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface PassThroughListener {
        void passThrough();
    }

    private PassThroughListener passThroughListener;

    /**
     * Passing null restores the normal handling of a disabled button.
     */
    public void setPassThroughInterface(PassThroughListener listener) {
        this.passThroughListener = listener;
    }
}
