/*
 * Drives a sign-up form that collects a phone number, a six-character password with a re-entry,
 * and a six-character SMS code, then creates the account. The get-code button starts a 60-second
 * CountDownTimer and asks the server to send a code. When counting stops, the timer's end time is
 * saved in DataManager, so a recreated fragment can resume the remaining countdown in
 * onActivityCreated. afterTextChanged and onFocusChange apply the same field rules to enable the
 * submit button and show inline errors. submitForm repeats those rules as toasts before signUp2
 * calls the server, and the nested handler can fill the code from an incoming SMS or from a server
 * lookup.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import im.fenqi.android.R;
import im.fenqi.android.activity.SignUpActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

import org.json.JSONObject;

/**
 * Acts as its own TextWatcher and focus listener for all four edit fields, so each callback
 * rereads every field rather than only the one that changed.
 */
public class SignUpFragment extends ProgressFragment
        implements TextWatcher, View.OnFocusChangeListener {
    private SignUpActivity signUpActivity;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText rePasswordEdit;
    private EditText smsCodeEdit;
    private Button getCodeButton;
    private Button signUpButton;

    /**
     * Labels come from R.array.get_sms_code. Index 0 is shown by updateGetCodeState, index 1 is a
     * format string taking the remaining seconds, and index 2 is shown after a countdown ends, so
     * at least three entries are needed.
     */
    private String[] smsCodeLabels;
    /**
     * Set in signUp2 and cleared in the sign-up callback's onFinish; submitForm ignores clicks
     * while it is true.
     */
    private boolean signingUp = false;

    private SignUpHandler handler;

    /**
     * True while a countdown runs; it blocks new code requests and stops afterTextChanged from
     * re-enabling the get-code button.
     */
    private boolean codeCounting = false;
    /**
     * Wall-clock millis at which the current countdown ends; loaded from DataManager in
     * onCreateView and saved back by stopCountDown.
     */
    private long countDownStopTime;
    private CountDownTimer countDownTimer;

    /**
     * Dispatches on msg.what and holds the fragment directly, so both cases can read its fields
     * and call its private methods.
     */
    private static class SignUpHandler extends Handler {
        private SignUpFragment fragment;

        public SignUpHandler(SignUpFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // received SMS text, extract the code from it
                case 100:
                    // isCodeSMS yields null for a message that is not a code message, and then
                    // nothing changes; otherwise the countdown ends so the button is usable again.
                    String code = PhoneUtils.isCodeSMS((String) msg.obj);
                    if (code != null) {
                        fragment.stopCountDown();
                        fragment.fillSmsCode(code);
                    }
                    break;
                // fetch the code from the server
                case 101:
                    String phone = fragment.phoneEdit.getText().toString();
                    // The callback reports itself canceled once the fragment is no longer added,
                    // and its onFinish ends the countdown whether the lookup succeeded or failed.
                    FenqiApi.getInstance().getValidationCode(phone,
                            new ResponseCallback<String>() {

                                @Override
                                public boolean isCanceled() {
                                    return !fragment.isAdded();
                                }

                                @Override
                                public void onFinish() {
                                    fragment.stopCountDown();
                                }

                                @Override
                                public void onProgress(int bytes, int total) {
                                }

                                @Override
                                public void onSuccess(String code) {
                                    fragment.smsCodeEdit.setText(code);
                                }

                                @Override
                                public void onFailed(int status, String msg,
                                        String errorCode, JSONObject error) {
                                    fragment.showToast(msg);
                                }
                            });
                    break;
            }
        }
    }

    /**
     * cancel() does not invoke onFinish, so onFinish is called by hand to restore the retry label,
     * re-enable the button and clear codeCounting.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        // Saved even when no timer exists, under a key built from the runtime class's simple name;
        // onCreateView reads the same key back.
        DataManager.getInstance().setLongValue(
                getClass().getSimpleName() + ".countDownStopTime", countDownStopTime);
    }

    private void onCodeRequested() {
    }

    private void clearPendingState() {
    }

    /**
     * Replaces any running timer and ticks every 1000 ms; a fresh request passes 60000, while a
     * resumed countdown passes the remaining millis.
     */
    private void startCountDown(long countDuration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        codeCounting = true;
        getCodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(countDuration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so a millisUntilFinished of 58999 shows 58.
                getCodeButton.setText(String.format(
                        smsCodeLabels[1],
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(smsCodeLabels[2]);
                getCodeButton.setEnabled(true);
                codeCounting = false;
            }
        };
        // Recorded after the timer is built; for example, a current time of 1,000,000 plus 60,000
        // gives 1,060,000, which onActivityCreated later measures the remaining time against.
        countDownStopTime = System.currentTimeMillis() + countDuration;
        countDownTimer.start();
    }

    /**
     * Guards against the field not yet being bound by onCreateView.
     */
    private void fillSmsCode(String code) {
        if (smsCodeEdit != null) {
            smsCodeEdit.setText(code);
        }
        clearPendingState();
    }

    /**
     * Does nothing unless the phone is non-empty, passes isMobileNum and no countdown is running.
     * The countdown starts before the network call, so repeated taps are refused at once.
     */
    private void requestSmsCode() {
        String phoneNumString = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneNumString)
                && PhoneUtils.isMobileNum(phoneNumString)
                && !codeCounting) {

            codeCounting = true;
            startCountDown(60 * 1000);
            onCodeRequested();

            FenqiApi.getInstance().requestValidationCode(phoneNumString,
                    new BaseCallback<String>(this) {

                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(int status, String msg, String errorCode) {
                            // Ending the countdown on failure re-enables the button, so the user
                            // can retry immediately.
                            showToast(msg);
                            stopCountDown();
                            countDownStopTime = 0;
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is toasted and focused. The
     * re-entered password is not checked here because afterTextChanged only enables the button
     * when both passwords match.
     */
    private void submitForm() {
        if (signingUp) {
            return;
        }

        // The countdown ends even when validation then fails, so the get-code button becomes
        // usable again.
        stopCountDown();

        String phoneNumString = phoneEdit.getText().toString();
        String passwordString = passwordEdit.getText().toString();
        String smsCodeString = smsCodeEdit.getText().toString();

        View errorToneView = null; // focus view after error tone
        boolean hasError = false;

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phoneNumString)) {
            showToast(getString(
                    R.string.error_phone_required));
            errorToneView = phoneEdit;
            hasError = true;
        } else if (!PhoneUtils.isMobileNum(phoneNumString)) {
            showToast(getString(
                    R.string.error_invalid_phone));
            errorToneView = phoneEdit;
            hasError = true;
        } else if (TextUtils.isEmpty(passwordString)) {
            showToast(getString(
                    R.string.error_password_required));
            errorToneView = passwordEdit;
            hasError = true;
        } else if (passwordString.length() != 6) {
            showToast(getString(
                    R.string.error_invalid_password));
            errorToneView = passwordEdit;
            hasError = true;
        } else if (TextUtils.isEmpty(smsCodeString)) {
            showToast(getString(
                    R.string.error_code_required));
            errorToneView = smsCodeEdit;
            hasError = true;
        } else if (smsCodeString.length() != 6) {
            showToast(getString(
                    R.string.error_invalid_code));
            errorToneView = smsCodeEdit;
            hasError = true;
        }

        // errorToneView is non-null whenever hasError is set, since each failing branch assigns
        // both.
        if (hasError) {
            errorToneView.requestFocus();
        } else {
            signUp2(phoneNumString, passwordString, smsCodeString);
        }
    }

    /**
     * oldUser is read before the request so the stored user can be compared with the account the
     * server returns.
     */
    private void signUp2(final String phoneNum, String password, String smsCode) {
        signingUp = true;
        showProgress(true);

        final User oldUser = DataManager.getInstance().getUser();

        FenqiApi.getInstance().signUp(phoneNum, password, smsCode,
                new ResponseCallback<User>() {

                    @Override
                    public boolean isCanceled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, letting submitForm accept a new
                        // attempt.
                        showProgress(false);
                        signingUp = false;
                    }

                    @Override
                    public void onProgress(int bytes, int total) {
                    }

                    @Override
                    public void onSuccess(User user) {
                        if (!isAdded()) {
                            return;
                        }
                        // a different user than the one stored locally has signed up
                        int resultCode = -1;
                        // -1 matches Activity.RESULT_OK. The result becomes 101 only when a stored
                        // user exists with a different id; it stays -1 when no user was stored.
                        if (oldUser != null
                                && !oldUser.getId().equals(user.getId())) {
                            resultCode = 101;
                        }
                        LocationTracker.UpdateGPS("register");
                        getActivity().setResult(resultCode);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailed(int status, String msg,
                            String errorCode, JSONObject error) {
                        showToast(msg);
                    }
                });
    }

    /**
     * Uses label index 0 unless the button is enabled with defaultLabel false, which picks index
     * 2: (true,true) gives 0, (false,false) gives 0, and (true,false) gives 2.
     */
    private void updateGetCodeState(boolean enabled, boolean defaultLabel) {
        getCodeButton.setEnabled(enabled);
        int labelIndex = 0;
        if (enabled && !defaultLabel) {
            labelIndex = 2;
        }
        getCodeButton.setText(smsCodeLabels[labelIndex]);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String phoneString = phoneEdit.getText().toString();
        String pwdString = passwordEdit.getText().toString();
        String rePwdString = rePasswordEdit.getText().toString();
        String smsCodeString = smsCodeEdit.getText().toString();
        // The submit button is enabled only when all four fields are valid together and both
        // passwords are equal; any inline errors are then cleared.
        if (PhoneUtils.isMobileNum(phoneString)
                && !TextUtils.isEmpty(pwdString)
                && pwdString.length() == 6
                && pwdString.equals(rePwdString)
                && !TextUtils.isEmpty(smsCodeString)
                && smsCodeString.length() == 6) {
            phoneEdit.setError(null);
            passwordEdit.setError(null);
            rePasswordEdit.setError(null);
            smsCodeEdit.setError(null);
            if (signUpButton != null) {
                signUpButton.setEnabled(true);
            }
        } else {
            if (signUpButton != null) {
                signUpButton.setEnabled(false);
            }
            // Comparing identity with each field's Editable tells which field changed. Mismatch
            // errors on the password pair clear once the passwords match again, even while other
            // fields are still invalid.
            if ((s == passwordEdit.getText()
                    || s == rePasswordEdit.getText())
                    && pwdString.equals(rePwdString)) {
                passwordEdit.setError(null);
                rePasswordEdit.setError(null);
            }
        }
        // While counting, the timer owns the button state, so typing cannot re-enable it early.
        if (getCodeButton != null && !codeCounting) {
            getCodeButton.setEnabled(PhoneUtils.isMobileNum(phoneString));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Use default (faked) label for button before focus on edit text.
        updateGetCodeState(true, true);

        // With a prefilled number, the countdown resumes only if the stored end time lies less
        // than 60 s ahead. For example, 20000 ms remaining restarts a 20-second timer, while a
        // past or zero stop time gives a negative value and nothing starts.
        String phoneNumString = PhoneUtils.getPhoneNumber(getActivity());
        if (!TextUtils.isEmpty(phoneNumString)) {
            phoneEdit.setText(phoneNumString);
            phoneEdit.setSelection(phoneNumString.length());
            passwordEdit.requestFocus();

            long remains = countDownStopTime - System.currentTimeMillis();
            if (remains > 0 && remains < 60 * 1000) {
                startCountDown(remains);
            }
        } else {
            phoneEdit.requestFocus();
            // With no number prefilled, the get-code button starts disabled while still showing
            // label 0.
            updateGetCodeState(false, true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.signUpActivity = (SignUpActivity) activity;
        handler = new SignUpHandler(this);
        // Labels are loaded here, before onActivityCreated and any timer callback index into them.
        smsCodeLabels = getResources().getStringArray(R.array.get_sms_code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup,
                container, false);
        view.findViewById(R.id.protocol).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                signUpActivity.show_protocol(v);
            }
        });
        phoneEdit = (EditText) view.findViewById(R.id.phone_number);
        phoneEdit.addTextChangedListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        phoneEdit.setTag(R.id.control_id, "phone");

        passwordEdit = (EditText) view.findViewById(R.id.password);
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        passwordEdit.setTag(R.id.control_id, "password");

        rePasswordEdit = (EditText) view.findViewById(R.id.re_entry_pwd);
        rePasswordEdit.addTextChangedListener(this);
        rePasswordEdit.setOnFocusChangeListener(this);
        rePasswordEdit.setTag(R.id.control_id, "password2");
        smsCodeEdit = (EditText) view.findViewById(R.id.sms_code);
        smsCodeEdit.addTextChangedListener(this);
        smsCodeEdit.setOnFocusChangeListener(this);
        getCodeButton = (Button) view.findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                requestSmsCode();
            }
        });
        signUpButton = (Button) view.findViewById(R.id.btn_signup);
        signUpButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                submitForm();
            }
        });
        // Stays disabled until afterTextChanged finds every field valid.
        signUpButton.setEnabled(false);

        // Read here so that onActivityCreated, which runs later, can resume a countdown left by an
        // earlier instance.
        countDownStopTime = DataManager.getInstance().getLongValue(
                getClass().getSimpleName() + ".countDownStopTime", 0);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists the stop time through stopCountDown, so a new instance can pick up the
        // remaining countdown.
        stopCountDown();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Inline errors are set only when a field loses focus and the form is still incomplete.
        // Empty fields are not flagged, except the re-entry field when it is the one being left
        // empty.
        if (!hasFocus) {
            if (!signUpButton.isEnabled()) {
                String phoneString = phoneEdit.getText().toString();
                String pwdString = passwordEdit.getText().toString();
                String rePwdString = rePasswordEdit.getText().toString();
                String smsCodeString = smsCodeEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneString)
                        && !PhoneUtils.isMobileNum(phoneString)) {
                    phoneEdit.setError(getString(
                            R.string.error_invalid_phone));
                }
                if (!TextUtils.isEmpty(pwdString)
                        && pwdString.length() != 6) {
                    passwordEdit.setError(getString(
                            R.string.error_invalid_password));
                } else if (TextUtils.isEmpty(rePwdString)
                        && v == rePasswordEdit) {
                    rePasswordEdit.setError(getString(
                            R.string.error_no_password));
                } else if (!TextUtils.isEmpty(rePwdString)
                        && !rePwdString.equals(pwdString)) {
                    rePasswordEdit.setError(getString(
                            R.string.error_invalid_re_pwd));
                }
                if (!TextUtils.isEmpty(smsCodeString)
                        && smsCodeString.length() != 6) {
                    smsCodeEdit.setError(getString(
                            R.string.error_invalid_code));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearPendingState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also written to the instance-state bundle, though onCreateView reads the value from
        // DataManager.
        outState.putLong("countDownStopTime", countDownStopTime);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
