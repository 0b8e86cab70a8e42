/*
 * Callback that receives a clicked view with its page name and extra info.
 */
package im.fenqi.android.ubt;

import android.view.View;

public interface ClickListener {
    void onClick(String pageName, String extraInfo, View clickedView);
}
