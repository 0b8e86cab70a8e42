package im.fenqi.android.view.wheel;

/**
 * Wheel scrolled listener interface. The onScrollingFinished() method is called
 * when the wheel is finished scrolling.
 */
public interface OnWheelScrollListener {
  /**
   * Callback method to be invoked when scrolling started.
   *
   * @param wheel the wheel view whose state has changed.
   */
  void onScrollingStarted(WheelView wheel);
  /**
   * Callback method to be invoked when scrolling finished.
   *
   * @param wheel the wheel view whose state has changed.
   */
  void onScrollingFinished(WheelView wheel);
}
