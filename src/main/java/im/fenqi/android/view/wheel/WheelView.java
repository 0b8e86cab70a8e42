package im.fenqi.android.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import im.fenqi.android.view.wheel.adapters.ArrayWheelAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A vertical picker wheel. It draws visibleItems rows of the adapter's texts around the current
 * item, which sits between two lines in the middle. Dragging moves the rows and changes the
 * current item as rows pass the middle; a fling keeps them turning, and on release the nearest
 * row settles in the middle. Tapping a row other than the middle one makes it current.
 * <p>
 * Adapter, visible count and current item may be set from any thread: layout and drawing are
 * redone on the main thread. Listeners are called on the thread that caused the change.
 */
public class WheelView extends View {

  private static final int DEFAULT_VISIBLE_ITEMS = 5;
  private static final float TEXT_SIZE_SP = 16f;
  /**
   * Row height as a multiple of the font's line spacing.
   */
  private static final float ROW_HEIGHT_FACTOR = 2.2f;
  private static final float TEXT_PADDING_DP = 8f;
  private static final int CURRENT_TEXT_COLOR = 0xFF333333;
  private static final int OTHER_TEXT_COLOR = 0xFF999999;
  private static final int LINE_COLOR = 0xFFDDDDDD;
  private static final int SETTLE_DURATION_MS = 300;
  private static final int FLING_LIMIT = 0x7FFFFFF;

  private volatile ArrayWheelAdapter<?> viewAdapter;
  private volatile int currentItem;
  private volatile int visibleItems = DEFAULT_VISIBLE_ITEMS;

  private final List<OnWheelChangedListener> changingListeners =
      new CopyOnWriteArrayList<OnWheelChangedListener>();

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private TextPaint textPaint;
  private Paint linePaint;
  private int rowHeight;
  private int textPadding;

  /**
   * How far, in pixels, the rows are moved down from their resting places.
   */
  private float scrollOffset;
  private boolean settling;
  private Scroller scroller;
  private int lastScrollerY;
  private GestureDetector gestureDetector;

