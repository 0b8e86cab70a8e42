/*
 * Holds one app-wide LocalBroadcastManager behind a singleton that must be created once through
 * init with the App; getInstance returns null until then. Senders such as
 * notifyLotterStatusChanged post in-process intents through it, so only receivers registered on
 * the same LocalBroadcastManager receive them.
 */
package im.fenqi.android.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import im.fenqi.android.App;
import im.fenqi.android.exception.ReInitException;

public class AppBroadcastManager {
    private static AppBroadcastManager instance = null;
    private Context context = null;
    private LocalBroadcastManager localBroadcastManager;

    private AppBroadcastManager(Context context) {
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    public void setLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
    }

    public static AppBroadcastManager getInstance() {
        return instance;
    }

    /**
     * A second call throws ReInitException and keeps the first instance.
     */
    public static synchronized void init(App app) throws ReInitException {
        if (instance != null) {
            throw new ReInitException();
        }
        instance = new AppBroadcastManager(app);
    }

    public void notifyLotterStatusChanged() {
        Intent i = new Intent("update_change_lottery_type");
        localBroadcastManager.sendBroadcast(i);
    }
}
