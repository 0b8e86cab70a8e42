/*
 * Signs an "agreement_pre" agreement as a chain of server calls. The entered password triggers
 * putMoneyTransfer, whose success requests an SMS code for the user's mobile and opens
 * InputSmsCodeDialog. That dialog reports back through onSmsCodeInput, which validates the code
 * and, on success, sets RESULT_OK and moves to the next step.
 */
package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.os.Bundle;

import im.fenqi.android.R;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.fragment.dialog.InputSmsCodeDialog;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;

public class IOUAgreement extends ProtocolInfo implements InputSmsCodeDialog.SmsCodeInputListener {


    @Override
    public int getTitleId() {
        return R.string.apply_protocol;
    }

    @Override
    protected String getAgreementType() {
        return "agreement_pre";
    }

    @Override
    public void onPasswordInput(String password) {
        // The progress indicator stays up across both chained requests. The outer callback hides
        // it only on failure, and the inner callback's onFinish hides it otherwise.
        setProgressVisible(true);
        LocationTracker.UpdateGPS("moneytransfer");
        Application appl = (Application) getSaveDataBundle().getParcelable("application");
        FenqiApi.getInstance().putMoneyTransfer(appl.getId(), password, new BaseCallback<String>(this) {
            @Override
            public void onSuccess(String s) {
                showMessage(s);
                User user = (User) getSaveDataBundle().getParcelable("user");
                if (user == null) {
                    user = DataManager.getInstance().getUser();
                }
                // The mobile number is handed to the dialog under "data".
                final String apiKey = user.getMobile();
                FenqiApi.getInstance().requestValidationCode(user.getMobile(), new BaseCallback<String>(IOUAgreement.this) {
                    @Override
                    public void onSuccess(String s) {
                        showMessage(s);
                        Bundle args = new Bundle();
                        args.putString("data", apiKey);
                        InputSmsCodeDialog dialog = InputSmsCodeDialog.newInstance(args, IOUAgreement.this);
                        dialog.show(getFragmentManager(), "inputCodeDialog");

                    }

                    @Override
                    public void onFailed(int code, String message, String cause) {
                        showMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        setProgressVisible(false);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message, String cause) {
                setProgressVisible(false);
                showMessage(message);
                // For the cause "NDUR0102" the stored account is cleared and the step is closed;
                // other failures only show the message.
                if ("NDUR0102".equals(cause)) {
                    DataManager.getInstance().clearAccount();
                    finish();
                }
            }
        });
    }

    @Override
    public void onSmsCodeInput(String code) {
        setProgressVisible(true);
        LocationTracker.UpdateGPS("checkIdentity");
        // The SMS code is checked against the saved application's id and the user's mobile, with
        // the same DataManager fallback for the user that onPasswordInput uses.
        Application publishedApp = (Application) getSaveDataBundle().getParcelable("application");
        User user = (User) getSaveDataBundle().getParcelable("user");
        if (user == null) {
            user = DataManager.getInstance().getUser();
        }
        FenqiApi.getInstance().validationCode(publishedApp.getId(), user.getMobile(), code, new BaseCallback<String>(this) {
            // Progress updates are ignored; the indicator is driven only by onFinish.
            @Override
            public void onProgress(int total, int current) {
            }

            @Override
            public void onFailed(int code, String message, String cause) {
                showMessage(message);
            }

            @Override
            public void onSuccess(String s) {
                showMessage(s);
                getStepActivity().setResult(Activity.RESULT_OK);
                next();
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }
        });
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();

        // The arrow view is hidden every time this step becomes visible.
        stepsActivity.hiddenArrowView();
        LocationTracker.UpdateGPS("signRentContract");

    }
}
