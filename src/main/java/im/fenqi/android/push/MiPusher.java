/*
 * Adapts the Xiaomi push client to the Pusher contract, using the account as the device alias.
 * Incoming messages arrive through MiPushReceiver rather than onReceive, and processReceiveMessage
 * turns their JSON into an Event notification. The reconnect hooks are empty and no alarm is
 * requested.
 */
package im.fenqi.android.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import im.fenqi.android.App;
import im.fenqi.android.api.parser.EventFactory;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPusher implements Pusher {

    @Override
    public void init(Context context) {
        DataManager dataManager = DataManager.getInstance();
        String id = dataManager.getBuildConfigValue("mipush_id");
        String key = dataManager.getBuildConfigValue("mipush_key");
        // Registration is skipped when either build config value is null or empty, so without both
        // an id and a key this channel stays off.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
            MiPushClient.registerPush(App.getInstance(), id, key);
        }
    }

    @Override
    public String getDeviceToken(Context context) {
        // The client's stored registration id serves as the device token.
        return MiPushClient.getRegId(context);
    }

    @Override
    public void register(Context context, String account, String[] tags) {
        // The alias ties this device to the account, and its result arrives later in
        // MiPushReceiver.onCommandResult.
        MiPushClient.setAlias(context, account, null);
    }

    @Override
    public void unregister(Context context, String account) {
        MiPushClient.unsetAlias(context, account, null);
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

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    public void processReceiveMessage(final Context context, final String message) {
        try {
            final JSONObject json = new JSONObject(message);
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
}
