/*
 * First step of the forgotten-password flow: the user enters a phone number and an ID card number,
 * which are checked locally and then sent to the server for account validation. Both fields share
 * one text watcher that re-runs onRestoreData, so the OK button is enabled only when both values
 * pass their checks. They also share one focus listener that shows field errors when a field loses
 * focus. The phone is prefilled from a User passed in the activity intent, and is then locked, or
 * else from the device. On success the phone is handed to the next step.
 */
package im.fenqi.android.fragment.user;

import android.content.Intent;
import android.os.Bundle;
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
import im.fenqi.android.utils.IdCardUtils;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class ForgotPwdVerifyInfo extends StepFragment implements TextWatcher,
        View.OnFocusChangeListener {
    private EditText phoneInput;
    private EditText idInput;
    private Button okButton;

    /**
     * Shows progress and asks the server to validate the pair. On success it passes "success" true
     * and the phone as "data", which the SMS code step requires; "back" is true here but false in
     * that step.
     */
    private void verifyAccount(final String phone, String idNo) {
        setProgressVisible(true);
        FenqiApi.getInstance().validateAccount(phone, idNo, new BaseCallback<String>(this) {
            @Override
            public void onFailed(int errorCode, String message, String description) {
                showMessage(message);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String data) {
                Bundle args = new Bundle();
                args.putBoolean("back", true);
                args.putBoolean("success", true);
                args.putString("data", phone);
                next(args);
            }
        });
    }

    /**
     * Serves as the shared validity check. The button is enabled only when the phone is non-empty
     * and passes PhoneUtils.isMobileNum, and the ID is non-empty and IDCardValidate returns
     * R.string.id_correct, its success result. Errors on both fields are cleared only in the valid
     * case.
     */
    @Override
    protected void onRestoreData() {
        String phone = phoneInput.getText().toString();
        String idNo = idInput.getText().toString();
        if (TextUtils.isEmpty(phone) || !PhoneUtils.isMobileNum(phone)
                || TextUtils.isEmpty(idNo)
                || IdCardUtils.IDCardValidate(idNo) != R.string.id_correct) {
            okButton.setEnabled(false);
        } else {
            phoneInput.setError(null);
            idInput.setError(null);
            okButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        onRestoreData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String phone = null;
        // The phone is looked up from the intent's extra bundle "data" and its parcelable "user";
        // if any level is missing, the phone stays null.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                User user = (User) data.getParcelable("user");
                if (user != null) {
                    phone = user.getMobile();
                }
            }
        }

        // A phone from the passed-in user is locked against editing; otherwise the device's own
        // number, if there is one, is only a suggestion.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setEnabled(false);
        } else {
            phone = PhoneUtils.getPhoneNumber(getActivity());
        }

        if (!TextUtils.isEmpty(phone)) {
            // setText fires afterTextChanged, so the button state is re-evaluated; the cursor then
            // goes to the end and focus moves on to the ID field.
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
            idInput.requestFocus();
        } else {
            phoneInput.requestFocus();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_verify, container, false);

        // The button is found before the fields get their watchers, since every text change reads
        // it through onRestoreData.
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                if (isProgressShowing()) {
                    return;
                }

                String phone = phoneInput.getText().toString();
                String idNo = idInput.getText().toString();

                verifyAccount(phone, idNo);
            }
        });
        okButton.setEnabled(false);

        phoneInput = (EditText) view.findViewById(R.id.user_name);
        phoneInput.addTextChangedListener(this);
        phoneInput.setOnFocusChangeListener(this);
        phoneInput.setTag(R.id.control_id, "phone");

        idInput = (EditText) view.findViewById(R.id.user_id);
        idInput.addTextChangedListener(this);
        idInput.setOnFocusChangeListener(this);
        idInput.setTag(R.id.control_id, "id");

        return view;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Errors are shown only when a field loses focus while the input is still invalid.
        if (hasFocus || okButton.isEnabled()) {
            return;
        }

        switch (view.getId()) {
            case R.id.user_name:
                if (!PhoneUtils.isMobileNum(phoneInput.getText().toString())) {
                    phoneInput.setError(getString(R.string.error_invalid_phone));
                }
                break;
            case R.id.user_id:
                String id = idInput.getText().toString();
                // An empty ID is not flagged when its field loses focus; only a non-empty one that
                // fails IDCardValidate is.
                if (!TextUtils.isEmpty(id)
                        && IdCardUtils.IDCardValidate(id) != R.string.id_correct) {
                    idInput.setError(getStringSafe(R.string.error_invalid_id));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
