package im.fenqi.android;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast (robolectric.properties names it for every run): it has the message view
 * that the platform gives a text toast at the manifest's target, and that Robolectric's toast
 * lacks. The app colours its warning toasts through that view (StepsActivity.showWarnMessage).
 */
@Implements(Toast.class)
public class TextViewToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
