/*
 * Holds one ClickListener and takes each clicked view through onGlobalClick.
 */
package im.fenqi.android.ubt;

import android.view.View;

public interface GlobalClickSource {

    void setGlobalClickListener(ClickListener listener);

    ClickListener getGlobalClickListener();

    void onGlobalClick(View view);

}
