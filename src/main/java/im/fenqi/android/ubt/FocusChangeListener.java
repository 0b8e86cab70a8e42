/*
 * Callback for focus moving from one view to another on a page.
 */
package im.fenqi.android.ubt;

import android.view.View;

public interface FocusChangeListener {

    void onGlobalFocusChanged(String pageName, String extraInfo, View fromView, View toView);

}
