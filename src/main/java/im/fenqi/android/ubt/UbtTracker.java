/*
 * Builds event objects for app start and end, pages, log messages, device events, control clicks,
 * focus, blur, text changes and touches. Each is handed to EventSender only while the matching
 * flag in UbtConfig's event config is on. Events carry the userId read from DataManager's user at
 * construction or set later through setUser. Focus tracking is stateful: onGlobalFocusChanged
 * stores the page, extra info, control id and masking choice for a newly focused EditText and
 * registers this object as its TextWatcher, and afterTextChanged reads those fields back. Static
 * methods pass calls straight to AVAnalytics.
 */
package im.fenqi.android.ubt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;

import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.ubt.model.AppEvent;
import im.fenqi.android.ubt.model.ControlEvent;
import im.fenqi.android.ubt.model.DeviceEvent;
import im.fenqi.android.ubt.model.LogEvent;
import im.fenqi.android.ubt.model.PageEvent;
import im.fenqi.android.ubt.model.Touch;
import im.fenqi.android.ubt.model.TouchEvent;
import im.fenqi.android.ubt.model.UbtConfig;

import java.util.Map;

public class UbtTracker implements Application.ActivityLifecycleCallbacks, TextWatcher, ClickListener, FocusChangeListener {

    /**
     * Double-checked lazy singleton; the constructor reads the current user once, and later
     * changes arrive only through setUser.
     */
    private static volatile UbtTracker instance;

    /**
     * Null while no user is known; it is then passed as null to each event factory.
     */
    private String userId;

    /**
     * This field and the three below are written by onGlobalFocusChanged and read by
     * afterTextChanged, which has no page or view of its own.
     */
    private String pageName;

    private String extraInfo;

    private String controlId;

    /**
     * True when the focused EditText is a password input, so afterTextChanged reports its text as
     * null.
     */
    private boolean controlMasked;

    private UbtTracker() {
        User user = DataManager.getInstance().getUser();
        if (user != null) {
            this.userId = user.getId();
        }
    }

    public static UbtTracker getInstance() {
        if (instance == null) {
            synchronized (UbtTracker.class) {
                if (instance == null) {
                    instance = new UbtTracker();
                }
            }
        }
        return instance;
    }

    /**
     * These static overloads forward unchanged to AVAnalytics and bypass UbtConfig and
     * EventSender.
     */
    public static void onEvent(Context context, String eventId) {
        AVAnalytics.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, int counterTag) {
        AVAnalytics.onEvent(context, eventId, counterTag);
    }

    public static void onEvent(Context context, String eventId, String label) {
        AVAnalytics.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, String label, int counterTag) {
        AVAnalytics.onEvent(context, eventId, label, counterTag);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        AVAnalytics.onEvent(context, eventId, attributes);
    }

    public static void onEventBegin(Context context, String key) {
        AVAnalytics.onEventBegin(context, key);
    }

    public static void onEventBegin(Context context, String key, String label) {
        AVAnalytics.onEventBegin(context, key, label);
    }

    public static void onEventDuration(Context context, String key, long duration) {
        AVAnalytics.onEventDuration(context, key, duration);
    }

    public static void onEventDuration(Context context, String key, String label, long duration) {
        AVAnalytics.onEventDuration(context, key, label, duration);
    }

    public static void onEventDuration(Context context, String key, Map<String, String> attributes, long duration) {
        AVAnalytics.onEventDuration(context, key, attributes, duration);
    }

    public static void onEventEnd(Context context, String key) {
        AVAnalytics.onEventEnd(context, key);
    }

    public static void onEventEnd(Context context, String key, String label) {
        AVAnalytics.onEventEnd(context, key, label);
    }

