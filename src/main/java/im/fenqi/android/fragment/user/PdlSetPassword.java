/*
 * Lets a user whose mobile number arrives in the launching intent set a six-character password
 * confirmed by an SMS code. One TextWatcher serves all three inputs and enables OK only when every
 * rule holds, while losing focus shows per-field errors. The code button runs a 60-second
 * countdown whose absolute end time is kept in DataManager under the class's simple name, so a
 * fragment created again before it expires resumes the remaining seconds. Submitting stops the
 * countdown, rechecks the fields and sends mobile, password and code to the server; success
 * finishes the activity with RESULT_OK.
 */
package im.fenqi.android.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class PdlSetPassword extends StepFragment implements TextWatcher, View.OnFocusChangeListener{
    private EditText passwordInput, rePasswordInput, smsCodeInput;
    private Button getCodeButton, okButton;
    private CountDownTimer countDownTimer;
    /**
     * Wall-clock time in milliseconds when the current countdown ends; zero or a past value means
     * there is nothing to resume.
     */
    private long countDownStopTime;
    private User user;
    private boolean submitting = false;
    /**
     * True while the SMS code countdown runs; requestSmsCode refuses to send while it is set.
     */
    private boolean counting = false;

    /**
     * Code button labels: index 0 is the initial text, index 1 a format string given the remaining
     * seconds, index 2 the text once the countdown ends.
     */
    private String[] smsButtonTexts;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        smsButtonTexts = getResources().getStringArray(R.array.get_sms_code);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user must come from the bundle extra named data under the key user; without a mobile
        // number the host activity is finished.
        Intent intent = getActivity().getIntent();
        if (intent != null){
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                user = (User) data.getParcelable("user");
            }
        }
        if (user == null || TextUtils.isEmpty(user.getMobile())){
            getActivity().finish();
        }
        boolean hasPwd = true;
        updateCodeButton(true, hasPwd);
        passwordInput.requestFocus();

        // Example: a stop time stored 20,000 ms from now gives countDown 20000, so the countdown
        // resumes at 20 seconds; an expired or zero stop time gives zero or less and nothing
        // restarts.
        long countDown = countDownStopTime - System.currentTimeMillis();
        if (countDown > 0 && countDown < 60000L) {
            startCountDown(countDown);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pdl_set_pwd, container, false);
        passwordInput = (EditText) v.findViewById(R.id.password);
        passwordInput.addTextChangedListener(this);
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.setTag(R.id.control_id, "password");

        rePasswordInput = (EditText)v.findViewById(R.id.re_entry_pwd);
        rePasswordInput.addTextChangedListener(this);
        rePasswordInput.setOnFocusChangeListener(this);
        rePasswordInput.setTag(R.id.control_id, "password2");

        smsCodeInput = (EditText) v.findViewById(R.id.sms_code);
        smsCodeInput.addTextChangedListener(this);
        smsCodeInput.setOnFocusChangeListener(this);

        getCodeButton = (Button) v.findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                requestSmsCode();
            }
        });

        okButton = (Button) v.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                submitForm();
            }
        });
        // Starts disabled; only afterTextChanged turns it on, once all three inputs pass.
        okButton.setEnabled(false);

        // Reads the end time persisted by stopCountDown so onActivityCreated can decide whether to
        // resume it.
        countDownStopTime = DataManager.getInstance().getLongValue(getClass().getSimpleName()+ ".countDownStopTime", 0L);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountDown();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //do nothing

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rechecks every field on any change because one watcher serves all inputs; example:
        // password 123456, re-entry 123456 and code 12345 still fails because the code has only
        // five characters.
        String pwd = passwordInput.getText().toString();
        String rePwd = rePasswordInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        if (TextUtils.isEmpty(pwd) || pwd.length() != 6
                || !pwd.equals(rePwd)
                || TextUtils.isEmpty(smsCode) || smsCode.length() != 6) {//任一项失败
            if (okButton != null) {
                okButton.setEnabled(false);
            }

            // Identity comparison finds whether the edited text belongs to a password field;
            // matching passwords clear errors set by onFocusChange even while other rules still
            // fail.
            if (s == passwordInput.getText() || s == rePasswordInput.getText()) {
                if(pwd.equals(rePwd)){
                    passwordInput.setError(null);
                    rePasswordInput.setError(null);
                }
            }

            return;
        }

        //全部成功
        passwordInput.setError(null);
        rePasswordInput.setError(null);
        smsCodeInput.setError(null);
        if (okButton != null) {
            okButton.setEnabled(true);
        }
    }

    @Override
    public int getTitleId() {
        return R.string.set_pwd_title;
    }

    private void updateCodeButton(boolean enabled, boolean hasPwd){
        getCodeButton.setEnabled(enabled);
        // Index 2 is chosen only when enabled and no password exists; with hasPwd fixed to true
        // the label is always index 0.
        int btnStateIndex = (enabled && !hasPwd) ? 2 : 0;
        getCodeButton.setText(smsButtonTexts[btnStateIndex]);
    }

    private void startCountDown(long countDown){
        // Cancels a running timer so two timers never write to the button.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        counting = true;
        getCodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(countDown, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the seconds: 59,400 ms left shows 59.
                getCodeButton.setText(String.format(smsButtonTexts[1], millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(smsButtonTexts[2]);
                getCodeButton.setEnabled(true);
                counting = false;
            }
        };

        // An absolute end time lets stopCountDown persist the remaining window for a later
        // instance.
        countDownStopTime = System.currentTimeMillis() + countDown;
        countDownTimer.start();
    }

    private void stopCountDown(){
        if (countDownTimer != null){
            countDownTimer.cancel();
            // CountDownTimer.cancel does not call onFinish, so it is invoked directly to re-enable
            // the button and clear counting.
            countDownTimer.onFinish();
        }
        // The end time is persisted even when the timer was stopped early, so an instance created
        // within the window resumes the leftover seconds.
        DataManager.getInstance().setLongValue(getClass().getSimpleName()+ ".countDownStopTime", countDownStopTime);
    }

    private void requestSmsCode(){
        final String phone = user.getMobile();
        // Ignores taps while a countdown runs or when the stored number fails
        // PhoneUtils.isMobileNum.
        if (TextUtils.isEmpty(phone) || !PhoneUtils.isMobileNum(phone) || counting){
            return;
        }
        counting = true;
        // The countdown starts before the request is sent, locking the button at once.
        startCountDown(60000L);

        FenqiApi.getInstance().requestValidationCode(phone, new BaseCallback<String>(this) {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed(int code, String message, String exactMessage) {
                showMessage(message);
                // On failure the countdown is stopped and its end time zeroed so a code can be
                // requested again.
                stopCountDown();
                countDownStopTime = 0;
            }

            @Override
            public void onFinish() {
            }
        });

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks only when a field loses focus and OK is still disabled, so a form that already
        // passes shows no errors.
        if (!hasFocus && !okButton.isEnabled()){
            String pwd = passwordInput.getText().toString();
            String rePwd = rePasswordInput.getText().toString();
            String smsCode = smsCodeInput.getText().toString();
            // The else-if chain shows at most one password error per focus change: length first,
            // then an empty re-entry when leaving that field, then a mismatch.
            if(!TextUtils.isEmpty(pwd) && pwd.length() != 6){
                passwordInput.setError(getString(R.string.error_invalid_password));
            }else if(TextUtils.isEmpty(rePwd) && v == rePasswordInput){
                rePasswordInput.setError(getString(R.string.error_no_password));
            }else if(!TextUtils.isEmpty(rePwd) && !rePwd.equals(pwd)){
                rePasswordInput.setError(getString(R.string.error_invalid_re_pwd));
            }

            if (!TextUtils.isEmpty(smsCode) && smsCode.length() != 6){
                smsCodeInput.setError(getString(R.string.error_invalid_code));
            }
        }
    }

    private void submitForm(){
        if(submitting) return;
        // Stopping the countdown re-enables the code button and stores its end time before the
        // request runs.
        stopCountDown();

        String pwd = passwordInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Rules are checked in order and the first failure shows its message and moves focus to
        // its field; the re-entered password is not read here.
        if (TextUtils.isEmpty(pwd)) {
            showMessage(getString(R.string.error_password_required));
            focusView = passwordInput;
            cancel = true;
        } else if (pwd.length() != 6) {
            showMessage(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        } else if (TextUtils.isEmpty(smsCode)) {
            showMessage(getString(R.string.error_code_required));
            focusView = smsCodeInput;
            cancel = true;
        } else if (smsCode.length() != 6) {
            showMessage(getString(R.string.error_invalid_code));
            focusView = smsCodeInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return;
        }

        submitPassword(pwd, smsCode);
    }

    private void submitPassword(String pwd, String smsCode){
        submitting = true;
        setProgressVisible(true);
        FenqiApi.getInstance().changePassword(user.getMobile(), pwd, smsCode, new BaseCallback<String>(this) {
            @Override
            public void onSuccess(String response) {
                PdlSetPassword.this.getActivity().setResult(Activity.RESULT_OK);
                PdlSetPassword.this.getActivity().finish();
            }

            @Override
            public void onFailed(int code, String message, String exactMessage, JSONObject response) {
                showMessage(message);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onFinish() {
                // Hides progress and clears submitting so the form can be sent again.
                setProgressVisible(false);
                submitting = false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("countDownStopTime", countDownStopTime);
    }
}
