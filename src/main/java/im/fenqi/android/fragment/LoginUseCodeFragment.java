/*
 * Drives a login screen that uses a verification code. The user enters a phone and taps the
 * get-code view, which requests an SMS code and starts a 60-second countdown. The user then
 * submits a 6-character code through attemptLogin and loginWithSmsCode. stopCountDown persists the
 * countdown end time to DataManager, onCreateView reads it back, and onActivityCreated can then
 * resume a countdown after the fragment is recreated. onSaveInstanceState preserves the valid
 * phone and the SMS and voice request timestamps, and attemptLogin turns those timestamps into
 * wait-time events. A help dialog offers a voice code or a call to customer service.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.activity.LoginActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.fragment.dialog.LoginQuestionsDialog;
import im.fenqi.android.fragment.dialog.ShowInfoDialog;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

import org.json.JSONObject;

public class LoginUseCodeFragment extends ProgressFragment implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Loaded in onAttach from R.array.get_code_pwd and needs at least three entries. Entries 0 and
     * 2 are plain labels, and entry 1 is a format string that receives the remaining seconds.
     */
    private String[] codeTexts;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button loginButton;
    private TextView getCodeView;

    private LoginActivity activity;
    /**
     * Set by loginWithSmsCode and cleared in its callback's onFinish; attemptLogin ignores submits
     * while it is true, including those from the keyboard action.
     */
    private boolean loggingIn = false;
    /**
     * True while a countdown runs; requestSmsCode refuses a new request, and afterTextChanged
     * leaves the get-code view alone while it is set.
     */
    private boolean counting = false;
    private CountDownTimer countDownTimer;
    private boolean smsCodeSent = false;  //短信验证码是否已发送
    /**
     * Holds wall-clock milliseconds. startCountDown sets it to now plus the time left, and a
     * failed SMS request resets it to 0 so nothing resumes.
     */
    private long countDownStopTime; //保存倒计时结束时间, 用户因为各种原因将app切到后台再取到前台后恢复倒计时.
    private long smsRequestTs; //请求短信验证码时候,用来计算等待短信验证码的时长
    private long voiceRequestTs; //点击"听电话验证码"时用来计算等待时长
    private boolean voiceCodeRequesting;//语音验证码接口请求中


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the timestamps and the sent flag come from the bundle; the phone is read from
        // DataManager, where onSaveInstanceState stored it.
        if (savedInstanceState != null) {
            smsRequestTs = savedInstanceState.getLong("mRequestSmsCodeStartTs", 0);
            voiceRequestTs = savedInstanceState.getLong("mRequestVoiceCodeStartTs", 0);
            smsCodeSent = savedInstanceState.getBoolean("requestSmsCodeSuccess", false);
        }
        String phone = DataManager.getInstance().getStringValue("LoginUseCodeFragment.mPhone");
        if (TextUtils.isEmpty(phone)) {
            phone = PhoneUtils.getPhoneNumber(getActivity());
        }
        // Shows label 0 with the view enabled; the empty-phone branch below redraws label 0 but
        // disables the view.
        setGetCodeState(true, true);
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
            codeEdit.requestFocus();
            // countDownStopTime was loaded in onCreateView, which runs first. A countdown resumes
            // only when the end time is ahead by less than a full minute. For example, an end time
            // 20 000 ms ahead restarts the timer at 20 s, while a saved 0 gives a negative value
            // and is ignored.
            long timeLeft = countDownStopTime - System.currentTimeMillis();
            if (timeLeft > 0 && timeLeft < 60000) {
                startCountDown(timeLeft);
            }
        } else {
            phoneEdit.requestFocus();
            setGetCodeState(false, true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LoginActivity) activity;
        // Labels are loaded once the fragment is attached, before onCreateView and
        // onActivityCreated use them.
        codeTexts = getResources().getStringArray(R.array.get_code_pwd);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_code, container, false);
        view.findViewById(R.id.signup).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                activity.sign_up(v);
            }
        });
        view.findViewById(R.id.login_problem).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                showLoginProblemDialog();
            }
        });
        phoneEdit = (EditText) view.findViewById(R.id.phone_number);
        phoneEdit.addTextChangedListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        phoneEdit.setTag(R.id.control_id, "phone");

        codeEdit = (EditText) view.findViewById(R.id.password);
        codeEdit.addTextChangedListener(this);
        codeEdit.setOnFocusChangeListener(this);
        codeEdit.setTag(R.id.control_id, "sms_code");
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        getCodeView = (TextView) view.findViewById(R.id.get_code);
        getCodeView.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                UbtTracker.onEvent(getContext(),"click_send");
                // The wait timestamp is recorded even when requestSmsCode then does nothing
                // because the phone is invalid or a countdown is running.
                smsRequestTs = System.currentTimeMillis();
                requestSmsCode();
            }
        });
        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                UbtTracker.onEvent(getContext(),"click_auth");
                attemptLogin();
            }
        });

        loginButton.setEnabled(false);
        //从sp中读取上一次倒计时结束的秒点记录,在onactivitycreated中判断剩余时间.
        countDownStopTime = DataManager.getInstance().getLongValue("LoginUseCodeFragment.countDownStopTime", 0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides cancelling the timer, stopCountDown persists countDownStopTime, which lets a
        // later instance resume the countdown.
        stopCountDown();
    }

    private void showLoginProblemDialog() {
        final String phone = phoneEdit.getText().toString();
        // Passes true only for a valid phone after an SMS code was sent in this session. Choice 0
        // opens the voice-code confirmation, 1 opens the support number, and any other index does
        // nothing.
        LoginQuestionsDialog dialog = LoginQuestionsDialog.getInstance(PhoneUtils.isMobileNum(phone) && smsCodeSent,
                new LoginQuestionsDialog.QuestionChooseListener() {
                    @Override
                    public void OnQuestionChoose(int index) {
                        switch (index) {
                            case 0:
                                showVoiceCodeDialog(phone);
                                break;
                            case 1:
                                callCustomerService();
                                break;
                        }
                    }
                });
        dialog.show(getFragmentManager(), "LoginQuestionsDialog");
    }

    private void callCustomerService() {
        // Opens R.string.help_call as a URI with ACTION_VIEW, leaving the handling to whatever app
        // accepts it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_call)));
        getActivity().startActivity(intent);
    }

    /**
     * Replaces any running timer, disables the get-code view and ticks every second. Each tick
     * shows whole seconds by integer division, so 59 999 ms shows 59. onFinish restores label 2
     * and re-enables the view, and stopCountDown also calls it directly.
     */
    private void startCountDown(long timeLeft) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        counting = true;
        getCodeView.setEnabled(false);
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText(String.format(codeTexts[1], millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCodeView.setText(codeTexts[2]);
                getCodeView.setEnabled(true);
                counting = false;
            }
        };
        countDownStopTime = System.currentTimeMillis() + timeLeft; // 保存结束时间点.
        countDownTimer.start();
    }

    /**
     * Mirrors the password flow. On success it clears the stored phone and picks RESULT_OK or 101,
     * depending on whether a different user id was saved before. It then either saves a secret
     * visitor at once or fetches the full user by id before finishing.
     */
    private void loginWithSmsCode(final String phone, String smsCode) {
        loggingIn = true;
        showProgress(true);
        // Remember the current user so a switch of account can be detected.
        final User currentUser = DataManager.getInstance().getUser();
        FenqiApi.getInstance().loginBySmsCode(phone, smsCode, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (!isAdded()) return;
                UbtTracker.getInstance().setUser(user);
                UbtTracker.getInstance().info("LoginFragment", "login success");
                UbtTracker.onEvent(getContext(),"auth_succ");
                //登录成功后清除保存的手机号.
                DataManager.getInstance().remove("LoginUseCodeFragment.mPhone");
                int code = Activity.RESULT_OK;
                if (currentUser != null && !currentUser.getId().equals(user.getId())) {
                    code = 101;
                }

                if (user.isSecretVisitor()) {
                    user.setMobile(phone);
                    DataManager.getInstance().saveUser(user);
                    showProgress(false);
                    LocationTracker.UpdateGPS("login");
                    getActivity().setResult(code);
                    getActivity().finish();
                } else {
                    // code is reassigned above, so it is copied into a final local for the inner
                    // callback; that callback's own onFailed parameter named code shadows the
                    // outer one.
                    final int result = code;
                    FenqiApi.getInstance().getUser(user.getId(), new ResponseCallback<User>() {

                        @Override
                        public void onFailed(int code, String error, String responseBody, JSONObject
                                data) {
                            // The profile fetch failed after a successful login, so the stored
                            // account is cleared and the screen stays open; progress is hidden in
                            // onFinish.
                            DataManager.getInstance().clearAccount();
                            showToast(error);
                            UbtTracker.getInstance().error("LoginFragment", "getUserInfo failed: code:" + code + " error:" + error);
                        }

                        @Override
                        public void onSuccess(User user) {
                            if (!isAdded()) return;
                            user.setMobile(phone);
                            DataManager.getInstance().saveUser(user);
                            UbtTracker.getInstance().info("LoginFragment", "getUserInfo success");
                            getActivity().setResult(result);
                            getActivity().finish();

                        }

                        @Override
                        public void onProgress(int current, int max) {

                        }

                        @Override
                        public void onFinish() {
                            showProgress(false);
                        }

                        @Override
                        public boolean isCanceled() {
                            return !isAdded();
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String error, String responseBody, JSONObject data) {
                UbtTracker.getInstance().error("LoginFragment", "login failed: phone:" + phone + " code:" + code + " error:" + error);
                // Records the failure event with the server's error text before rolling back the
                // stored account.
                UbtTracker.onEvent(getContext(),"auth_fail",error);
                DataManager.getInstance().clearAccount();
                showProgress(false);
                showToast(error);
            }

            @Override
            public void onFinish() {
                // Clears the in-flight flag so attemptLogin accepts another submit.
                loggingIn = Boolean.FALSE;
            }

            @Override
            public void onProgress(int current, int max) {

            }

            @Override
            public boolean isCanceled() {
                return !isAdded();
            }
        });
    }

    /**
     * The view is enabled per validPhone, and label 2 is chosen only for a valid phone with
     * notEmpty false, otherwise label 0. For example, (true, true) gives label 0 enabled and
     * (false, true) gives label 0 disabled.
     */
    private void setGetCodeState(boolean validPhone, boolean notEmpty) {
        getCodeView.setEnabled(validPhone);
        int index = 0;
        if (validPhone && !notEmpty) {
            index = 2;
        }
        getCodeView.setText(codeTexts[index]);
    }

    /**
     * The dialog shows R.string.voice_code_info, formatted with the phone, as HTML. Only OK
     * records the voice timestamp and requests the call, and cancel does nothing.
     */
    private void showVoiceCodeDialog(final String phone) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_title", false);
        bundle.putBoolean("info_html", true);
        bundle.putBoolean("text_center", false);
        bundle.putString("info", getString(R.string.voice_code_info, phone));
        ShowInfoDialog dialog = ShowInfoDialog.newInstance(new ShowInfoDialog.InfoDialogListener() {
            @Override
            public void onClickOk() {
                voiceRequestTs = System.currentTimeMillis();
                requestVoiceCode();
            }

            @Override
            public void onClickCancel() {

            }
        }, bundle);
        dialog.show(getFragmentManager(), "ShowInfoDialog");
    }

    /**
     * Acts only for a valid phone when no countdown runs. The 60 s countdown starts before the
     * response arrives, so repeated taps are blocked at once. Success sets smsCodeSent. Failure
     * stops the timer, which resets counting through onFinish, and zeroes countDownStopTime; the
     * next stopCountDown, such as in onDestroy, then persists 0.
     */
    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString();
        if (PhoneUtils.isMobileNum(phone) && !counting) {
            counting = true;
            startCountDown(60 * 1000);
            FenqiApi.getInstance().requestAuthValidationCode(phone, new BaseCallback<String>(
                    LoginUseCodeFragment.this) {

                @Override
                public void onSuccess(String data) {
                    smsCodeSent = true;
                }

                @Override
                public void onFailed(int code, String error, String responseBody) {
                    LogUtils.e("LoginFragment", "requestGetSmsCode onFailed " + error);
                    stopCountDown();
                    countDownStopTime = 0;
                    showToast(error);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * voiceCodeRequesting allows one voice request at a time and is cleared in onFinish. Unlike
     * the SMS path, no countdown starts and success changes no state.
     */
    private void requestVoiceCode() {
        String phone = phoneEdit.getText().toString();
        if (PhoneUtils.isMobileNum(phone) && !voiceCodeRequesting) {
            voiceCodeRequesting = true;
            FenqiApi.getInstance().requestAuthValidationVoiceCode(phone, new BaseCallback<String>(
                    LoginUseCodeFragment.this) {
                @Override
                public void onSuccess(String data) {

                }

                @Override
                public void onFailed(int code, String error, String responseBody) {
                    LogUtils.e("LoginFragment", "requestGetSmsCode onFailed " + error);
                    showToast(error);
                }

                @Override
                public void onFinish() {
                    voiceCodeRequesting = false;
                }
            });
        }
    }

    /**
     * CountDownTimer.cancel does not fire onFinish, so it is called here by hand to restore the
     * label, the enabled state and the counting flag. The end time is persisted even when no timer
     * exists.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        DataManager.getInstance().setLongValue("LoginUseCodeFragment.countDownStopTime", countDownStopTime);
    }

    /**
     * Uses the same first-failure-wins validation as the password screen, with a 6-character code.
     * Before logging in, each pending SMS or voice timestamp becomes a wait time in whole seconds
     * and is reset to 0, so each request is reported once. For example, a request 45 300 ms
     * earlier reports "45".
     */
    private void attemptLogin() {
        if (loggingIn) return;
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number and code.
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.error_phone_required));
            focusView = phoneEdit;
            cancel = true;
        } else if (!PhoneUtils.isMobileNum(phone)) {
            showToast(getString(R.string.error_invalid_phone));
            focusView = phoneEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.error_password_required));
            focusView = codeEdit;
            cancel = true;
        } else if (code.length() != 6) {
            showToast(getString(R.string.error_invalid_pwd_code));
            focusView = codeEdit;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            long currTs = System.currentTimeMillis();
            if (smsRequestTs > 0) {
                long startedSms = currTs - smsRequestTs;
                UbtTracker.onEvent(getContext(), "WAIT_SMS_CODE",String.valueOf(startedSms/1000));
                smsRequestTs = 0;
            }
            if (voiceRequestTs > 0) {
                long startedCall = currTs - voiceRequestTs;
                UbtTracker.onEvent(getContext(), "WAIT_CALL_CODE",String.valueOf(startedCall/1000));
                voiceRequestTs = 0;
            }

            loginWithSmsCode(phone, code);
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int
            after) {
        // Do nothing for this method
    }


    @Override
    public void afterTextChanged(Editable s) {
        // The login button follows both fields. The get-code view follows phone validity only
        // while no countdown runs, so typing never cuts a countdown short.
        String phone = phoneEdit.getText().toString();
        String smsCode = codeEdit.getText().toString();
        if (PhoneUtils.isMobileNum(phone) && !TextUtils.isEmpty(smsCode) &&
                smsCode.length() == 6) {
            if (loginButton != null) {
                loginButton.setEnabled(true);
            }
        } else {
            if (loginButton != null) {
                loginButton.setEnabled(false);
            }
        }
        if (getCodeView != null && !counting)
            getCodeView.setEnabled(PhoneUtils.isMobileNum(phone));
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Unlike the password screen, a blank phone gets no error on blur, only non-empty text
        // that fails isMobileNum. The code field is matched by R.id.password, the id it was found
        // by in onCreateView.
        if (!b && !loginButton.isEnabled()) {
            switch (view.getId()) {
                case R.id.phone_number: {
                    String phone = phoneEdit.getText().toString();
                    if (!TextUtils.isEmpty(phone) && !PhoneUtils.isMobileNum(phone)) {
                        phoneEdit.setError(getString(R.string.error_invalid_phone));
                    }
                    break;
                }
                case R.id.password: {
                    String sms_code = codeEdit.getText().toString();
                    if (!TextUtils.isEmpty(sms_code) && sms_code.length() != 6) {
                        codeEdit.setError(getString(R.string.error_invalid_pwd_code));
                    }
                    break;
                }
            }
        }
    }

    /**
     * 需要保存的数据
     * 1. 当前手机号, 随后被放入sp
     * 2. smsrequest,voicerequest时间
     * 3. smsCodeState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The phone goes to DataManager rather than the bundle, and only when valid;
        // loginWithSmsCode removes it after a successful login.
        super.onSaveInstanceState(outState);
        String phone = phoneEdit.getText().toString();
        if (PhoneUtils.isMobileNum(phone)) {
            DataManager.getInstance().setValue("LoginUseCodeFragment.mPhone", phone);
        }
        outState.putLong("mRequestSmsCodeStartTs", smsRequestTs);
        outState.putLong("mRequestVoiceCodeStartTs", voiceRequestTs);
        outState.putBoolean("requestSmsCodeSuccess", smsCodeSent);
    }
}
