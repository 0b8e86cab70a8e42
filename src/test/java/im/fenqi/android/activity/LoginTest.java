/*
 * Exercises LoginActivity's SMS-code login against the backend store. The test asks for a code,
 * types the one the store issued, waits for the screen to finish, and then checks the account and
 * user that DataManager kept. Other cases cover the voice code offered from the login-problems
 * dialog, a wrong code answered with the server's toast, and a malformed phone refused on the
 * screen before any request is logged.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMS-code login. The code is asked for and typed in; the login screen closes with the
 * account and the user that getUser returned stored.
 */
public class LoginTest extends AppTestBase {
    private static final String PHONE = "13900139000";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logsInWithTheSmsCode() throws Exception {
        Store.UserRecord user = backend.store().addUser(PHONE, "123456");
        user.profile.put("idName", "张三");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getNewIntent()).setup().get();

        type(login, R.id.phone_number, PHONE);
        login.findViewById(R.id.get_code).performClick();
        waitFor(() -> backend.store().smsCode(PHONE) != null);
        // Once the code has been sent, get_code is expected to be disabled.
        assertFalse(login.findViewById(R.id.get_code).isEnabled());
        type(login, R.id.password, backend.store().smsCode(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.id, DataManager.getInstance().getAccount().getUid());
        // The stored access token must resolve in the store to the same user, so the session was
        // opened for this account.
        assertEquals(user.id, backend.store().userForToken(DataManager.getInstance().getAccount().getAccessToken()).id);
        // The ID name was set only in the store profile, so finding it here shows the stored user
        // came from the server.
        assertEquals("张三", DataManager.getInstance().getUser().getIdName());
        assertEquals(PHONE, DataManager.getInstance().getUser().getMobile());
    }

    @Test
    public void voiceCodeFromTheLoginProblemsDialog() throws Exception {
        backend.store().addUser(PHONE, "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getNewIntent()).setup().get();
        type(login, R.id.phone_number, PHONE);
        login.findViewById(R.id.get_code).performClick();
        waitFor(() -> backend.store().smsCode(PHONE) != null);
        // Let the code request's answer reach the screen.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // With a code sent, the dialog offers the voice code first; its notice asks to confirm.
        login.findViewById(R.id.login_problem).performClick();
        // item2 being present shows the dialog's items are laid out; item1 is the voice-code
        // entry, offered first once a code has been sent.
        waitFor(() -> login.getWindow().getDecorView().findViewById(R.id.item2) != null);
        login.getWindow().getDecorView().findViewById(R.id.item1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the notice sends the voice request, which shows up as an exact entry in the
        // request log.
        waitFor(() -> backend.requestLog().contains("POST /validationCode/auth/voice"));

        // The store's current code for PHONE is typed, whichever request issued it.
        type(login, R.id.password, backend.store().smsCode(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(backend.store().userByMobile(PHONE).id, DataManager.getInstance().getAccount().getUid());
    }

    @Test
    public void wrongCodeShowsTheServerMessage() throws Exception {
        backend.store().addUser(PHONE, "123456");
        // The code is issued straight in the store, so a wrong one can be picked against it
        // without any request from the screen.
        backend.store().issueSmsCode(PHONE, false);
        // If the issued code is 000000 the test types 111111, otherwise 000000, so it never
        // matches.
        String wrong = backend.store().smsCode(PHONE).equals("000000") ? "111111" : "000000";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getNewIntent()).setup().get();

        type(login, R.id.phone_number, PHONE);
        type(login, R.id.password, wrong);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open and no account is stored.
        assertFalse(login.isFinishing());
        assertNull(DataManager.getInstance().getAccount());
    }

    @Test
    public void malformedPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getNewIntent()).setup().get();
        // The number starts with 2, which the test expects the phone check to refuse, leaving
        // btn_login disabled.
        type(login, R.id.phone_number, "2390013900");
        type(login, R.id.password, "123456");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        // The keyboard's done action goes through the same checks as the button.
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_NULL);
        assertEquals(login.getString(R.string.error_invalid_phone), ShadowToast.getTextOfLatestToast());
        // Neither the code request nor the login call appears in the log, so the check stopped the
        // flow before any network request.
        assertTrue(backend.requestLog().stream().noneMatch(r -> r.contains("validationCode") || r.contains("authentication")));
    }
}
