package im.fenqi.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * InputMethodManager fields that can keep a view of a destroyed activity alive.
     */
    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    private static boolean focusedViewLeakFixed;

    private ViewUtils() {
    }

    /**
     * Installs, once per process, activity callbacks that clear the InputMethodManager's
     * references to views of an activity when that activity is destroyed, so the process-wide
     * InputMethodManager does not keep the destroyed activity alive. Fields this platform version
     * does not have are skipped.
     */
    public static synchronized void fixFocusedViewLeak(Application application) {
        if (focusedViewLeakFixed) {
            return;
        }
        final InputMethodManager imm =
                (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        focusedViewLeakFixed = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                clearImmReferences(imm, activity);
            }
        });
    }

    private static void clearImmReferences(InputMethodManager imm, Activity activity) {
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && belongsTo(((View) value).getContext(), activity)) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // Field absent or not accessible on this platform version.
            }
        }
    }

    private static boolean belongsTo(Context context, Activity activity) {
        while (context != null) {
            if (context == activity) {
                return true;
            }
            if (!(context instanceof ContextWrapper)) {
                return false;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return false;
            }
            context = base;
        }
        return false;
    }
}
