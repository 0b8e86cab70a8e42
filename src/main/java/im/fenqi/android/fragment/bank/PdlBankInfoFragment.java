/*
 * Collects one bank card number, typed or filled from the card recognition activity, validates it
 * with the server and uploads it for the user. Validation runs on focus loss, on a touch outside
 * the focused field, on the submit button's pass-through callback and right after a scan.
 * checkCardNumber rejects numbers under 16 characters, and validateCardNumber skips a number
 * already validated and still shown. onTextChanged and onRestoreData keep submit enabled only
 * while the shown bank name belongs to the current number. Submit sends the number with the bank
 * name and returns the bank to the calling activity.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import dalravex.bankcard.CardRecoActivity;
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
import im.fenqi.android.utils.StringUtils;
import im.fenqi.android.view.CustomButton;
import im.fenqi.android.view.DebouncedClickListener;

/**
 * 类PdlBankInfoFragment.java的实现描述：银行卡信息录入
 */
public class PdlBankInfoFragment extends StepFragment implements TextWatcher,
        View.OnFocusChangeListener, ShowInfoDialog.InfoDialogListener, CustomButton.PassThroughListener {
    private TextView accountNameView;
    private TextView bankInfoView;
    private EditText cardNumberInput;
    private CustomButton submitButton;
    private ValidateBank validatedBank;
    /**
     * The number matched by the last successful validation; it is null after a failure.
     * onRestoreData hides the bank name when the input differs from it.
     */
    private String validatedNumber;
    /**
     * Set only when a success reaches a live activity. It is reset to an empty string at creation
     * and whenever an edit disables submit, so validateCardNumber then never skips a request.
     */
    private String lastValidatedNumber;
    /**
     * Static, reloaded from resources in each onCreateView; it replaces server failure text shown
     * to the user.
     */
    private static String invalidCardMessage;
    private static String unknownErrorMessage;

    /**
     * Only a focused EditText counts. Its bounds come from getLocationInWindow plus its size, and
     * touches on the edges count as outside. Example: a field at (40,300) sized 600x120 spans x 40
     * to 640 and y 300 to 420, so a touch at (50,450) is outside.
     */
    private boolean isTouchOutside(View view, MotionEvent motionEvent) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }

        int[] coords = {0, 0};
        view.getLocationInWindow(coords);
        int startX = coords[0];
        int startY = coords[1];
        int endX = startX + view.getWidth();
        int endY = startY + view.getHeight();

        return !(motionEvent.getX() > startX
                && motionEvent.getX() < endX
                && motionEvent.getY() > startY
                && motionEvent.getY() < endY);
    }

    /**
     * The same three server codes open a dialog without a cancel button; its OK clears the input
     * through onClickOk.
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
     * A request is skipped only when the number equals lastValidatedNumber with the bank name
     * still visible, or while progress shows. Example: the same 16 digits checked twice in a row,
     * with the name shown, send one request.
     */
    private void validateCardNumber(final String number) {
        if ((TextUtils.isEmpty(lastValidatedNumber) || !lastValidatedNumber.equals(number))
                || (bankInfoView.getVisibility() != View.VISIBLE)) {
            if (!isProgressShowing()) {
                if (getStepActivity() != null) {
                    setProgressVisible(true);
                    User user = (User) getSaveDataBundle().getParcelable("user");
                    if (user == null) {
                        user = DataManager.getInstance()
                                .getUser();
                    }
                    FenqiApi.getInstance().validateBank(number, user,
                            new BaseCallback<ValidateBank>(PdlBankInfoFragment.this) {
                                @Override
                                public void onFailed(int i, String s, String s2) {
                                    if (getStepActivity() != null) {
                                        validatedNumber = null;
                                        bankInfoView.setVisibility(View.GONE);
                                        if (!handleErrorCode(s, s2)) {
                                            // Any non-empty server text other than the
                                            // unknown-error message becomes the invalid-card
                                            // message. Empty text or the unknown-error text shows
                                            // the unknown-error message.
                                            if (!StringUtils.isEmpty(s)
                                                    && !s.equals(unknownErrorMessage)) {
                                                s = invalidCardMessage;
                                            }
                                            else {
                                                s = unknownErrorMessage;
                                            }
                                            showMessage(s);
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (getStepActivity() != null) {
                                        setProgressVisible(false);
                                    }
                                }

                                @Override
                                public void onSuccess(ValidateBank bank) {
                                    validatedBank = bank;
                                    // validatedNumber is stored even without an activity, but
                                    // lastValidatedNumber is stored only with one, so a later
                                    // check can still resend.
                                    validatedNumber = number;
                                    if (getStepActivity() != null) {
                                        bankInfoView.setText(bank.getBankName());
                                        // 显示银行卡验证提示
                                        bankInfoView.setVisibility(View.VISIBLE);
                                        onRestoreData();
                                        // onRestoreData runs first, so submit is already enabled
                                        // when clearFocus fires onFocusChange, and the check there
                                        // is skipped.
                                        cardNumberInput.clearFocus();
                                        lastValidatedNumber = number;
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Empty input is ignored without a message. Under 16 characters sets a field error; otherwise
     * the number is validated.
     */
    private void checkCardNumber() {
        final String cardNumberText = cardNumberInput.getText().toString();
        if (TextUtils.isEmpty(cardNumberText)) {
            return;
        }

        int number_num_length = cardNumberText.length();
        if (number_num_length < 16) {
            cardNumberInput.setError(getStringSafe(R.string.error_bank));
        }
        else {
            validateCardNumber(cardNumberText);
        }
    }

    /**
     * With no confirmation field, submit needs only 16 or more characters and a visible bank name
     * that belongs to the current number.
     */
    @Override
    protected void onRestoreData() {
        String cardIdText = cardNumberInput.getText().toString();
        if (cardIdText.length() < 16
                || (validatedNumber != null && !cardIdText.equals(validatedNumber))) {
            if (bankInfoView.getVisibility() != View.GONE) {
                bankInfoView.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(cardIdText) || cardIdText.length() < 16
                || bankInfoView.getVisibility() != View.VISIBLE) {
            submitButton.setEnabled(false);
        }
        else {
            cardNumberInput.setError(null);
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        onRestoreData();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public int getTitleId() {
        return R.string.bankcard_info_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user may be absent here, and then the account name stays blank.
        final User user = (User) getSaveDataBundle().getParcelable("user");
        if (user != null) {
            accountNameView.setText(user.getIdName());
        }
        // The field starts empty; scan results come later through onActivityResult.
        cardNumberInput.setText("");
        bankInfoView.setVisibility(View.GONE);
        cardNumberInput.setError(null);
        cardNumberInput.requestFocusFromTouch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            EXBankCardInfo result = data
                    .getParcelableExtra("dalravex.bankcard.scanResult");
            // The scan result's d field, with blanks removed, fills the input and is validated at
            // once without waiting for focus loss.
            if (result != null && !TextUtils.isEmpty(result.d)) {
                cardNumberInput.setText(PhoneUtils.replaceBlank(result.d));
                bankInfoView.setVisibility(View.GONE);
                cardNumberInput.setError(null);
                validateCardNumber(PhoneUtils.replaceBlank(result.d));
            }
        }
    }

    @Override
    public void onClickCancel() {

    }

    /**
     * Dialog OK clears the input; unlike BankInfo, the fragment stays on this step.
     */
    @Override
    public void onClickOk() {
        bankInfoView.setVisibility(View.GONE);
        cardNumberInput.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static messages are refreshed here, before any validation callback can read them.
        invalidCardMessage = getString(R.string.warn_card_invalidate);
        unknownErrorMessage = getString(R.string.error_unknown);
        View view = inflater.inflate(R.layout.fragment_pdl_bank_info, container, false);
        // An empty string, not null, so the isEmpty check in validateCardNumber treats it as never
        // validated.
        lastValidatedNumber = "";
        accountNameView = (TextView) view.findViewById(R.id.tv_account_name);
        cardNumberInput = (EditText) view.findViewById(R.id.et_bank_num);
        cardNumberInput.setTag(R.id.control_id, "bank");
        submitButton = (CustomButton) view.findViewById(R.id.btn_ok);
        submitButton.setPassThroughInterface(this);
        submitButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                final String cardNumberText = cardNumberInput.getText().toString();
                final User user = (User) getSaveDataBundle().getParcelable("user");
                if (user != null) {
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
                    final User userFixCard = new User();
                    userFixCard.setId(user.getId());
                    userFixCard.setIdName(user.getIdName());
                    userFixCard.setBankCardAccount(cardNumberText);
                    // Only the BANK_CARD grade is sent here, and no photo path goes with the
                    // upload.
                    userFixCard.setGrade(UserGrade.BANK_CARD);

                    // Submit is enabled only while the bank name is visible, which only onSuccess
                    // does, so validatedBank is set.
                    FenqiApi.getInstance().uploadBankCard(userFixCard, validatedBank.getBankName(),
                            new BaseCallback<String>(PdlBankInfoFragment.this) {
                                @Override
                                public void onFailed(int errorCode, String errorMsg, String ocupErrorCode) {
                                    if (!handleErrorCode(errorMsg, ocupErrorCode)) {
                                        showMessage(errorMsg);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    setProgressVisible(false);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    showMessage(response);
                                    Intent intent = new Intent();
                                    intent.putExtra("data", validatedBank);
                                    getStepActivity().setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            });
                }

            }
        });
        submitButton.setEnabled(false);
        // start to call card scanner framework
        RelativeLayout btnScan = (RelativeLayout) view.findViewById(R.id.dummy_btn_scan);
        // Request code 1 pairs with the check in onActivityResult.
        btnScan.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(CardRecoActivity.getNewIntent(), 1);
            }
        });

        bankInfoView = (TextView) view.findViewById(R.id.tv_account_bankinfo);
        bankInfoView.setVisibility(View.GONE);

        LocationTracker.UpdateGPS("validityCard");
        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.lr_rootview);
        // An ACTION_DOWN outside the focused EditText checks the number before focus actually
        // moves. Returning false leaves the touch to the other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    View currentFocused = getActivity().getCurrentFocus();
                    if (isTouchOutside(currentFocused, event)) {
                        checkCardNumber();
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        LogUtils.d("PdlBankInfoFragment", "onFocusChange");
        // Focus loss triggers a check only while submit is disabled, so leaving a field that is
        // already validated sends no request.
        if (!hasFocus && !submitButton.isEnabled()) {
            switch (view.getId()) {
                case R.id.et_bank_num:
                    checkCardNumber();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The listeners are removed here and added in onResume, so callbacks fire only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        cardNumberInput.setOnFocusChangeListener(null);
        cardNumberInput.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        cardNumberInput.addTextChangedListener(this);
        cardNumberInput.setOnFocusChangeListener(this);
        super.onResume();
    }

    /**
     * Any edit while submit is enabled hides the bank name, disables submit and clears
     * lastValidatedNumber, which forces a new validation. afterTextChanged then runs onRestoreData
     * for the new text.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (submitButton != null && submitButton.isEnabled()) {
            bankInfoView.setVisibility(View.GONE);
            submitButton.setEnabled(false);
            lastValidatedNumber = "";
        }
    }

    /**
     * When the button's pass-through callback fires, the number is checked as long as the fragment
     * is attached to an activity.
     */
    @Override
    public void passThrough() {
        if (getActivity() != null) {
            checkCardNumber();
        }
    }
}
