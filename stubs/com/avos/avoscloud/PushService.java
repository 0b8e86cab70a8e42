// Stand-in for the AVOS Cloud (LeanCloud) SDK class com.avos.avoscloud.PushService.
// A plain stand-in: the AVOS SDK is not served. It keeps the subscribed channels and the default
// callback activity in memory; no push connection is made, so nothing is delivered by it.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PushService {
    private static Class<? extends Activity> defaultPushCallback;
    private static final Map<String, Class<? extends Activity>> channels = new LinkedHashMap<>();

    private PushService() {
    }

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        channels.remove(channel);
    }
}