    /**
     * The lifecycle callbacks below have empty bodies, so registering this object records nothing
     * on its own.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Passes this instance to the Application; unregistering needs the same Application to detach
     * it.
     */
    public void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregisterActivityLifecycleCallbacks(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Each log level has its own config flag, and the message is prefixed with the page in
     * brackets, so page "Login" with "timeout" becomes "[Login]timeout".
     */
    public void error(String page, String logStr) {
        if (UbtConfig.getInstance().getEventConfig()
                .isLogEventErrorEnable()) {
            EventSender.onEvent(LogEvent.e(userId, "[" + page + "]" + logStr));
        }
    }

    public void debug(String page, String logStr) {
        if (UbtConfig.getInstance().getEventConfig()
                .isLogEventDebugEnable()) {
            EventSender.onEvent(LogEvent.d(userId, "[" + page + "]" + logStr));
        }
    }

    public void info(String page, String logStr) {
        if (UbtConfig.getInstance().getEventConfig()
                .isLogEventInfoEnable()) {
            EventSender.onEvent(LogEvent.i(userId, "[" + page + "]" + logStr));
        }
    }

    /**
     * Device and app events are built without userId.
     */
    public void deviceInfo() {
        if (UbtConfig.getInstance().getEventConfig()
                .getDeviceEventEnable()) {
            EventSender.onEvent(DeviceEvent.getEvent());
        }
    }

    public void appStart() {
        if (UbtConfig.getInstance().getEventConfig()
                .getAppEventEnable()) {
            EventSender.onEvent(AppEvent.Start());
        }
    }

    public void appEnd() {
        if (UbtConfig.getInstance().getEventConfig()
                .getAppEventEnable()) {
            EventSender.onEvent(AppEvent.End());
        }
    }

    /**
     * Page start and end share the single flag getPageEventEnable.
     */
    public void onPageStart(String pageName, String extraInfo) {
        if (UbtConfig.getInstance().getEventConfig()
                .getPageEventEnable()) {
            EventSender.onEvent(PageEvent.Start(pageName, userId, extraInfo));
        }
    }

    public void onPageEnd(String pageName, String extraInfo) {
        if (UbtConfig.getInstance().getEventConfig()
                .getPageEventEnable()) {
            EventSender.onEvent(PageEvent.End(pageName, userId, extraInfo));
        }
    }

    /**
     * Every control event, including the ones driven by focus changes, is gated by
     * getControlEventEnable.
     */
    public void click(String pageName, String controlId, String extraInfo) {
        if (UbtConfig.getInstance().getEventConfig()
                .getControlEventEnable()) {
            EventSender.onEvent(ControlEvent.click(pageName, controlId, userId, extraInfo));
        }
    }

    public void focus(String pageName, String controlId, String extraInfo) {
        if (UbtConfig.getInstance().getEventConfig()
                .getControlEventEnable()) {
            EventSender.onEvent(ControlEvent.focus(pageName, controlId, userId, extraInfo));
        }
    }

    /**
     * When called from onGlobalFocusChanged, controlInfo holds the blurred field's text, or null
     * for a masked or non-EditText view.
     */
    public void blur(String pageName, String controlId, String controlInfo, String extraInfo) {
        if (UbtConfig.getInstance().getEventConfig()
                .getControlEventEnable()) {
            EventSender.onEvent(ControlEvent.blur(pageName, controlId, controlInfo, userId, extraInfo));
        }
    }

    /**
     * Same as the string form, but the page name is the fragment class's simple name, so a class
     * LoginStepFragment gives "LoginStepFragment".
     */
    public void click(StepFragment stepFragment, String controlId, String extraInfo) {
        if (UbtConfig.getInstance().getEventConfig()
                .getControlEventEnable()) {
            EventSender.onEvent(ControlEvent.click(stepFragment.getClass().getSimpleName(), controlId, userId, extraInfo));
        }
    }

    public void dataChange(String pageName, String controlId, String controlInfo, String extraInfo) {
        if (UbtConfig.getInstance().getEventConfig()
                .getControlEventEnable()) {
            EventSender.onEvent(ControlEvent.dataChange(pageName, controlId, controlInfo, userId, extraInfo));
        }
    }

    public void touch(String pageName, MotionEvent motionEvent) {
        if (UbtConfig.getInstance().getEventConfig()
                .getTouchEventEnable()) {
            // Only down, move and up produce events; cancel and other actions are ignored. The
            // masked action strips the pointer index, so a second finger's ACTION_POINTER_DOWN
            // keeps its own value and matches no case.
            switch (MotionEventCompat.getActionMasked(motionEvent)) {
                case MotionEvent.ACTION_DOWN:
                    // Touch events are sent with null extra info.
                    EventSender.onEvent(TouchEvent.touchStart(pageName, new Touch(motionEvent), userId, null));
                    break;
                case MotionEvent.ACTION_MOVE: {
                    EventSender.onEvent(TouchEvent.touchMove(pageName, new Touch(motionEvent), userId, null));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    EventSender.onEvent(TouchEvent.touchEnd(pageName, new Touch(motionEvent), userId, null));
                    break;
                }
            }
        }
    }

    public void setWifiOnly(boolean wifiOnly) {
        EventSender.setWifiOnly(wifiOnly);
    }

    /**
     * A null user clears userId for the events that follow.
     */
    public void setUser(User user) {
        if (user != null) {
            this.userId = user.getId();
        } else {
            this.userId = null;
        }
    }

    /**
     * Stops and unbinds the service if it is connected; the next recorded event binds it again
     * while UbtConfig stays enabled.
     */
    public void stop() {
        EventSender.stop();
    }

    /**
     * Resolution order: a String tag under R.id.control_id, then a non-empty content description,
     * then fixed names for known ids, then a non-password TextView's non-empty text, then the numeric id as a
     * string. A view with no id gives "-1". Returns null only for a null view.
     */
    private String getControlId(View view) {
        if (view == null) {
            return null;
        }
        // A String tag under R.id.control_id overrides everything else; a tag of any other type is
        // ignored.
        Object tag = view.getTag(R.id.control_id);
        if (tag instanceof String) {
            return (String) tag;
        }
        CharSequence contentDesc = view.getContentDescription();
        if (!TextUtils.isEmpty(contentDesc)) {
            return contentDesc.toString();
        }
        int viewId = view.getId();
        String controlId;
        switch (viewId) {

            case R.id.contact_choose:
                controlId = "contact_choose";
                break;
            case R.id.sms_code:
            case R.id.get_code:
                controlId = "sms_code";
                break;
            case R.id.btn_login:
                controlId = "login";
                break;
            case R.id.btn_signup:
            case R.id.signup:
                controlId = "sign_up";
                break;
            case R.id.imShot:
                controlId = "id_shot";
                break;
            case R.id.btn_ok:
                controlId = "button_next";
                break;
            case R.id.btn_recapture:
                controlId = "re_capture";
                break;
            default:
                // The text of a password field is never used as an id, and empty text falls
                // through to the numeric id.
                if (view instanceof TextView && !(view instanceof EditText && isPasswordInput((EditText) view))) {
                    controlId = ((TextView) view).getText().toString();
                    if (!TextUtils.isEmpty(controlId)) {
                        break;
                    }
                }
                controlId = String.valueOf(viewId);
                break;
        }
        return controlId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reports the whole current text, not just the change, with page, control id and extra
        // info from the last onGlobalFocusChanged; a masked field sends null text.
        dataChange(pageName, controlId, controlMasked ? null : s.toString(), extraInfo);
    }

    private static boolean isPasswordInput(EditText editText) {
        // Masking with the class and variation bits drops flag bits, so text class with password
        // variation plus TYPE_TEXT_FLAG_NO_SUGGESTIONS, 0x80081, becomes 0x81 and matches the
        // first case. A PasswordTransformationMethod also counts, which covers fields hidden
        // without a password input type.
        int variation = editText.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }


    @Override
    public void onClick(String pageName, String extraInfo, View clickedView) {
        // A null view sends nothing; otherwise the id comes from getControlId, and the click still
        // passes the config check in click.
        if (clickedView != null) {
            String controlId = getControlId(clickedView);
            click(pageName, controlId, extraInfo);
        }
    }

    @Override
    public void onGlobalFocusChanged(String pageName, String extraInfo, View fromView, View toView) {
        if (UbtConfig.getInstance().getEventConfig()
                .getControlEventEnable()) {
            // The view losing focus gets a blur event carrying its text, or null for a password
            // field or a view that is not an EditText.
            if (fromView != null) {
                // for text blur
                String info = null;
                if (fromView instanceof EditText) {
                    EditText editText = (EditText) fromView;
                    if (!isPasswordInput(editText)) {
                        info = editText.getText().toString();
                    }
                    // The watcher is detached on blur so later edits in this field stop producing
                    // data-change events under another field's id.
                    editText.removeTextChangedListener(this);
                }
                blur(pageName, getControlId(fromView), info, extraInfo);
            }
            // The shared controlId is updated for any focused view before the EditText check, but
            // page, extra info and masking change only for an EditText.
            if (toView != null) {
                // for focus
                controlId = getControlId(toView);
                if (toView instanceof EditText) {
                    EditText editText = (EditText) toView;
                    // These fields are set before the watcher is registered below, so
                    // afterTextChanged sees this field's page and extra info; each edit then calls
                    // it until focus leaves.
                    this.pageName = pageName;
                    this.extraInfo = extraInfo;
                    this.controlMasked = isPasswordInput(editText);
                    // for register value change event
                    editText.addTextChangedListener(this);
                }
                // When both views are present, the focus event always follows the previous view's
                // blur event.
                focus(pageName, controlId, extraInfo);
            }
        }
    }
}
