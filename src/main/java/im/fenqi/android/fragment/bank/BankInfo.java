/*
 * Collects a bank card number typed twice, checks it with the server and submits it together with
 * the stored card photo. Lifting a finger on the confirmation field starts validateBank; on
 * success the bank name appears in bankInfoView and lastValidatedId records the checked number.
 * onRestoreData runs after every text change. It hides the bank name once the number differs from
 * the validated one, and it enables submit only when both fields match, have 16 or more characters
 * and the name is visible. Submit uploads a trimmed copy of the user and returns the validated
 * bank to the calling activity.
 */
package im.fenqi.android.fragment.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import dalravex.bankcard.EXBankCardInfo;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.ShowInfoDialog;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.model.ValidateBank;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

/**
 * 类BankInfo.java的实现描述：银行卡信息录入
 */
public class BankInfo extends StepFragment implements TextWatcher, View.OnFocusChangeListener,
        ShowInfoDialog.InfoDialogListener {
    private TextView nameView;
    private TextView bankInfoView;
    private EditText cardIdInput;
    private EditText cardIdConfirmInput;
    private Button submitButton;
    /**
     * Set by the last successful validation. Its bank name is sent with the upload, and the object
     * itself is returned as the activity result.
     */
    private ValidateBank validatedBank;
    /**
     * The number that produced validatedBank. It is null after a failed validation; onRestoreData
     * then hides the bank name only for input shorter than 16 characters.
     */
    private String lastValidatedId;

    /**
     * Any of three specific server codes opens a dialog without a cancel button, and its OK goes
     * to onClickOk. Any other code, including null, returns false so the caller shows a plain
     * message instead.
     */
    private boolean handleErrorCode(String message, String errorCode) {
        if (errorCode != null
                && (errorCode.equals("ASUR0302") || errorCode
                .equals("NDUR0301") || errorCode
                .equals("NDUR0303"))) {
            Bundle args = new Bundle();
            args.putBoolean("show_cancel_button", false);
            args.putString("info", message);
            ShowInfoDialog dialog = ShowInfoDialog.newInstance(this, args);
            dialog.show(getFragmentManager(), "ShowInfoDialog");
            return true;
        }
        return false;
    }

    /**
     * Validation may start only when the first field has at least 16 characters, submit is still
     * disabled, no bank name is shown and no request is in progress. For example, a 19-digit entry
     * whose bank name is already visible returns false, so repeated touches send no second
     * request.
     */
    private boolean canSubmit() {
        String inputValue = cardIdInput.getText().toString();
        return !TextUtils.isEmpty(inputValue) && inputValue.length() >= 16
                && !submitButton.isEnabled() && bankInfoView.getVisibility() != View.VISIBLE
                && !isProgressShowing();
    }

    /**
     * Example: after a 19-digit number validates, changing one digit no longer equals
     * lastValidatedId. That hides the bank name and so disables submit, even if both fields still
     * match.
     */
    @Override protected void onRestoreData() {
        String cardIdText = cardIdInput.getText().toString();
        String cardIdConfirmText = cardIdConfirmInput.getText().toString();
        if (cardIdText.length() < 16
                || (lastValidatedId != null && !cardIdText.equals(lastValidatedId))) {
            if (bankInfoView.getVisibility() != View.GONE) {
                bankInfoView.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(cardIdText) || cardIdText.length() < 16
                || TextUtils.isEmpty(cardIdConfirmText) || !cardIdText.equals(cardIdConfirmText)
                || bankInfoView.getVisibility() != View.VISIBLE) {
            submitButton.setEnabled(false);
        }
        else {
            // Field errors are cleared only when every submit condition holds.
            cardIdInput.setError(null);
            cardIdConfirmInput.setError(null);
            submitButton.setEnabled(true);
        }
    }

    @Override public void afterTextChanged(Editable s) {
        onRestoreData();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public int getTitleId() {
        return R.string.bankcard_info_title;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires a "user" parcelable in the save bundle, because its id name is shown at once.
        final User user = (User) getSaveDataBundle().getParcelable("user");
        nameView.setText(user.getIdName());
        // The arguments come from the tips step. The scan result's d field, with blanks removed by
        // replaceBlank, prefills the card number. Without a scan result the field starts empty.
        EXBankCardInfo exBanCardInfo = getArguments().getParcelable("ExBankCardResult");
        if (exBanCardInfo != null) {
            if (!TextUtils.isEmpty(exBanCardInfo.d)) {
                cardIdInput.setText(PhoneUtils.replaceBlank(exBanCardInfo.d));
                bankInfoView.setVisibility(View.GONE);
                cardIdInput.setError(null);
            }
        }
        else {
            cardIdInput.setText("");
            bankInfoView.setVisibility(View.GONE);
            cardIdInput.setError(null);
        }
        cardIdInput.requestFocusFromTouch();
    }

    @Override public void onClickCancel() {

    }

    /**
     * OK in the error dialog clears both inputs and returns to the previous step.
     */
    @Override public void onClickOk() {
        bankInfoView.setVisibility(View.GONE);
        cardIdInput.setText("");
        cardIdConfirmInput.setText("");
        back();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_info, container, false);
        nameView = (TextView) view.findViewById(R.id.bankcard_name);
        cardIdInput = (EditText) view.findViewById(R.id.bankcard_id);
        cardIdInput.setTag(R.id.control_id, "bank");
        cardIdConfirmInput = (EditText) view.findViewById(R.id.bankcard_id2);
        cardIdConfirmInput.setTag(R.id.control_id, "bank2");
        // The confirmation field's touch listener is the validation trigger: each ACTION_UP that
        // passes canSubmit sends the first field's text to validateBank. Returning false lets the
        // EditText still take focus and handle the touch.
        cardIdConfirmInput.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && canSubmit()) {
                    setProgressVisible(true);
                    final String bankCardId = cardIdInput.getText().toString();
                    // Falls back to the session user when the save bundle has none.
                    User user = (User) getSaveDataBundle().getParcelable("user");
                    if (user == null) {
                        user = DataManager.getInstance().getUser();
                    }
                    FenqiApi.getInstance().validateBank(bankCardId, user,
                            new BaseCallback<ValidateBank>(BankInfo.this) {
                                @Override
                                public void onFailed(int errorCode, String errorMsg, String ocupErrorCode) {
                                    // The callback may arrive after the fragment has left its
                                    // activity; a null getStepActivity skips all view work.
                                    if (getStepActivity() != null) {
                                        lastValidatedId = null;
                                        bankInfoView.setVisibility(View.GONE);
                                        if (!handleErrorCode(errorMsg, ocupErrorCode)) {
                                            showMessage(errorMsg);
                                        }
                                    }
                                }

                                @Override public void onFinish() {
                                    if (getStepActivity() != null) {
                                        setProgressVisible(false);
                                    }
                                }

                                @Override public void onSuccess(ValidateBank response) {
                                    validatedBank = response;
                                    // Both results are stored before the activity check, so they
                                    // survive even when the views are not updated.
                                    lastValidatedId = bankCardId;
                                    if (getStepActivity() != null) {
                                        bankInfoView.setText(response.getBankName());
                                        bankInfoView.setVisibility(View.VISIBLE);
                                        // Rerun so submit is enabled at once if the two fields
                                        // already match.
                                        onRestoreData();
                                    }
                                }
                            });
                }
                return false;
            }
        });
        submitButton = (Button) view.findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override public void onNoDoubleClick(View v) {
                final String cardId = cardIdInput.getText().toString();
                final User user = (User) getSaveDataBundle().getParcelable("user");
                if (user != null) {
                    // A user without an id name is saved as an ErrorBankInfo AVObject in the
                    // background, and the submit stops with a message.
                    if (TextUtils.isEmpty(user.getIdName())) {
                        AVObject bb = new AVObject("ErrorBankInfo");
                        bb.put("userId", user.getId());
                        bb.put("userMobile", user.getMobile());
                        bb.put("DEVICE", PhoneUtils.getDeviceInfo());
                        bb.saveInBackground();
                        showMessage("error:wrong parameters");
                        return;
                    }

                    setProgressVisible(true);
                    // The upload gets a fresh User carrying only the id, id name, card account and
                    // grade, not the stored user object.
                    final User userFixCard = new User();
                    userFixCard.setId(user.getId());
                    userFixCard.setIdName(user.getIdName());
                    userFixCard.setBankCardAccount(cardId);

                    //上传银行卡正面照片
                    String bankPhotoPath = getSaveDataBundle().getString("bank.jpg");
                    // BANK_CARD and PENDING are combined as bit flags with bitwise OR.
                    userFixCard.setGrade(UserGrade.BANK_CARD | UserGrade.PENDING);

                    // Submit is enabled only while the bank name is visible, and only onSuccess
                    // makes it visible, so validatedBank is set here.
                    FenqiApi.getInstance().uploadBankPhoto(userFixCard, validatedBank.getBankName(),
                            bankPhotoPath, new BaseCallback<String>(BankInfo.this) {
                                @Override
                                public void onFailed(int errorCode, String errorMsg, String ocupErrorCode) {
                                    if (!handleErrorCode(errorMsg, ocupErrorCode)) {
                                        showMessage(errorMsg);
                                    }
                                }

                                @Override public void onFinish() {
                                    setProgressVisible(false);
                                }

                                @Override public void onSuccess(String response) {
                                    showMessage(response);
                                    Intent intent = new Intent();
                                    // The validated bank goes back to the calling activity under
                                    // "data" before this step finishes.
                                    intent.putExtra("data", validatedBank);
                                    getStepActivity()
                                            .setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            });
                }


            }
        });
        // Submit starts disabled; only onRestoreData enables it.
        submitButton.setEnabled(false);
        bankInfoView = (TextView) view.findViewById(R.id.btn_info);
        bankInfoView.setVisibility(View.GONE);
        LocationTracker.UpdateGPS("validityCard");
        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        LogUtils.d("BankInfo", "onFocusChange");
        // Errors appear on focus loss only while submit is disabled. The first field is flagged
        // when it is non-empty but under 16 characters; the second is flagged when it differs from
        // the first.
        if (!hasFocus && !submitButton.isEnabled()) {
            EditText editText;
            String text;
            switch (v.getId()) {
                case R.id.bankcard_id:
                    editText = cardIdInput;
                    text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text) && text.length() < 16) {
                        editText.setError(getStringSafe(R.string.error_bank));
                    }
                    break;
                case R.id.bankcard_id2:
                    editText = cardIdConfirmInput;
                    text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)
                            && !text.equals(cardIdInput.getText().toString())) {
                        editText.setError(getStringSafe(R.string.error_bank2));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The listeners are removed here and added in onResume. That keeps the pair balanced, so text
     * and focus callbacks fire only while the fragment is resumed and a watcher is never added
     * twice.
     */
    @Override public void onPause() {
        cardIdInput.setOnFocusChangeListener(null);
        cardIdInput.removeTextChangedListener(this);
        cardIdConfirmInput.setOnFocusChangeListener(null);
        cardIdConfirmInput.removeTextChangedListener(this);
        super.onPause();
    }

    @Override public void onResume() {
        cardIdInput.addTextChangedListener(this);
        cardIdInput.setOnFocusChangeListener(this);
        cardIdConfirmInput.addTextChangedListener(this);
        cardIdConfirmInput.setOnFocusChangeListener(this);
        super.onResume();
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void onVisibleToUser() {
        super.onVisibleToUser();
    }
}
