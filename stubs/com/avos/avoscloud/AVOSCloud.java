// Stand-in for the AVOS Cloud (LeanCloud) SDK class com.avos.avoscloud.AVOSCloud.
// A plain stand-in: the AVOS SDK is not served. It keeps the credentials in memory and connects
// to nothing.
package com.avos.avoscloud;

import android.content.Context;

public final class AVOSCloud {
    private static Context applicationContext;
    private static String applicationId;
    private static String clientKey;
    private static boolean debugLogEnabled;

    private AVOSCloud() {
    }

    public static synchronized void initialize(Context context, String appId, String appKey) {
        applicationContext = context;
        applicationId = appId;
        clientKey = appKey;
    }

    public static synchronized void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }
}
