/*
 * Runs the forgot-password and payment-password flows of ContainerActivity under Robolectric
 * against the backend store, and checks what the store holds afterwards. Forgot password is
 * entered the way the login screen enters it: the test calls forgot_pwd and builds the activity
 * from the intent that call started. Payment password is opened with buildArgs naming
 * PdlSetPassword as its only step. The step helper polls until the fragment tagged with a step
 * class's name is attached and has a view, and the tests then fill and click inside that view.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.LoginApiTest.Answer;
import im.fenqi.android.fragment.user.ForgotPwdChangePwd;
import im.fenqi.android.fragment.user.ForgotPwdSmsCode;
import im.fenqi.android.fragment.user.ForgotPwdVerifyInfo;
import im.fenqi.android.fragment.user.PdlSetPassword;
import im.fenqi.android.model.User;
import im.fenqi.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forgot password (R.array.user_change_password) and payment password (PdlSetPassword),
 * both steps in ContainerActivity.
 */
public class ContainerActivityTest extends AppTestBase {
    private static final String PHONE = "13600136000";
    private static final String ID_NUMBER = "11010519491231002X";

    /** The view of the step that the activity shows now, once it is there. */
    private static View step(ContainerActivity activity, Class<? extends Fragment> type) throws Exception {
        // A fragment can still be found by its tag after it is detached or before its view exists,
        // so all three checks must pass before the view is used.
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.isAdded() && !f.isDetached() && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    private static void type(View step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    private static String latestDialogMessage() {
        // The app's loading dialog, shown while a request runs, has no message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is missing or already closed counts as having no message, so a dismissed
        // error cannot satisfy a later wait.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private ContainerActivity openForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getNewIntent()).setup().get();
        // forgot_pwd is the click handler and is called with a null view; the activity it starts
        // is then built from the captured intent.
        login.forgot_pwd(null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
    }

    private String login(String password) throws Exception {
        // Answer comes from LoginApiTest: answered is set when the callback runs, and error is
        // null on success or holds the server's message.
        Answer<User> answer = new Answer<>();
        FenqiApi.getInstance().login(PHONE, password, answer);
        waitFor(() -> answer.answered);
        return answer.error;
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        Store.UserRecord user = backend.store().addUser(PHONE, "111111");
        user.profile.put("idNumber", ID_NUMBER);
        ContainerActivity activity = openForgotPassword();

        View verify = step(activity, ForgotPwdVerifyInfo.class);
        type(verify, R.id.user_name, PHONE);
        type(verify, R.id.user_id, ID_NUMBER);
        verify.findViewById(R.id.btn_ok).performClick();

        View code = step(activity, ForgotPwdSmsCode.class);
        code.findViewById(R.id.get_code).performClick();
        waitFor(() -> backend.store().smsCode(PHONE) != null);
        // The test types whatever code the store issued for PHONE after the get_code click.
        type(code, R.id.sms_code, backend.store().smsCode(PHONE));
        code.findViewById(R.id.btn_ok).performClick();

        View change = step(activity, ForgotPwdChangePwd.class);
        // The change step shows the phone carried over from the verify step.
        assertEquals(PHONE, ((TextView) change.findViewById(R.id.user_name)).getText().toString());
        type(change, R.id.password, "222222");
        type(change, R.id.re_entry_pwd, "222222");
        change.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> activity.getString(R.string.user_change_password_success).equals(latestDialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the success dialog's positive button is expected to finish the activity.
        waitFor(activity::isFinishing);

        // Logging in through FenqiApi shows the store now accepts only the new password; the old
        // one gets the server's wrong-credentials message.
        assertNull(login("222222"));
        assertEquals("手机号或密码错误", login("111111"));
    }

    @Test
    public void codeLockHoldsAfterGoingBackAndOnAgain() throws Exception {
        backend.store().addUser(PHONE, "111111").profile.put("idNumber", ID_NUMBER);
        ContainerActivity activity = openForgotPassword();
        View verify = step(activity, ForgotPwdVerifyInfo.class);
        type(verify, R.id.user_name, PHONE);
        type(verify, R.id.user_id, ID_NUMBER);
        verify.findViewById(R.id.btn_ok).performClick();
        step(activity, ForgotPwdSmsCode.class).findViewById(R.id.get_code).performClick();
        waitFor(() -> backend.store().smsCode(PHONE) != null);

        // Back to the first step and on again within the minute: no new code can be asked for yet.
        activity.onBackPressed();
        step(activity, ForgotPwdVerifyInfo.class);
        Thread.sleep(1100);
        // The view found before going back is reused, since the test expects the first step to
        // return with the same view.
        verify.findViewById(R.id.btn_ok).performClick();
        // A disabled get_code on the second visit shows that the lock from the first code request
        // still holds.
        assertFalse(step(activity, ForgotPwdSmsCode.class).findViewById(R.id.get_code).isEnabled());
    }

    @Test
    public void wrongIdNumberShowsTheServerMessage() throws Exception {
        // The stored ID number differs from ID_NUMBER, so verification is refused with the
        // server's mismatch message.
        backend.store().addUser(PHONE, "111111").profile.put("idNumber", "110105194912310021");
        ContainerActivity activity = openForgotPassword();

        View verify = step(activity, ForgotPwdVerifyInfo.class);
        type(verify, R.id.user_name, PHONE);
        type(verify, R.id.user_id, ID_NUMBER);
        verify.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "身份证号与注册信息不符".equals(latestDialogMessage()));
        // The flow stays on the first step, and the SMS step is never created.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ForgotPwdVerifyInfo.class.getName()).isVisible());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ForgotPwdSmsCode.class.getName()));
    }

    private ContainerActivity openPaymentPassword() {
        User user = new User();
        user.setId(backend.store().userByMobile(PHONE).id);
        user.setMobile(PHONE);
        // As PosProtocolInfo opens it.
        Bundle args = ContainerActivity.buildArgs(R.string.set_pwd_title, new String[] {PdlSetPassword.class.getName()});
        args.putParcelable("user", user);
        return Robolectric.buildActivity(ContainerActivity.class, ContainerActivity.getNewIntent(args)).setup().get();
    }

    @Test
    public void paymentPasswordIsSetWithTheSmsCode() throws Exception {
        // The store user starts with a null password, which the last assertion expects to become
        // the typed one.
        backend.store().addUser(PHONE, null);
        ContainerActivity activity = openPaymentPassword();

        View set = step(activity, PdlSetPassword.class);
        set.findViewById(R.id.get_code).performClick();
        waitFor(() -> backend.store().smsCode(PHONE) != null);
        type(set, R.id.password, "135790");
        type(set, R.id.re_entry_pwd, "135790");
        type(set, R.id.sms_code, backend.store().smsCode(PHONE));
        set.findViewById(R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("135790", backend.store().userByMobile(PHONE).password);
    }

    @Test
    public void differentPasswordsGetTheMessage() throws Exception {
        backend.store().addUser(PHONE, null);
        ContainerActivity activity = openPaymentPassword();

        View set = step(activity, PdlSetPassword.class);
        type(set, R.id.password, "135790");
        type(set, R.id.re_entry_pwd, "135791");
        type(set, R.id.sms_code, "123456");
        // Focus moves into re_entry_pwd and then out of it to sms_code; the assertions expect the
        // mismatch error once focus has left the field.
        set.findViewById(R.id.re_entry_pwd).requestFocus();
        set.findViewById(R.id.sms_code).requestFocus();
        assertEquals(activity.getString(R.string.error_invalid_re_pwd),
                ((EditText) set.findViewById(R.id.re_entry_pwd)).getError().toString());
        // With the error shown, btn_ok stays disabled and the store password stays null, so
        // nothing was sent.
        assertFalse(set.findViewById(R.id.btn_ok).isEnabled());
        assertNull(backend.store().userByMobile(PHONE).password);
    }
}
