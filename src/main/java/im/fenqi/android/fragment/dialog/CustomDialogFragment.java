/*
 * Base class that ties dialogs to page and click tracking through UbtTracker. onResume registers
 * the tracker as the click listener and reports a page start under the subclass's simple name,
 * unless the fragment is hidden. onPause clears the listener and reports the page end.
 * onGlobalClick forwards a click only while a listener is set, and does nothing otherwise.
 */
package im.fenqi.android.fragment.dialog;

import android.view.View;

import im.fenqi.android.ubt.ClickListener;
import im.fenqi.android.ubt.GlobalClickSource;
import im.fenqi.android.ubt.UbtTracker;

public class CustomDialogFragment extends FixDialogFragment implements GlobalClickSource {
    private ClickListener globalClickListener;

    @Override
    public ClickListener getGlobalClickListener() {
        return globalClickListener;
    }

    @Override
    public void onGlobalClick(View v) {
        ClickListener listen = getGlobalClickListener();
        if (null != listen) {
            // The subclass's simple name, such as "ChooseDialog", identifies the page, matching
            // the names passed to onPageStart and onPageEnd.
            listen.onClick(getClass().getSimpleName(), null, v);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setGlobalClickListener(null);
        UbtTracker.getInstance().onPageEnd(getClass().getSimpleName(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setGlobalClickListener(UbtTracker.getInstance());
            UbtTracker.getInstance().onPageStart(getClass().getSimpleName(), null);
        }
    }

    @Override
    public void setGlobalClickListener(ClickListener listener) {
        globalClickListener = listener;
    }
}
