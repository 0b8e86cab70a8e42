/*
 * Routes events to UbtEventService over a bound Binder connection, with EventCache as the fallback
 * store. Static fields hold the connection and the service interface. eventService is set only
 * once onServiceConnected runs, so every onEvent before that stores its event in the cache, as
 * does a RemoteException. stop and a disconnect both unbind and clear both fields, so the next
 * onEvent binds again. While UbtConfig is disabled, onEvent stops the service and the event is
 * neither sent nor cached.
 */
package im.fenqi.android.ubt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import im.fenqi.android.App;
import im.fenqi.android.ubt.model.UbtConfig;
import im.fenqi.android.utils.LogUtils;

public class EventSender {

    private static IUbtEventService eventService;

    private static ServiceConnection serviceConnection;

    private static void bindEventService() {
        if (serviceConnection == null) {
            // The connection object is created once and reused until a disconnect or stop clears
            // it.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    eventService = IUbtEventService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    App.getInstance().unbindService(this);
                    eventService = null;
                    serviceConnection = null;
                }
            };
        }
        Context context = App.getInstance();
        Intent intent = new Intent(context, UbtEventService.class);
        // The action is the interface's class name; BIND_AUTO_CREATE starts the service if it is
        // not already running.
        intent.setAction(IUbtEventService.class.getName());
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void onEvent(IEvent event) {
        if (!UbtConfig.getInstance().isEnable()) {
            stop();
        } else {
            if (eventService == null) {
                bindEventService();
                EventCache.getInstance().addEvent(event);
            } else {
                try {
                    // A call that returns normally leaves no copy in the cache; only a
                    // RemoteException stores the event locally.
                    eventService.onEvent(event);
                } catch (RemoteException e) {
                    LogUtils.e("UBT", "onEvent:" + e.toString());
                    EventCache.getInstance().addEvent(event);
                }
            }
        }
    }

    public static void setWifiOnly(boolean wifiOnly) {
        // Does nothing while no service is connected, so the setting is not kept for a later bind.
        if (eventService != null) {
            try {
                eventService.setWifiOnly(wifiOnly);
            } catch (RemoteException e) {
                LogUtils.e("UBT", "setAnalyticsEnabled:" + e.toString());
            }
        }
    }

    public static void stop() {
        if (eventService != null) {
            try {
                eventService.stop();
            } catch (RemoteException e) {
                LogUtils.e("UBT", "stop:" + e.toString());
            }
            App.getInstance().unbindService(serviceConnection);
            eventService = null;
            serviceConnection = null;
        }
    }
}
