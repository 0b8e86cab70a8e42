/*
 * Drives a password login screen: onCreateView wires a phone field, a password field and a login
 * button, and afterTextChanged keeps the button enabled only while the phone passes
 * PhoneUtils.isMobileNum and the password is exactly 6 characters. When focus leaves an incomplete
 * form, onFocusChange puts an inline error on the field. attemptLogin checks the same rules and
 * reports failures with toasts, then performLogin calls the login API. For a non-visitor user, a
 * second getUser request runs before the activity finishes with a result code. The loggingIn flag
 * is set in performLogin and cleared in the login callback's onFinish, and it blocks a second
 * submission while a request is in flight.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

import org.json.JSONObject;

/**
 * Acts as the TextWatcher and focus listener for both fields, so each callback reads both
 * EditTexts instead of relying on the Editable or View it is handed.
 */
public class LoginFragment extends ProgressFragment implements TextWatcher, View.OnFocusChangeListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;

    /**
     * Cast in onAttach, and the sign-up and forgot-password clicks delegate to it, so the host
     * must be a LoginActivity or onAttach throws ClassCastException.
     */
    private LoginActivity activity;
    /**
     * True from performLogin until the login callback's onFinish; attemptLogin returns early while
     * it is set, which also covers the keyboard action path.
     */
    private boolean loggingIn = false;

    Handler handler = new LoginHandler();

    static class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the EditTexts are already bound. A known device number
        // prefills the phone with the cursor after its last digit and sends focus to the password;
        // otherwise focus starts on the phone.
        String phone = PhoneUtils.getPhoneNumber(getActivity());
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
            passwordEdit.requestFocus();
        }else{
            phoneEdit.requestFocus();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LoginActivity) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        view.findViewById(R.id.signup).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                // Sign-up and forgot-password navigation are left to the host activity.
                activity.sign_up(v);
            }
        });
        view.findViewById(R.id.forgot_pwd).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                activity.forgot_pwd(v);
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
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the custom login action id and IME_NULL, which the Enter key delivers,
                // submit; returning true consumes the event so the editor does not handle it
                // further.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                attemptLogin();
            }
        });

        // Starts disabled; afterTextChanged enables it once both fields pass validation.
        loginButton.setEnabled(false);

        return view;
    }


    /**
     * Checks run in order: phone empty, phone format, password empty, password length. Only the
     * first failure is reported with a toast and focus. For example, an empty phone with password
     * "123" reports only the phone error. A form that passes goes straight to performLogin.
     */
    public void attemptLogin() {

        if (loggingIn) {
            return;
        }

        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number and password.
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.error_phone_required));
            focusView = phoneEdit;
            cancel = true;
        } else if (!PhoneUtils.isMobileNum(phone)) {
            showToast(getString(R.string.error_invalid_phone));
            focusView = phoneEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.error_password_required));
            focusView = passwordEdit;
            cancel = true;
        } else if (password.length() != 6) {
            showToast(getString(R.string.error_invalid_password));
            focusView = passwordEdit;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            performLogin(phone, password);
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
        // Both fields are re-read on every edit to either one. For example, a valid phone with
        // "12345" keeps the button disabled, and typing a sixth character enables it.
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (PhoneUtils.isMobileNum(phone) &&
                !TextUtils.isEmpty(password) && password.length() == 6) {
            if (loginButton != null) {
                loginButton.setEnabled(true);
            }
        } else {
            if (loginButton != null) {
                loginButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Acts only when focus is leaving (b is false) and the button is still disabled. The phone
        // case flags whatever fails isMobileNum with no empty check. The password case stays quiet
        // when the password is empty and flags only a wrong length.
        if (!b && !loginButton.isEnabled()) {
            switch (view.getId()) {
                case R.id.phone_number: {
                    String phone = phoneEdit.getText().toString();
                    if (!PhoneUtils.isMobileNum(phone)) {
                        phoneEdit.setError(getString(R.string.error_invalid_phone));
                    }
                    break;
                }
                case R.id.password: {
                    String password = passwordEdit.getText().toString();
                    if (!TextUtils.isEmpty(password) && password.length() != 6) {
                        passwordEdit.setError(getString(R.string.error_invalid_password));
                    }
                    break;
                }
            }
        }
    }


    public void performLogin(final String phone, String password) {
        // Progress is hidden later on failure, in the visitor branch, or by the nested getUser
        // onFinish.
        loggingIn = true;
        showProgress(true);

        // Remember the current user so a switch of account can be detected.
        final User currentUser = DataManager.getInstance().getUser();

        FenqiApi.getInstance().login(phone, password, new ResponseCallback<User>() {

            @Override
            public void onSuccess(User user) {
                // Callbacks can arrive after the fragment is detached; returning early keeps
                // getActivity() from being used without an activity, and isCanceled reports the
                // same condition to the API.
                if (!isAdded()) return;

                UbtTracker.getInstance().setUser(user);
                UbtTracker.getInstance().info("LoginFragment", "login success");
                int resultCode = Activity.RESULT_OK;
                // A previously saved user with a different id changes the activity result to 101;
                // no saved user, or the same id, keeps RESULT_OK.
                if (currentUser != null && !currentUser.getId().equals(user.getId())) {
                    resultCode = 101;
                }
                // A secret visitor is saved straight from the login response and finishes at once,
                // with a GPS update. Any other user is re-fetched by id, and the fetched user is
                // saved instead.
                if (user.isSecretVisitor()) {
                    // The typed phone is stored as the mobile number before saving, in both
                    // branches.
                    user.setMobile(phone);
                    DataManager.getInstance().saveUser(user);
                    showProgress(false);
                    LocationTracker.UpdateGPS("login");
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                } else {
                    // resultCode is reassigned above, so it is copied into a final local that the
                    // inner callback can capture.
                    final int result = resultCode;
                    FenqiApi.getInstance().getUser(user.getId(), new ResponseCallback<User>() {
                        @Override
                        public void onFailed(int code, String error, String responseBody, JSONObject
                                data) {
                            // Login succeeded but the profile fetch failed, so the stored account
                            // is cleared and the activity stays open; the nested onFinish hides
                            // progress.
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
                // Logs the typed phone with the error code, then clears any stored account so no
                // half-logged-in state remains.
                UbtTracker.getInstance().error("LoginFragment", "login failed: phone:" + phone + " code:" + code + " error:" + error);
                DataManager.getInstance().clearAccount();
                showProgress(false);
                showToast(error);
            }

            @Override
            public void onFinish() {
                // Clears the in-flight flag so attemptLogin accepts another submission.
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

}
