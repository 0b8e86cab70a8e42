/*
 * Drives ContactInfoActivity through its steps under Robolectric against the backend store,
 * checking both what each screen shows and what the store records. loginAndOpen seeds a user with
 * ID data, logs in and opens the activity at JuXinLiWarn, keeping it in the activity field that
 * the view, type and click helpers read through getShowingFragment. Each step is reached by
 * filling fields, clicking, and then polling with waitFor until the expected fragment shows. The
 * child screens SelectActivity and SocialAccountLoginActivity are built by hand from the intent
 * that was started, and their results are fed back with receiveResult.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.contact.ParentContactInfo;
import im.fenqi.android.fragment.juxinli.JuXinLiCaptcha1;
import im.fenqi.android.fragment.juxinli.JuXinLiCaptcha2;
import im.fenqi.android.fragment.juxinli.JuXinLiWarn;
import im.fenqi.android.fragment.social.SocialAccounts;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ContactInfoActivity as ApplyWarn opens it: carrier authorisation (JuXinLi), the parent
 * contact, and the WeChat step, which skips when WeChat cannot sign in.
 */
public class ContactInfoActivityTest extends AppTestBase {
    private static final String MOBILE = "13812345678";

    /**
     * Set by loginAndOpen; the helpers read the showing fragment from it, so it must be open
     * before view, type or click are used.
     */
    private ContactInfoActivity activity;

