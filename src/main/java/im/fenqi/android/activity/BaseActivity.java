/*
 * Common base for the app's activities that ties analytics, behaviour tracking, location tracking
 * and an AppUpdater to the lifecycle. Every touch goes first to UbtTracker, then to each fragment
 * listener registered through registerFragmentOnTouchListener, and only then to normal dispatch.
 * While resumed, and when the subclass returns a root view, global focus changes on that view are
 * forwarded to UbtTracker together with the page name and app id. onPause removes that listener.
 * Location tracking starts in onResumeFragments and stops in onPause.
 */
package im.fenqi.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.avos.avoscloud.AVAnalytics;
import com.growingio.android.sdk.collection.GrowingIO;

import im.fenqi.android.push.AppUpdater;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.ubt.FocusChangeListener;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.ViewUtils;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private AppUpdater updateManager;
    private FocusChangeListener focusChangeListener;

    /**
     * Created in onCreate, so registration and touch dispatch rely on onCreate having run.
     */
    private ArrayList<FragmentTouchListener> fragmentTouchListeners;

    protected void trackTouch(MotionEvent ev) {
        UbtTracker.getInstance().touch(getClass().getSimpleName(), ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        trackTouch(ev);

        // Null entries are skipped. The listeners see each event before the view hierarchy does,
        // and because they return nothing they cannot consume it.
        for (FragmentTouchListener ltn : fragmentTouchListeners) {
            if (ltn != null) {
                ltn.fdispathTouch(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Null by default. Subclasses override it to tag focus events with an application id.
     */
    public String getAppId() {
        return null;
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Returning null turns off focus tracking in onResume and onPause.
     */
    public abstract View getRootView();

    public AppUpdater getUpdateManager() {
        return updateManager;
    }

    public boolean hasDestroyed() {
        boolean hasDestroyed;
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hasDestroyed = isDestroyed() || isFinishing();
        } else {
            hasDestroyed = isFinishing();
        }
        return hasDestroyed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.fixFocusedViewLeak(getApplication());
        GrowingIO.getInstance().setPageName(this, getPageName());
        AVAnalytics.enableCrashReport(this, true);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
        // Both objects are created after super.onCreate. The updater is released again in
        // onDestroy.
        fragmentTouchListeners = new ArrayList<>();
        updateManager = new AppUpdater(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the updater and drops the reference, so a repeated call does nothing.
        if (updateManager != null) {
            updateManager.destroyComponent();
            updateManager = null;
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // A listener is normally present only between onResume and onPause, and only when a root
        // view exists.
        if (focusChangeListener != null) {
            focusChangeListener.onGlobalFocusChanged(getPageName(), getAppId(), oldFocus, newFocus);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        LocationTracker.getInstance().stopTrackLocation();

        if (getRootView() != null) {
            getRootView().getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
            // Focus reports stop as soon as the activity leaves the foreground.
            setFocusChangeListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        if (getRootView() != null) {
            getRootView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
            setFocusChangeListener(UbtTracker.getInstance());
            if (getWindow() != null) {
                // Reports the view that already has focus at resume as a change from null, so the
                // tracker sees the starting focus.
                onGlobalFocusChanged(null, getWindow().getCurrentFocus());
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Location tracking starts only after fragments have resumed.
        LocationTracker.getInstance().startTrackLocation(this);
    }

    public void registerFragmentOnTouchListener(FragmentTouchListener ltn) {
        fragmentTouchListeners.add(ltn);
    }

    public void setFocusChangeListener(FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void unRegisterFragmentOnTouchListener(FragmentTouchListener ltn) {
        fragmentTouchListeners.remove(ltn);
    }

    public interface FragmentTouchListener {
        public void fdispathTouch(MotionEvent ev);
    }
}
