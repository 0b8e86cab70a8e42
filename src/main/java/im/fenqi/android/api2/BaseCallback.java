/*
 * Base for response callbacks tied to an Activity, a support Fragment or to nothing. It works out
 * from that owner's state whether results should be dropped. It also gives empty onFinish and
 * onProgress hooks. The four-argument failure is passed to a three-argument hook that subclasses
 * may override.
 */
package im.fenqi.android.api2;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseCallback<T> implements ResponseCallback<T> {
    public BaseCallback() {
    }

    /**
     * The activity is held weakly, so a pending request does not keep it alive. Activity() returns
     * null once it has been collected.
     */
    public BaseCallback(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.fragment = null;
    }

    /**
     * The fragment is held directly, and the activity reference stays null, so isCanceled checks
     * only the fragment.
     */
    public BaseCallback(Fragment fragment) {
        this.fragment = fragment;
        this.activityRef = null;
    }

    private WeakReference<Activity> activityRef;
    private Fragment fragment;

    public Activity Activity() {
        return (activityRef != null) ? activityRef.get() : null;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Starts as canceled. With an activity reference, a collected activity stays canceled, and a
     * live one is canceled when finishing (or also destroyed on API 17 and up). With no activity,
     * it is canceled only when a fragment exists and is detached or being removed. A callback
     * built with neither owner is never canceled.
     */
    @Override
    public boolean isCanceled() {
        boolean result = true;
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= 17) {
                    result = activity.isDestroyed() || activity.isFinishing();
                } else {
                    result = activity.isFinishing();
                }
            }
        } else {
            // Without an activity, only a detached or removing fragment counts as canceled
            if (fragment == null || fragment.isAdded() && !fragment.isRemoving()) {
                result = false;
            }
        }
        return result;
    }

    public void onFailed(int i, String s, String s1) {
    }

    /**
     * Drops the JSON body and calls the three-argument hook. By default that hook does nothing.
     */
    @Override
    public void onFailed(int i, String s, String s1, JSONObject jsonObject) {
        onFailed(i, s, s1);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(int progress, int max) {

    }
}
