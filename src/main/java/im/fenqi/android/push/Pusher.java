/*
 * Every push channel implements this contract, so PushManager can drive init, account
 * registration, message handling, resume and reconnect the same way.
 */
package im.fenqi.android.push;

import android.content.Context;
import android.content.Intent;

public interface Pusher {

    void Reconnect(Context context);

    String getDeviceToken(Context context);

    void init(Context context);

    boolean needSetupReconnectAlarm();

    void onReceive(Context context, Intent intent);

    void processReceiveMessage(Context context, String message);

    void register(Context context, String account, String[] tags);

    void resume(Context context);

    void unregister(Context context, String account);
}