  public WheelView(Context context) {
    super(context);
    init(context);
  }

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
        context.getResources().getDisplayMetrics()));
    rowHeight = (int) Math.ceil(textPaint.getFontSpacing() * ROW_HEIGHT_FACTOR);
    textPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        TEXT_PADDING_DP, context.getResources().getDisplayMetrics()));

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(LINE_COLOR);
    linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));

    scroller = new Scroller(context);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        if (!scroller.isFinished()) {
          scroller.forceFinished(true);
        }
        settling = false;
        if (getParent() != null) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        doScroll(-distanceY);
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        settling = false;
        lastScrollerY = 0;
        scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -FLING_LIMIT, FLING_LIMIT);
        ViewCompat.postInvalidateOnAnimation(WheelView.this);
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        int rows = Math.round((e.getY() - centerY - scrollOffset) / rowHeight);
        if (rows != 0) {
          setCurrentItem(currentItem + rows);
        }
        return true;
      }
    });
  }

  public void addChangingListener(OnWheelChangedListener listener) {
    changingListeners.add(listener);
  }

  public ArrayWheelAdapter<?> getViewAdapter() {
    return viewAdapter;
  }

  /**
   * Replaces the items. The current index is kept when the new adapter has that many items,
   * otherwise it moves to the last item (0 for an empty adapter) without notifying listeners;
   * callers that reset the wheel follow up with setCurrentItem.
   */
  public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
    viewAdapter = adapter;
    int count = getItemsCount();
    if (currentItem >= count) {
      currentItem = Math.max(0, count - 1);
    }
    refresh(true);
  }

  /**
   * Number of rows the wheel is tall when its height is not fixed by the layout.
   */
  public void setVisibleItems(int count) {
    visibleItems = count;
    refresh(true);
  }

  public int getCurrentItem() {
    return currentItem;
  }

  /**
   * Makes index the current item and tells every changing listener (old index, index), also
   * when index is already current, so listeners re-read the item after the adapter was
   * replaced. An index outside the adapter is ignored. Any scroll in progress stops.
   */
  public void setCurrentItem(int index) {
    int count = getItemsCount();
    if (index < 0 || index >= count) {
      return;
    }
    int old = currentItem;
    currentItem = index;
    notifyChangingListeners(old, index);
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        stopScrolling();
      }
    });
  }

  private int getItemsCount() {
    ArrayWheelAdapter<?> adapter = viewAdapter;
    return adapter == null ? 0 : adapter.getItemsCount();
  }

  private void notifyChangingListeners(int oldValue, int newValue) {
    for (OnWheelChangedListener listener : changingListeners) {
      listener.onChanged(this, oldValue, newValue);
    }
  }

  /**
   * Main thread only: drops any fling or settling and puts the current row in the middle.
   */
  private void stopScrolling() {
    scroller.forceFinished(true);
    settling = false;
    scrollOffset = 0;
    invalidate();
  }

  /**
   * Moves the rows by dy pixels (down for positive values), making the row nearest the middle
   * current. At the first and last item the rows stop half a row past the middle.
   */
  private void doScroll(float dy) {
    scrollOffset += dy;
    int count = getItemsCount();
    float half = rowHeight / 2f;
    while (scrollOffset > half && currentItem > 0) {
      scrollOffset -= rowHeight;
      int old = currentItem;
      currentItem = old - 1;
      notifyChangingListeners(old, currentItem);
    }
    while (scrollOffset < -half && currentItem < count - 1) {
      scrollOffset += rowHeight;
      int old = currentItem;
      currentItem = old + 1;
      notifyChangingListeners(old, currentItem);
    }
    boolean atStart = currentItem <= 0 && scrollOffset > half;
    boolean atEnd = currentItem >= count - 1 && scrollOffset < -half;
    if (atStart || atEnd) {
      scrollOffset = atStart ? half : -half;
      if (!settling) {
        scroller.forceFinished(true);
      }
    }
    invalidate();
  }

  /**
   * Animates the rows back so the current row rests in the middle.
   */
  private void settle() {
    if (Math.abs(scrollOffset) < 1f) {
      scrollOffset = 0;
      settling = false;
      invalidate();
      return;
    }
    settling = true;
    lastScrollerY = 0;
    scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), SETTLE_DURATION_MS);
    ViewCompat.postInvalidateOnAnimation(this);
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      int y = scroller.getCurrY();
      int dy = y - lastScrollerY;
      lastScrollerY = y;
      if (dy != 0) {
        doScroll(dy);
      }
      if (scroller.isFinished()) {
        onScrollerFinished();
      } else {
        ViewCompat.postInvalidateOnAnimation(this);
      }
    }
  }

  private void onScrollerFinished() {
    if (settling) {
      settling = false;
      scrollOffset = 0;
      invalidate();
    } else {
      settle();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || getItemsCount() == 0) {
      return false;
    }
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      setPressed(true);
    }
    gestureDetector.onTouchEvent(event);
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      setPressed(false);
      // No fling started: settle on the nearest row now.
      if (scroller.isFinished()) {
        settle();
      }
    }
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int desiredHeight = rowHeight * visibleItems + getPaddingTop() + getPaddingBottom();
    int desiredWidth = maxTextWidth() + textPadding * 2 + getPaddingLeft() + getPaddingRight();
    desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
    desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
    setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
        resolveSize(desiredHeight, heightMeasureSpec));
  }

  private int maxTextWidth() {
    ArrayWheelAdapter<?> adapter = viewAdapter;
    float max = 0;
    if (adapter != null) {
      int count = adapter.getItemsCount();
      for (int i = 0; i < count; i++) {
        CharSequence text = adapter.getItemText(i);
        if (text != null) {
          max = Math.max(max, textPaint.measureText(text, 0, text.length()));
        }
      }
    }
    return (int) Math.ceil(max);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int left = getPaddingLeft();
    int right = getWidth() - getPaddingRight();
    int top = getPaddingTop();
    int bottom = getHeight() - getPaddingBottom();
    float centerX = (left + right) / 2f;
    float centerY = (top + bottom) / 2f;
    float halfRow = rowHeight / 2f;

    ArrayWheelAdapter<?> adapter = viewAdapter;
    if (adapter != null && adapter.getItemsCount() > 0) {
      int current = currentItem;
      int reach = visibleItems / 2 + 1;
      float available = Math.max(0, right - left - textPadding * 2);
      Paint.FontMetrics metrics = textPaint.getFontMetrics();
      float baselineShift = -(metrics.ascent + metrics.descent) / 2f;

      canvas.save();
      canvas.clipRect(left, top, right, bottom);
      for (int i = -reach; i <= reach; i++) {
        CharSequence text = adapter.getItemText(current + i);
        if (text == null) {
          continue;
        }
        float y = centerY + i * rowHeight + scrollOffset;
        float distance = Math.abs(y - centerY);
        textPaint.setColor(distance < halfRow ? CURRENT_TEXT_COLOR : OTHER_TEXT_COLOR);
        float fade = 1f - distance / (rowHeight * (reach + 0.5f));
        textPaint.setAlpha((int) (255 * Math.max(0.15f, fade)));
        CharSequence shown = TextUtils.ellipsize(text, textPaint, available,
            TextUtils.TruncateAt.END);
        canvas.drawText(shown, 0, shown.length(), centerX, y + baselineShift, textPaint);
      }
      canvas.restore();
    }

    canvas.drawLine(left, centerY - halfRow, right, centerY - halfRow, linePaint);
    canvas.drawLine(left, centerY + halfRow, right, centerY + halfRow, linePaint);
  }

  /**
   * Redraws, and re-measures when relayout is true, on the main thread.
   */
  private void refresh(final boolean relayout) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (relayout) {
          requestLayout();
        }
        invalidate();
      }
    });
  }

  private void runOnMainThread(Runnable action) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action.run();
    } else {
      mainHandler.post(action);
    }
  }
}
