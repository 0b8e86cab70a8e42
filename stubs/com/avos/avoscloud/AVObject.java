// Stand-in for the AVOS Cloud (LeanCloud) SDK class com.avos.avoscloud.AVObject.
// A plain stand-in: the AVOS SDK is not served. The object keeps its fields in memory; a save
// sends nothing and reports success (a null error) on the main looper.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AVObject {
    private final Map<String, Object> data = new HashMap<>();

    public AVObject(String className) {
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
        }
    }
}
