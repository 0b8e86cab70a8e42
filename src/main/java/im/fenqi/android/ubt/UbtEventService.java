package im.fenqi.android.ubt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.ubt.model.DataItem;
import im.fenqi.android.ubt.model.UbtConfig;
import im.fenqi.android.utils.LogUtils;

/**
 * Bound service behind EventSender. Each event is written to EventCache; the pending rows are
 * then uploaded through UbtClient as one JSON array, after delay_normal, or after delay_fast once
 * hot_default rows are waiting (UbtConfig). Rows are marked sending (1) while the upload runs, and
 * sent (2, then deleted) or pending again (3) when it answers. With Wi-Fi only set, nothing is
 * uploaded off Wi-Fi.
 */
public class UbtEventService extends Service {

    private static final String TAG = "UbtEventService";

    private static final int MSG_SEND = 1;

    private UbtClient client;

    private boolean enabled = true;

    private boolean wifiOnly;

    private boolean sending;

    private boolean fastScheduled;

    private String appId;

    private String appKey;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEND) {
                fastScheduled = false;
                sendEvents();
            }
        }
    };

    private final IUbtEventService.Stub binder = new IUbtEventService.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
        }

        @Override
        public void setAnalyticsEnabled(boolean enabled) {
            UbtEventService.this.enabled = enabled;
            if (!enabled) {
                handler.removeMessages(MSG_SEND);
                fastScheduled = false;
            }
        }

        @Override
        public void setWifiOnly(boolean wifiOnly) {
            UbtEventService.this.wifiOnly = wifiOnly;
        }

        @Override
        public void initialize(String appId, String appKey) {
            UbtEventService.this.appId = appId;
            UbtEventService.this.appKey = appKey;
        }

        @Override
        public void onEvent(IEvent event) {
            if (event != null && enabled) {
                EventCache.getInstance().addEvent(event);
                scheduleSend();
            }
        }

        @Override
        public void stop() {
            handler.removeMessages(MSG_SEND);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        client = new UbtClient(getApplicationContext());
        wifiOnly = UbtConfig.getInstance().isOnly_wifi();
        // Rows left "sending" by an earlier process never got an answer: they are pending again.
        // Events cached before the binding completed are sent like new ones.
        EventCache.getInstance().resetSendingEvent();
        scheduleSend();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Nothing is scheduled while cold_default or fewer rows are pending. A normal send is
     * scheduled once; reaching hot_default brings it forward to delay_fast.
     */
    private void scheduleSend() {
        UbtConfig config = UbtConfig.getInstance();
        int count = EventCache.getInstance().getCount();
        if (!enabled || count <= config.getCold_default()) {
            return;
        }
        if (count >= config.getHot_default()) {
            if (!fastScheduled) {
                fastScheduled = true;
                handler.removeMessages(MSG_SEND);
                handler.sendEmptyMessageDelayed(MSG_SEND, config.getDelay_fast());
            }
        } else if (!handler.hasMessages(MSG_SEND)) {
            handler.sendEmptyMessageDelayed(MSG_SEND, config.getDelay_normal());
        }
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Uploads at most cache_max pending rows. Each row's data is already the event's JSON, so the
     * body is those texts joined into a JSON array.
     */
    private void sendEvents() {
        if (!enabled || sending) {
            return;
        }
        if (wifiOnly && !isWifiConnected()) {
            LogUtils.debug(TAG, "not on wifi, events kept");
            return;
        }
        final DataItem[] items = EventCache.getInstance().getEvents(true);
        if (items == null || items.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder("[");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                body.append(',');
            }
            body.append(items[i].getData());
        }
        body.append(']');

        EventCache.getInstance().setEventsStatus(items, 1);
        sending = true;
        client.ubt(body.toString(), new BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                sending = false;
                EventCache.getInstance().setEventsStatus(items, 2);
                EventCache.getInstance().clearSentEvents();
                // Rows that came in during the upload, or beyond cache_max, go next.
                scheduleSend();
            }

            @Override
            public void onFailed(int statusCode, String desc, String type) {
                sending = false;
                LogUtils.e(TAG, "send events failed: " + statusCode + " " + desc);
                // Pending again; the next event schedules another try.
                EventCache.getInstance().setEventsStatus(items, 3);
            }
        });
    }
}
