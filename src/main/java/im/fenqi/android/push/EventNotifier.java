/*
 * Turns an Event into a high-priority system notification that opens MainActivity for the current
 * account. build only assembles the notification, while sendEvent posts it and then announces it
 * inside the app with a local broadcast.
 */
package im.fenqi.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import im.fenqi.android.R;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.model.Event;

public class EventNotifier {
    public static Notification build(Context context, Event event) {
        Intent intent;
        // When CheckAction returns false for the event's action with argument 0, the event itself
        // travels in the intent; otherwise MainActivity opens with only the account.
        if (!Event.CheckAction(event.getAction(), 0)) {
            intent = MainActivity.getNewIntent(DataManager.getInstance().getAccount(), event);
        } else {
            intent = MainActivity.getNewIntent(DataManager.getInstance().getAccount());
        }
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.avoscloud.push", 1);

        // FLAG_CANCEL_CURRENT replaces any matching earlier pending intent, so this event's extras
        // are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        int color = context.getResources().getColor(R.color.splash_background);
        // The LED blinks in the splash color, 500 ms on and 1000 ms off, and sound and vibration
        // use system defaults.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(event.getMessage())
                .setColor(color)
                .setSmallIcon(R.drawable.notification_small)
                .setLights(color, 500, 1000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setTicker(event.getMessage())
                .setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder)
                .bigText(event.getMessage());
        builder.setStyle(bigStyle);
        return builder.build();
    }

    public static void sendEvent(Context context, Event event) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = build(context, event);
        // The notification id is the message's hash, so a later event with the same text replaces
        // the earlier one while different texts stack.
        manager.notify(event.getMessage().hashCode(), notification);

        Intent intent = new Intent("im.fenqi.im.action.notification.received");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
