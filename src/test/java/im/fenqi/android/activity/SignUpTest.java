/*
 * Drives sign-up through Robolectric against the test backend. Each test builds its own screens:
 * one activity's recorded start supplies the intent that builds the next activity, and the
 * backend's store shows what the server kept. Robolectric records started activities but does not
 * run them, so results are handed back by hand with receiveResult. The main test chains
 * ApplyRootActivity, LoginActivity and SignUpActivity. The others cover the agreement page, the
 * phone check on the client, and a refusal for a number that is already taken.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.model.User;
import im.fenqi.standin.Store;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the login screen's sign-up link (here asked for by a scan), a number gets an SMS code,
 * the code and the password twice are typed in, and the account exists on the server; login closes
 * with the result, and the new user is logged in.
 */
public class SignUpTest extends AppTestBase {
    /**
     * Eleven digits; the malformed-phone test uses a ten-digit number so that the check fails.
     */
    private static final String PHONE = "13800138000";

    /**
     * Asserts that the sign-up link was started for a result and targets SignUpActivity. It then
     * builds that activity from the very same intent, so any extras reach it. The caller keeps
     * login so it can deliver the result to it later.
     */
    private SignUpActivity openSignUp(LoginActivity login) {
        login.findViewById(R.id.signup).performClick();
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, next.intent).setup().get();
    }

    /**
     * setText fires the field's TextWatchers as typing would, so enable rules tied to the text
     * still run without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpFromTheScanLogsInAndTheApplicationGoesOn() throws Exception {
        // The root is built with a store code, and its OK click is expected to ask for a login;
        // the next lines take that intent and build LoginActivity from it.
        ApplyRootActivity root = Robolectric.buildActivity(ApplyRootActivity.class,
                ApplyRootActivity.getNewIntent("POS-STORE-001")).setup().get();
        root.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(root).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        SignUpActivity signUp = openSignUp(login);

        type(signUp, R.id.phone_number, PHONE);
        signUp.findViewById(R.id.get_code).performClick();
        // The code request is asynchronous. The store records the code it issued for the number,
        // so a non-null value shows that the request reached the server.
        waitFor(() -> backend.store().smsCode(PHONE) != null);
        assertFalse(signUp.findViewById(R.id.get_code).isEnabled());

        // Uses the code the server issued, so the sign-up passes the server's code check.
        type(signUp, R.id.sms_code, backend.store().smsCode(PHONE));
        type(signUp, R.id.password, "123456");
        type(signUp, R.id.re_entry_pwd, "123456");
        // The button must be enabled once the code and both password entries are filled, before it
        // is clicked.
        assertTrue(signUp.findViewById(R.id.btn_signup).isEnabled());
        signUp.findViewById(R.id.btn_signup).performClick();
        // Finishing marks that the server answered and the screen closed itself.
        waitFor(signUp::isFinishing);

        // The store now has an account for the number, with the password as typed.
        Store.UserRecord user = backend.store().userByMobile(PHONE);
        assertEquals("123456", user.password);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // SignUpActivity's RESULT_OK is handed to login by hand, and login is expected to finish
        // on it.
        shadowOf(login).receiveResult(new Intent(login, SignUpActivity.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // The new user is logged in: the scan goes on to the application for that user.
        shadowOf(root).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        // Login's own result code goes on to the root, which should then start the application
        // screen for the new user.
        Intent apply = ApplyRootActivityTest.waitForStarted(root);
        // The user in the started intent must carry the new record's id, so the account logged in
        // is the one just created.
        assertEquals(user.id, ((User) apply.getParcelableExtra("user")).getId());
    }

    @Test
    public void agreementLinkShowsTheAssetPage() throws Exception {
        // Built directly, with no login screen in front.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, SignUpActivity.getNewIntent()).setup().get();
        signUp.findViewById(R.id.protocol).performClick();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        ShowAgreementActivity page = Robolectric.buildActivity(ShowAgreementActivity.class, next).setup().get();

        assertEquals(signUp.getString(R.string.user_registration_agreement), page.getSupportActionBar().getTitle());
        // The agreement's WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/user_registration_agreement", shadowOf(web).getLastLoadedUrl());
        // read() returns -1 only on an empty stream, so this proves the asset exists and has
        // content.
        try (InputStream in = page.getAssets().open("user_registration_agreement")) {
            assertTrue(in.read() != -1);
        }
    }

    @Test
    public void malformedPhoneGetsTheMessageAndNoRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getNewIntent()).setup().get();
        SignUpActivity signUp = openSignUp(login);

        // Ten digits, one fewer than PHONE.
        type(signUp, R.id.phone_number, "1380013800");
        // Focus is given to the phone field and then moved away, so the check that runs on losing
        // focus puts the error on the field.
        signUp.findViewById(R.id.phone_number).requestFocus();
        signUp.findViewById(R.id.password).requestFocus();
        assertEquals(signUp.getString(R.string.error_invalid_phone),
                ((EditText) signUp.findViewById(R.id.phone_number)).getError().toString());
        assertFalse(signUp.findViewById(R.id.get_code).isEnabled());
        // Even a click that reaches the button sends nothing for a malformed number.
        signUp.findViewById(R.id.get_code).performClick();
        // No request in the log may name the validation-code path.
        assertTrue(backend.requestLog().stream().noneMatch(r -> r.contains("validationCode")));
    }

    @Test
    public void takenNumberShowsTheServerMessage() throws Exception {
        // The number is already registered, with a different password.
        backend.store().addUser(PHONE, "654321");
        // A code is issued first, so the taken number is the only reason the sign-up can fail.
        backend.store().issueSmsCode(PHONE, false);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, SignUpActivity.getNewIntent()).setup().get();
        type(signUp, R.id.phone_number, PHONE);
        type(signUp, R.id.sms_code, backend.store().smsCode(PHONE));
        type(signUp, R.id.password, "123456");
        type(signUp, R.id.re_entry_pwd, "123456");
        signUp.findViewById(R.id.btn_signup).performClick();
        // The refusal shows as a toast holding the server's message.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());
        // The old password is unchanged, so the refused sign-up overwrote nothing.
        assertEquals("654321", backend.store().userByMobile(PHONE).password);
    }
}
