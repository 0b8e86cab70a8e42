/*
 * Forwards every broadcast it receives to the main pusher chosen by PushManager, which decides
 * what to handle.
 */
package im.fenqi.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.getInstance().getPusher().onReceive(context, intent);
    }
}
