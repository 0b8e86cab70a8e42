/*
 * Sends push broadcasts to the app and checks what they produce. listen counts local broadcasts on
 * the app's notification-received action, and idle runs the main looper so receivers finish before
 * the assertions. A message with the event JSON must post one notification with the event's text,
 * and its tap intent must open MainActivity, which then starts the re-upload screen. A
 * pass-through message with malformed content produces nothing, and one with an alert field uses
 * the alert as the notification text.
 */
package im.fenqi.android.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.xiaomi.mipush.sdk.MiPushMessage;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.activity.ReUploadPictureActivity;
import im.fenqi.android.model.Event;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message with an event's JSON becomes a notification with the event's text and a
 * local broadcast; tapping it opens MainActivity with the event.
 */
public class PushTest extends AppTestBase {

    /**
     * An event JSON with a single closing brace, so replace below appends the alert as its last
     * field.
     */
    private static final String EVENT = "{\"time\":1700000000000,\"message\":\"Please upload your head photo again\","
            + "\"detail\":\"\",\"type\":0,\"status\":10,\"appAction\":1,\"appId\":\"100077\"}";

    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * Counts local broadcasts across a whole test, so a later assertion still sees any sent by an
     * earlier push.
     */
    private final AtomicInteger broadcasts = new AtomicInteger();

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A new receiver is registered before every test on the test's application.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("im.fenqi.im.action.notification.received"));
    }

    /**
     * Broadcast delivery and the receivers' work are queued on the main looper, so assertions must
     * follow an idle.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avosMessageNotifiesAndTapOpensMainWithEvent() {
        // The push arrives as a broadcast with the channel and the event JSON as extras.
        Intent push = new Intent("MDXIM_STATUS");
        push.putExtra("com.avos.avoscloud.Channel", "13800138000");
        push.putExtra("com.avos.avoscloud.Data", EVENT);
        app.sendBroadcast(push);
        idle();

        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Please upload your head photo again", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, broadcasts.get());

        // The saved intent is the one the notification's PendingIntent would fire on a tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Event event = tap.getParcelableExtra("event");
        assertEquals("Please upload your head photo again", event.getMessage());
        // Starting MainActivity with the tapped intent makes it act on the event at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The event asks for the head photo again: MainActivity acts on it as a timeline row does.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReUploadPictureActivity.class.getName(), next.getComponent().getClassName());
    }

    private void sendXiaomi(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        Intent push = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        push.putExtra("key_message", message);
        app.sendBroadcast(push);
        idle();
    }

    @Test
    public void xiaomiPassThroughNotifiesWithAlertAndDropsMalformedJson() {
        // Content that is not JSON is dropped: no notification and no local broadcast.
        sendXiaomi("not json");
        assertEquals(0, notifications.size());
        assertEquals(0, broadcasts.get());

        // With an alert field present, the notification shows the alert instead of the event's
        // message.
        sendXiaomi(EVENT.replace("}", ",\"alert\":\"Your application was approved\"}"));
        assertEquals(1, notifications.size());
        assertEquals("Your application was approved",
                notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Still one for both sends, which confirms the malformed message sent none.
        assertEquals(1, broadcasts.get());
    }
}
