/*
 * Sets up process-wide services once, and only in the app's main process. attachBaseContext
 * installs MultiDex first. onCreate then returns at once in any other process. In the main process
 * it stores the application context, tracks live activities through lifecycle callbacks, and
 * creates the Otto event bus. It then starts broadcast, analytics, push, crash reporting and the
 * UBT config. In secondary processes the static getters return null, as they do before onCreate
 * runs.
 */
package im.fenqi.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.avos.avoscloud.AVAnalytics;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.squareup.otto.Bus;
import com.tencent.bugly.crashreport.CrashReport;

import im.fenqi.android.broadcast.AppBroadcastManager;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.exception.ReInitException;
import im.fenqi.android.model.Account;
import im.fenqi.android.push.PushManager;
import im.fenqi.android.ubt.model.UbtConfig;
import im.fenqi.android.utils.ChannelUtils;
import im.fenqi.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    protected static Context appContext;
    protected static Bus eventBus;
    private ArrayList<Activity> activities;

    /**
     * Looks for an entry in the running-process list with this process's pid and a name equal to
     * the package name, which is the default name of the main process. Returns false if no entry
     * matches.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static Bus getEventBus() {
        return eventBus;
    }

    public static Context getInstance() {
        return appContext;
    }

    /**
     * Finishes every tracked activity. An exception in the loop is only logged, and the list is
     * cleared either way.
     */
    public void AppExit() {
        try {
            for (Activity activity : activities) {
                activity.finish();
            }
        } catch (Exception e) {
            LogUtils.d("App", e.toString());
        }
        activities.clear();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any code from secondary dex files is loaded, so it comes right after the
        // base context is attached.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isMainProcess()) {
            return;
        }
        appContext = getApplicationContext();

        activities = new ArrayList<>();
        // Activities are added when created and removed when destroyed. The list therefore holds
        // those created but not yet destroyed, which is what AppExit finishes.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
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
                activities.remove(activity);
            }
        });

        eventBus = new Bus();
        try {
            // A ReInitException is printed and startup carries on.
            AppBroadcastManager.init(this);
        } catch (ReInitException e) {
            e.printStackTrace();
        }

        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .setChannel("prod"));

        PushManager.getInstance().init();

        // With a saved account, push is resumed and registered under its uid, and the uid is
        // attached to GrowingIO as userId.
        Account account = DataManager.getInstance().getAccount();
        if (account != null) {
            PushManager.getInstance().resume();
            PushManager.getInstance().register(account.getUid(), null);
            GrowingIO.getInstance().setCS1("userId", account.getUid());
        }
        AVAnalytics.setAppChannel(ChannelUtils.getChannel(this, "prod"));
        AVAnalytics.enableCrashReport(this, false);
        // The two literals never match, so crash reporting is always initialised with the
        // BUGLY_APPID metadata value.
        if (!"prod".equals("dev")) {
            CrashReport.initCrashReport(getApplicationContext(), DataManager.getInstance().getMetaValue("BUGLY_APPID"), false);
        }

        UbtConfig.getInstance().update();
    }
}
