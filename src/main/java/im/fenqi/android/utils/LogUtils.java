/*
 * Forwards each call to android.util.Log, and String.valueOf turns a null message into the text
 * "null" so that Log always gets a non-null string.
 */
package im.fenqi.android.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. d/debug log at DEBUG level, e/error at ERROR level.
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Passes tr on to Log so that its stack trace is logged with the message.
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