    @Test
    public void carrierAuthorisationParentContactAndWeChatSkip() throws Exception {
        Store.UserRecord user = loginAndOpen();

        // JuXinLi: name, ID number and phone go to the stand-in, which sends a code to the phone.
        click(R.id.btn_ok);
        waitFor(() -> activity.getShowingFragment() instanceof JuXinLiCaptcha1);
        // The store's first recorded carrier session; the name, ID number and phone it was applied
        // with must match the seeded profile and MOBILE.
        Store.JuxinliSession session = backend.store().juxinliSessions().get(0);
        assertEquals("张三", session.apply.getString("name"));
        assertEquals("110101199003074258", session.apply.getString("id_card_num"));
        assertEquals(MOBILE, session.apply.getString("cell_phone_num"));

        // The store keeps codes per phone, so the test types whatever it last issued for MOBILE.
        type(R.id.captcha, backend.store().smsCode(MOBILE));
        click(R.id.btn_action);
        waitFor(() -> activity.getShowingFragment() instanceof JuXinLiCaptcha2);
        // The first code completes the session's password-reset stage before the second captcha
        // screen appears.
        assertTrue(session.passwordReset);

        type(R.id.captcha, backend.store().smsCode(MOBILE));
        click(R.id.btn_action);
        waitFor(() -> activity.getShowingFragment() instanceof ParentContactInfo);
        assertTrue(session.collected);
        // The flow reaches the parent contact with no skip flag set in the activity's bundle.
        assertFalse(activity.getBundle().getBoolean("skip", false));

        // The parent contact: name, phone, relationship picked in SelectActivity, confirmed.
        type(R.id.contact_name, "李秀英");
        type(R.id.contact_phone, "13900001111");
        // The picked label is kept so the stored integer can be checked against it below.
        String relationship = pickRelationship();
        click(R.id.btn_ok);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialog") != null);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
        // The OK button is clicked inside the dialog's own view tree; only after this does the
        // contact reach the store.
        confirm.getDialog().findViewById(R.id.btn_action_ok).performClick();
        waitFor(() -> activity.getShowingFragment() instanceof SocialAccounts);
        assertEquals(1, user.contacts.size());
        JSONObject contact = user.contacts.get(0);
        assertEquals("李秀英", contact.getString("name"));
        assertEquals("13900001111", contact.getString("mobile"));
        // The store keeps the relationship as an integer, so the label is mapped through the
        // parallel resource arrays.
        assertEquals(relationshipValue(relationship), contact.getIntValue("relationship"));
        System.out.println("screen: SocialAccounts after contact " + contact);

        // WeChat cannot sign in here (not installed): the login screen closes at once; the third
        // failure moves on and ends the flow with RESULT_OK.
        for (int i = 0; i < 3; i++) {
            assertTrue(activity.getShowingFragment() instanceof SocialAccounts);
            if (i > 0) {
                Thread.sleep(1001); // the button passes one click a second
            }
            click(R.id.btn_ok);
            IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
            // The login screen is built from the intent the click started and is expected to
            // finish during setup; its result code and intent are then handed back as if it had
            // returned.
            Activity wx = Robolectric.buildActivity(SocialAccountLoginActivity.class, login.intent).setup().get();
            assertTrue(wx.isFinishing());
            shadowOf(activity).receiveResult(login.intent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
            waitFor(() -> true);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(user.wechatCode);
    }

    @Test
    public void wrongCaptchaIsShownAndTriedAgainAndBadContactIsRefused() throws Exception {
        loginAndOpen();
        click(R.id.btn_ok);
        waitFor(() -> activity.getShowingFragment() instanceof JuXinLiCaptcha1);
        Store.JuxinliSession session = backend.store().juxinliSessions().get(0);

        // A wrong code on each step: the stand-in's message, the step stays; the right code goes on.
        for (Class<?> next : new Class<?>[] {JuXinLiCaptcha2.class, ParentContactInfo.class}) {
            // The current step's class is captured so the test can check the same step is still
            // shown after the error.
            Class<?> step = activity.getShowingFragment().getClass();
            String right = backend.store().smsCode(MOBILE);
            // Any code other than the right one will do: if the store issued 000000 the test types
            // 111111, otherwise 000000, so the two never match.
            type(R.id.captcha, "000000".equals(right) ? "111111" : "000000");
            click(R.id.btn_action);
            // Both conditions are awaited so the request's progress overlay is gone before the
            // dialog is dismissed.
            waitFor(() -> "验证码错误".equals(shownMessage(activity)) && !activity.isShowingProgress());
            assertTrue(step.isInstance(activity.getShowingFragment()));
            DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showInfoDialog");
            ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shownMessage(activity) == null);
            // A second click on btn_action within a second would not pass the button, so the test
            // waits just over one second before retrying.
            Thread.sleep(1001);
            type(R.id.captcha, right);
            click(R.id.btn_action);
            waitFor(() -> next.isInstance(activity.getShowingFragment()));
        }
        assertTrue(session.passwordReset);
        assertTrue(session.collected);
        assertFalse(activity.getBundle().getBoolean("skip", false));

        pickRelationship();
        // A name that is not Chinese, then a malformed phone: the code's own messages, no request.
        type(R.id.contact_name, "Li Lei");
        type(R.id.contact_phone, "13900001111");
        click(R.id.btn_ok);
        // String.valueOf turns a missing error into the text null, so a missing error fails the
        // comparison instead of throwing.
        assertEquals(activity.getString(R.string.error_illegal_contact_name),
                String.valueOf(((EditText) view(R.id.contact_name)).getError()));

        type(R.id.contact_name, "李秀英");
        type(R.id.contact_phone, "1390000");
        // The earlier btn_ok click was less than a second ago, so the test waits before clicking
        // again.
        Thread.sleep(1001);
        click(R.id.btn_ok);
        waitFor(() -> true);
        assertEquals(activity.getString(R.string.error_invalid_phone),
                String.valueOf(((EditText) view(R.id.contact_phone)).getError()));
        // No confirm dialog and no logged request containing /contacts show the bad input never
        // left the screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialog"));
        for (String request : backend.requestLog()) {
            assertFalse(request, request.contains("/contacts"));
        }
        assertTrue(activity.getShowingFragment() instanceof ParentContactInfo);
    }

    /** A user with ID data on the stand-in, logged in through the app's own login and profile calls. */
    private Store.UserRecord loginAndOpen() throws Exception {
        Store.UserRecord record = backend.store().addUser(MOBILE, "123456");
        record.profile.put("idName", "张三");
        record.profile.put("idNumber", "110101199003074258");
        logIn(MOBILE, "123456");
        // Both arguments of getNewIntent are null; the activity is expected to start at the
        // JuXinLiWarn step.
        activity = Robolectric.buildActivity(ContactInfoActivity.class, ContactInfoActivity.getNewIntent(null, null))
                .setup().get();
        waitFor(() -> activity.getShowingFragment() instanceof JuXinLiWarn);
        return record;
    }

    /** Opens the relationship list, picks the first parent entry, and hands the answer back. */
    private String pickRelationship() throws Exception {
        click(R.id.relationship);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(SelectActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.grid);
        // Position 0 is clicked through performItemClick with a view taken from the adapter, and
        // SelectActivity is expected to finish at once.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(select.isFinishing());
        Intent answer = shadowOf(select).getResultIntent();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(select).getResultCode(), answer);
        waitFor(() -> true);
        return answer.getStringExtra("friend");
    }

    private int relationshipValue(String text) {
        String[] names = activity.getResources().getStringArray(R.array.parent_relationship);
        int[] values = activity.getResources().getIntArray(R.array.parent_relationship_value);
        // names and values are parallel arrays, so a label at index 2 maps to values[2]; a label
        // that is not in names gives index -1, and the lookup throws, failing the test.
        return values[java.util.Arrays.asList(names).indexOf(text)];
    }

    private View view(int id) {
        // Only the fragment showing now is searched, so an id that belongs to another step is not
        // found.
        return activity.getShowingFragment().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        View v = view(id);
        // performClick does not fail on a disabled view, so the test asserts it is enabled and
        // names the view's resource entry in the failure.
        assertTrue("enabled: " + activity.getResources().getResourceEntryName(id), v.isEnabled());
        v.performClick();
    }
}
