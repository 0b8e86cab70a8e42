/*
 * Adapts the AVOSCloud push SDK to the Pusher contract. init sets up the SDK with keys from build
 * config, and register subscribes the installation to a channel named after the account and saves
 * it. Incoming broadcasts go through onReceive, which hands the JSON payload to
 * processReceiveMessage to build an Event and post it through EventNotifier.
 */
package im.fenqi.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;

import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.api.parser.EventFactory;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.model.Event;
import im.fenqi.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AvosPusher implements Pusher {
    @Override
    public void init(Context context) {
        // The application context is passed rather than the caller's, and the app id and key come
        // from build config entries looked up by name.
        AVOSCloud.initialize(context.getApplicationContext(), DataManager.getInstance().getBuildConfigValue("push_id"), DataManager.getInstance().getBuildConfigValue("push_key"));
        AVOSCloud.setDebugLogEnabled(false);
    }

    /**
     * 获取推送的注册id token
     */
    @Override
    public String getDeviceToken(final Context context) {
        // The installation id of the current device installation serves as this pusher's device
        // token.
        return AVInstallation.getCurrentInstallation().getInstallationId();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String channel = extras.getString("com.avos.avoscloud.Channel");
            String message = extras.getString("com.avos.avoscloud.Data");
            // Message processing runs only for broadcasts that carry extras and whose action is
            // MDXIM_STATUS; the Data extra holds the JSON payload.
            if (action.equals("MDXIM_STATUS")) {
                processReceiveMessage(context, message);
            }
        }
    }

    @Override
    public void processReceiveMessage(final Context context, final String message) {
        try {
            JSONObject json = new JSONObject(message);
            // A non-empty alert field overrides the event's message, so the notification shows the
            // alert text.
            Event event = new EventFactory().Create(json);
            String alert = json.optString("alert");
            if (!TextUtils.isEmpty(alert)) {
                event.setMessage(alert);
            }
            EventNotifier.sendEvent(context, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册推送
     */
    @Override
    public void register(final Context context, final String account, String[] tags) {
        // Taps on notifications default to MainActivity, and the account string itself is the
        // channel name subscribed to.
        PushService.setDefaultPushCallback(context, MainActivity.class);
        PushService.subscribe(context, account, null);
        // Saving the installation sends the subscription change in the background; a failure is
        // only logged.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    LogUtils.error("AvosPusher", e.toString());
                }
            }
        });
    }

    /**
     * 取消注册
     */
    @Override
    public void unregister(final Context context, final String account) {
        PushService.unsubscribe(context, account);
        AVInstallation.getCurrentInstallation().saveInBackground();
    }

    @Override
    public void resume(Context context) {

    }

    @Override
    public void Reconnect(Context context) {

    }

    @Override
    public boolean needSetupReconnectAlarm() {
        return false;
    }
}
