/*
 * Receives the repeating alarm set by PushManager and asks it to reconnect, which delegates to the
 * main pusher.
 */
package im.fenqi.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.fenqi.android.utils.LogUtils;

public class Reconnect extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug("ReconnectReceiver", "onReceive reconnect");
        PushManager.getInstance().Reconnect(context);
    }
}
