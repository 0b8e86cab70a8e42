/*
 * Receives callbacks from the Xiaomi push SDK and keeps the latest registration id, alias,
 * account, topic and accepted time window in instance fields. Command results update a field only
 * when the result code is 0, taking the value from the command's arguments. Pass-through messages
 * with content go to the MiPusher held by PushManager, which parses them and posts a notification.
 */
package im.fenqi.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushReceiver";
    private static final boolean debug = false;
    /**
     * Last registration id reported by a successful register result.
     */
    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        // Topic takes precedence: the alias is recorded only when the message carries no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Uses the same topic-then-alias rule as a clicked notification, applied when the
        // notification arrives.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First command argument, or null when the list is null or empty; for register it is the
        // new registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success, and any other code leaves the stored id untouched.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // A second argument exists only for commands that report two values, such as the
        // accept-time window.
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time reports the start of the window in the first argument and the end in
                // the second.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        final String content = message.getContent();
        // Empty content is dropped; anything else is handed to MiPusher, which parses it as JSON.
        if (!TextUtils.isEmpty(content)) {
            Pusher miPusher = PushManager.getInstance().getMiPusher();
            miPusher.processReceiveMessage(context, content);
        }
    }

}
