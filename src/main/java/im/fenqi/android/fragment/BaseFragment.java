/*
 * Base fragment that reports page start and end to UbtTracker, routes view clicks to it, and
 * forwards lifecycle events to VdsAgent. Subclasses supply the app id and page name. The click
 * listener is the tracker only between a visible onResume and the next onPause, so clicks outside
 * that window are dropped.
 */
package im.fenqi.android.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.ubt.ClickListener;
import im.fenqi.android.ubt.GlobalClickSource;
import im.fenqi.android.ubt.UbtTracker;

@Instrumented
public abstract class BaseFragment extends Fragment implements GlobalClickSource {
    private ClickListener globalClickListener;

    public abstract String getAppId();

    @Override
    public ClickListener getGlobalClickListener() {
        return globalClickListener;
    }

    public abstract String getPageName();

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackBtnPressed() {
        return false;
    }

    @Override
    public void onGlobalClick(View view) {
        // Reads through the getter, so a subclass that overrides getGlobalClickListener changes
        // where clicks go.
        ClickListener globalClickListener = getGlobalClickListener();
        if (globalClickListener != null) {
            globalClickListener.onClick(getPageName(), getAppId(), view);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        setGlobalClickListener(null);
        // Page end and start are both keyed by the class's simple name, not getPageName(), so the
        // two calls pair up.
        UbtTracker.getInstance().onPageEnd(getClass().getSimpleName(), getAppId());
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // A fragment resumed while hidden gets neither a listener nor a page-start event.
        if (!isHidden()) {
            setGlobalClickListener(UbtTracker.getInstance());
            UbtTracker.getInstance().onPageStart(getClass().getSimpleName(), getAppId());
        }
    }

    @Override
    public void setGlobalClickListener(ClickListener clickListener) {
        this.globalClickListener = clickListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
