/*
 * Signs an agreement once the user enters a password. Tapping confirmButton opens an InputDialog,
 * whose onPasswordInput callback sends the saved application, the user and the password through
 * FenqiApi.putAgreement. On success, the message is shown, the step activity's result is set to
 * RESULT_OK (-1) and the flow moves on; on failure, only the message is shown. Subclasses change
 * the title, the agreement type and the dialog by overriding getTitleId, getAgreementType and
 * showPasswordDialog.
 */
package im.fenqi.android.fragment.apply;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.dialog.InputDialog;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;

public class ProtocolInfo extends AgreementInfo implements InputDialog.PasswordInputListener {

    protected void showPasswordDialog(boolean show) {
        if (show) {
            removeOldDialogByTag("dialog");
            InputDialog dialog = InputDialog.newInstance(this);
            dialog.show(getFragmentManager(), "dialog");
        } else {
            removeOldDialogByTag("dialog");
        }
    }

    @Override
    public int getTitleId() {
        return R.string.apply_protocol;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        onGlobalClick(v);
        // Only confirmButton opens the dialog; every other click goes only to onGlobalClick.
        if (v == confirmButton) {
            showPasswordDialog(true);
        }
    }

    @Override
    public void onPasswordInput(String password) {
        setProgressVisible(true);
        User savedUser = getSaveDataBundle().getParcelable("user");
        Application application = getSaveDataBundle().getParcelable("application");
        // Falls back to the session user when no user was saved. The application is passed as
        // read, even when it is null.
        if (savedUser == null) {
            savedUser = DataManager.getInstance().getUser();
        }
        FenqiApi.getInstance().putAgreement(application, savedUser, password, new BaseCallback<String>(
                ProtocolInfo.this) {
            @Override
            public void onSuccess(String s) {
                showMessage(s);
                getStepActivity().setResult(-1);
                next();
            }

            @Override
            public void onFailed(int code, String msg, String extra) {
                showMessage(msg);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }
        });
    }

    @Override
    protected String getAgreementType() {
        return "agreement_pre";
    }
}
