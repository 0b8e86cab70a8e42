// Stand-in for the GrowingIO Android SDK class com.growingio.android.sdk.collection.GrowingIO.
// A plain stand-in: the GrowingIO SDK is not served. It keeps the configuration, the page names
// and the custom variables in memory and sends nothing.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GrowingIO {
    private static GrowingIO instance;

    private Configuration configuration;
    private final Map<String, String> cs1 = new HashMap<>();
    private final Map<Activity, String> pageNames = new WeakHashMap<>();

    private GrowingIO() {
    }

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        getInstance().configuration = configuration;
        return instance;
    }

    public static synchronized GrowingIO getInstance() {
        if (instance == null) {
            instance = new GrowingIO();
        }
        return instance;
    }

    public synchronized void setCS1(String key, String value) {
        if (value == null) {
            cs1.remove(key);
        } else {
            cs1.put(key, value);
        }
    }

    public synchronized void setPageName(Activity activity, String pageName) {
        pageNames.put(activity, pageName);
    }

    public void trackFragment(Activity activity, Fragment fragment) {
    }
}
