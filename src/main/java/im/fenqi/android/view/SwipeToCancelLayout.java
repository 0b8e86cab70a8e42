/*
 * Stacks two full-size children. Child 0 is the content; child 1 is a panel that slides down over
 * it from above, with its top between -cancelLayoutHeight (hidden) and 0 (shown).
 * cancelLayoutHeight is the measured height of the panel's first child. An ArrowView with id
 * R.id.arrow inside the panel toggles it on tap and drags it on swipe. offsetAnimator settles the
 * panel by driving setCancelLayoutOffsetTopAndBottom. onInterceptTouchEvent decides from the down
 * event whether the gesture is taken, and onTouchEvent moves the panel and picks the end state on
 * release.
 */
package im.fenqi.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.utils.LogUtils;

public class SwipeToCancelLayout extends ViewGroup implements View.OnClickListener{

    private final static String TAG = "SwipeToCancelLayout";

    public SwipeToCancelLayout(Context context) {
        super(context);
    }

    public SwipeToCancelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeToCancelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from every onMeasure. Only with exactly two children does it find the panel and
     * arrow; otherwise cancelLayout stays null and the panel methods do nothing.
     */
    private void initCancelLayout() {
        if (getChildCount() == 2) {
            cancelLayout = (ViewGroup) getChildAt(1);
            // The arrow must be an ArrowView with id R.id.arrow somewhere inside child 1, or the
            // cast or the listener call fails.
            arrowView = (ArrowView) cancelLayout.findViewById(R.id.arrow);
            arrowView.setOnClickListener(this);
            // This is the duration for a full-height move. hiddenCancelLayout and showCancelLayout
            // scale it by the distance left to travel.
            animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            offsetAnimator.setInterpolator(new DecelerateInterpolator());
            offsetAnimator.setDuration(animDuration);
            offsetAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // While true, hide and show requests are ignored and touches are not
                    // intercepted.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // Black returns only if the panel ended hidden. A shown panel keeps the colour
                    // the arrow got when pressed.
                    if (!showing)
                        arrowView.setHiddenColor();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation counts as ended for the same reasons.
                    animating = false;
                    if (!showing)
                        arrowView.setHiddenColor();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // A scratch rectangle reused for each hit test on a down event.
            hitRect = new RectF();
        }
    }

    private ViewGroup cancelLayout;
    private ArrowView arrowView;
    private int animDuration;
    /**
     * Direction of the latest move step that changed y by a whole pixel. It decides between hide
     * and show when a drag ends.
     */
    private boolean movingUp;
    private int cancelLayoutHeight;
    private boolean showing; // is cancelLayout expand or not
    private boolean animating; // whether offsetAnimator is animating
    /**
     * The int values are placeholders; each hide or show sets the real start and end before
     * calling start.
     */
    private final ObjectAnimator offsetAnimator = ObjectAnimator.ofInt(this, "CancelLayoutOffsetTopAndBottom", 0, 0);
    private boolean arrowPressed;
    private RectF hitRect;
    /**
     * y of the down event. Drag offsets are measured from here rather than step by step.
     */
    private float downY;
    private float lastTouchY;
    /**
     * The panel's top when the arrow was pressed; the drag adds the finger offset to it.
     */
    private int startOffset;
    /**
     * Set on a down event inside a shown panel's visible band, so the touch can go to the panel's
     * children.
     */
    private boolean touchedCancelLayout;

    // Property setter driven by offsetAnimator via "CancelLayoutOffsetTopAndBottom"; public, as
    // the animator looks it up among the public methods.
    public void setCancelLayoutOffsetTopAndBottom(int targetY) {
        // Moves the panel's top without a layout pass. onLayout later places it again from
        // showing, so showing must match where a move ends.
        if ( targetY != cancelLayout.getTop()) {
            cancelLayout.setTop(targetY);
        }
    }

