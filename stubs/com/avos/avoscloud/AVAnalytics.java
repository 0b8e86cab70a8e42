// Stand-in for the AVOS Cloud (LeanCloud) SDK class com.avos.avoscloud.AVAnalytics.
// A plain stand-in: the AVOS SDK is not served. The event hooks record nothing, and with no
// online configuration service getConfigParams has no value to give.
package com.avos.avoscloud;

import android.content.Context;

import java.util.Map;

public final class AVAnalytics {
    private static String appChannel;
    private static boolean crashReportEnabled;

    private AVAnalytics() {
    }

    public static synchronized void setAppChannel(String channel) {
        appChannel = channel;
    }

    /**
     * This only stores the flag; no crash handler is installed and no crash is reported, unlike
     * the LeanCloud SDK.
     */
    public static synchronized void enableCrashReport(Context context, boolean enable) {
        crashReportEnabled = enable;
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return null;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, int count) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventBegin(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
    }

    public static void onEventDuration(Context context, String eventId, Map<String, String> attributes, long duration) {
    }
}
