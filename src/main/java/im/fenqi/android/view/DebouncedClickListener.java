/*
 * Click listener that first reports each click to the VdsAgent tracker and to an optional
 * GlobalClickSource. It then forwards the click to onNoDoubleClick, dropping clicks that come
 * within one second of the last accepted one unless skipThrottle is set.
 */
package im.fenqi.android.view;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.ubt.GlobalClickSource;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private GlobalClickSource globalClickListener;

    private boolean skipThrottle;

    private long lastClickTime = 0L;
    
    public DebouncedClickListener () {
    }

    public DebouncedClickListener (GlobalClickSource globalClickListener) {
        this.globalClickListener = globalClickListener;
    }

    public DebouncedClickListener (GlobalClickSource globalClickListener, boolean skipThrottle) {
        this.globalClickListener = globalClickListener;
        this.skipThrottle = skipThrottle;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (globalClickListener != null)
            globalClickListener.onGlobalClick(view);

        if (skipThrottle) {
            onNoDoubleClick(view);
        } else {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            // Only accepted clicks update lastClickTime. For clicks at t, t+600 and t+1200 ms, the
            // first passes, the second is dropped (600 is not over 1000), and the third passes
            // (1200 is over 1000). A gap of exactly 1000 ms is dropped.
            if (currentTime - lastClickTime > 1000L) {
                lastClickTime = currentTime;
                onNoDoubleClick(view);
            }
        }
    }
    
    public abstract void onNoDoubleClick(View view);
}