    public void hiddenArrowView(){
        // Works on child 1 by index, even before initCancelLayout has found it. INVISIBLE keeps
        // its layout space.
        if(getChildAt(1) != null){
            getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    public void showArrowView(){
        if(getChildAt(1) != null){
            getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    public void hiddenCancelLayout() {
        // Sets showing before the animation starts, so the end listener sees the target state.
        if (!animating && cancelLayout != null) {
            showing = false;
            int oldTop = cancelLayout.getTop();
            int targetY = -cancelLayoutHeight;
            if(oldTop != targetY){
                // Duration scales with distance. For example, with height 200, top -50, target
                // -200 and animDuration 200ms, this gives 150/200 × 200 = 150ms.
                int duration = (int) (Math.abs(targetY - oldTop) / ((float) cancelLayoutHeight) * animDuration);
                offsetAnimator.setDuration(duration);
                offsetAnimator.setIntValues(oldTop, targetY);
                offsetAnimator.start();
            }else{
                // Already at the hidden position, so no animation runs to reset the colour; it is
                // reset here instead.
                arrowView.setHiddenColor();
            }
        }
    }

    public void showCancelLayout() {
        if (!animating && cancelLayout != null) {
            showing = true;
            int oldTop = cancelLayout.getTop();
            int targetY = 0;
            if(oldTop != targetY){
                // Same distance scaling as hiddenCancelLayout. When already at 0 nothing runs and
                // the arrow keeps its colour.
                int duration = (int) (Math.abs(targetY - oldTop) / ((float) cancelLayoutHeight) * animDuration);
                offsetAnimator.setDuration(duration);
                offsetAnimator.setIntValues(oldTop, targetY);
                offsetAnimator.start();
            }
        }
    }

    public boolean isShowCancelLayout() {
        return showing;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the arrow is registered with this listener, so any other id is ignored.
        switch(v.getId()){
            case R.id.arrow:
                if(showing){
                    hiddenCancelLayout();
                }else{
                    showCancelLayout();
                }
                break;
        }
    }

    /**
     * -1 means no gesture is being tracked.
     */
    private int activePointerId = -1;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout measures itself first because each child's size comes from the measured size
        // minus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        // Running here means cancelLayout and cancelLayoutHeight exist by the first layout and the
        // first touch.
        initCancelLayout();
        // Child 0 must exist. Both children get exactly the padded size, so the panel is as tall
        // as the content; only its first child's height sets how far it slides.
        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop()
                        - getPaddingBottom(), MeasureSpec.EXACTLY));
        if (cancelLayout != null) {
            cancelLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop()
                            - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        if (getChildCount() == 0) {
            return;
        }

        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();

        if (cancelLayout != null) {
            // Each layout pass keeps a shown panel at top = paddingTop; otherwise it resets the
            // arrow colour and puts the panel at its hidden position, paddingTop - cancelLayoutHeight.
            if (!showing)
                arrowView.setHiddenColor();
            // Read again on every layout pass, so a later resize of the panel's first child
            // updates the slide range.
            cancelLayoutHeight = cancelLayout.getChildAt(0).getMeasuredHeight();
            final int hiddenOffset = showing ? 0 : cancelLayoutHeight;
            // For example, with paddingTop 0 and cancelLayoutHeight 200, a hidden panel spans -200
            // to childHeight - 200 and a shown one spans 0 to childHeight.
            cancelLayout.layout(childLeft, childTop - hiddenOffset, childLeft + childWidth, childTop + childHeight - hiddenOffset);
        }
        // As child 0, the content is drawn before the panel, so the panel overlaps it.
        getChildAt(0).layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while animating or before setup leaves touches to the children.
        if (animating || arrowView == null || cancelLayout == null) {
            return false;
        } else {
            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN: {
                    // Only the first pointer of the gesture is tracked.
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    arrowPressed = false;
                    touchedCancelLayout = false;
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, pointerIndex);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    lastTouchY = downY = y;
                    // Arrow bounds are relative to the panel, so the panel's current top is added
                    // to bring the rectangle into this layout's coordinates.
                    hitRect.set(arrowView.getLeft(), arrowView.getTop() + cancelLayout.getTop(), arrowView.getRight(), arrowView.getTop() + cancelLayout.getTop() + arrowView.getHeight());
                    if(hitRect.contains(x, y)){
                        arrowPressed = true;
                        // A press records the start top and turns the arrow to the showing colour.
                        startOffset = cancelLayout.getTop();
                        arrowView.setShowingColor();
                    }
                    if (showing) {
                        // When the panel is shown, its visible band from its top down
                        // cancelLayoutHeight counts as touching the panel.
                        hitRect.set(cancelLayout.getLeft(), cancelLayout.getTop(), cancelLayout.getRight(), cancelLayout.getTop() + cancelLayoutHeight);
                        if(hitRect.contains(x, y)){
                            touchedCancelLayout = true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    break;
                }
                // ACTION_CANCEL falls through to default and resets the arrow to black. Move and
                // up keep the colour.
                case MotionEvent.ACTION_CANCEL: {
                }
                default:{
                    arrowView.setHiddenColor();
                }
            }
            // Intercepts when the arrow is pressed, or when the panel is shown and the touch is
            // outside its band. Touches inside the shown band but off the arrow reach the panel's
            // children, and touches over a hidden panel pass through.
            return (showing || arrowPressed) && (!touchedCancelLayout || arrowPressed);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before setup no touch is consumed.
        if (cancelLayout == null) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_MOVE: {
                // Only arrow drags move the panel. Other taken gestures wait for release.
                if(arrowPressed){
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    // The tracked pointer is gone from this event, so the move is dropped.
                    if (pointerIndex < 0) {
                        LogUtils.error(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                        return false;
                    }
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    // The offset is taken from the down position, so the new top is absolute. For
                    // example, startOffset -200 with the finger 50px lower gives top -150.
                    final int yDiff = (int) (y - downY);
                    if (yDiff != 0) {
                        final int newCancelLayoutTop = startOffset + yDiff;
                        // Updated only on steps where the whole-pixel offset is non-zero, and
                        // compared with the previous such step.
                        movingUp = y < lastTouchY;
                        lastTouchY = y;
                        // Positions past either end are clamped to 0 or -cancelLayoutHeight
                        // without touching showing. Only an in-range move that lands exactly on an
                        // end updates it.
                        if(Math.abs(newCancelLayoutTop) > cancelLayoutHeight || newCancelLayoutTop > 0){
                            if(newCancelLayoutTop > 0)
                                setCancelLayoutOffsetTopAndBottom(0);
                            else if(newCancelLayoutTop < -cancelLayoutHeight){
                                setCancelLayoutOffsetTopAndBottom(-cancelLayoutHeight);
                            }
                        }else{
                            setCancelLayoutOffsetTopAndBottom(newCancelLayoutTop);
                            if (newCancelLayoutTop == -cancelLayoutHeight)
                                showing = false;
                            else if (newCancelLayoutTop == 0)
                                showing = true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A release that did not start on the arrow hides a shown panel, so tapping
                // outside it while shown collapses it.
                if (showing && !arrowPressed) {
                    hiddenCancelLayout();
                } else if(arrowPressed){
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    // If the tracked pointer is missing, the first pointer's y is used instead.
                    if (pointerIndex == -1) {
                        pointerIndex = 0;
                    }
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    // No whole-pixel movement, as ACTION_MOVE counts it, is a tap and toggles
                    // the panel. Otherwise the last step's direction picks hide (up) or show (down).
                    if((int) (y - downY) == 0){
                        if(showing){
                            hiddenCancelLayout();
                        }else{
                            showCancelLayout();
                        }
                    }else if (movingUp) {
                        hiddenCancelLayout();
                    } else{
                        showCancelLayout();
                    }
                }
                // Clearing these ends the gesture so the next down starts fresh.
                arrowPressed = false;
                activePointerId = -1;
                break;
            }
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
}
