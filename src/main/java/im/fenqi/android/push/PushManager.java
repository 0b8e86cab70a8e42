/*
 * Holds two push channels and routes lifecycle calls to them: a main Pusher chosen at runtime by
 * class name and a fixed MiPusher. Callers get the lazily created singleton, call init, then
 * register or unregister the account. resume and unregister schedule or cancel a 30-minute
 * reconnect alarm only when the main pusher asks for one, and that alarm fires the Reconnect
 * receiver, which calls back into Reconnect here.
 */
package im.fenqi.android.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import im.fenqi.android.App;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PushTags;

public class PushManager {
    private static volatile PushManager instance;
    private Context context;
    private Pusher pusher;
    private Pusher miPusher;

    private PushManager(Context context) {
        this.context = context;
        String packageName = PushManager.class.getPackage().getName();
        // The main pusher's class is looked up in this package by the simple name in PushTags; for
        // example, a tag of AvosPusher yields im.fenqi.android.push.AvosPusher.
        String className = packageName + "." + PushTags.pushTag;
        try {
            pusher = Class.forName(className).asSubclass(Pusher.class).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.error("PushManager", "ClassNotFoundException " + className);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogUtils.error("PushManager", "InstantiationException " + className);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.error("PushManager", "IllegalAccessException " + className);
        }
        miPusher = new MiPusher();
    }

    private void scheduleReconnectAlarm() {
        AlarmManager alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        // 30分钟检查一次
        long interval = DateUtils.MINUTE_IN_MILLIS * 30;
        // ELAPSED_REALTIME does not wake the device; the first firing comes 30 minutes from now,
        // then roughly every 30 minutes with inexact timing.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                interval, createReconnectIntent());
    }

    private void cancelReconnectAlarm() {
        AlarmManager alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createReconnectIntent());
    }

    private PendingIntent createReconnectIntent() {
        Context ctx = App.getInstance();
        // The request code and target are the same each time, so cancel finds the PendingIntent
        // that scheduling registered.
        return PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, Reconnect.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PushManager getInstance() {
        // Double-checked locking; because the field is volatile, other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(App.getInstance());
                }
            }
        }
        return instance;
    }

    public void Reconnect(final Context context) {
        pusher.Reconnect(context);
    }

    public String getDeviceToken() {
        return pusher.getDeviceToken(context);
    }

    public Pusher getMiPusher() {
        return miPusher;
    }

    public Pusher getPusher() {
        return pusher;
    }

    public void init() {
        pusher.init(context);
        miPusher.init(context);
    }

    public void register(final String account, final String[] tags) {
        // Dashes are stripped first, so 138-0000-1234 becomes 13800001234, and an account made
        // only of dashes becomes empty and nothing is registered.
        final String formatAccount = account.replaceAll("-", "");
        Log.d("devuser", "register:" + formatAccount);
        if (TextUtils.isEmpty(formatAccount)) {
            return;
        }
        pusher.register(context, formatAccount, tags);
        miPusher.register(context, formatAccount, tags);
    }

    public void resume() {
        // Only the main pusher is resumed; MiPusher gets no resume call.
        pusher.resume(context);
        if (pusher.needSetupReconnectAlarm()) {
            scheduleReconnectAlarm();
        }
    }

    public void unregister(final String account) {
        final String formatAccount = account.replaceAll("-", "");
        if (TextUtils.isEmpty(formatAccount)) {
            return;
        }
        pusher.unregister(context, formatAccount);
        miPusher.unregister(context, formatAccount);
        if (pusher.needSetupReconnectAlarm()) {
            cancelReconnectAlarm();
        }
    }
}
