/*
 * Runs a four-step form (purpose, work, income, home) inside a cash-loan application flow.
 * onCreateView wires the views and listeners, then loadUserDetail fetches the user's stored detail
 * and fillUserDetail prefills the fields and decides whether work and home are already on file.
 * currentStep indexes stepLayouts: goNextStep and perStep swap the visible layout, while
 * updateNextButton, the radio listeners and InputWatcher keep the Next button's enabled state in
 * line with the visible step. On the last step, submit builds a new CalUserDetail from the inputs
 * or the stored values, and saveUserDetail sends it, calling next() when the server reports
 * success.
 */
package im.fenqi.android.fragment.apply;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.activity.CalApplyActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.CalUserDetail;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.utils.StringUtils;
import im.fenqi.android.view.DebouncedClickListener;
import im.fenqi.android.view.wheel.PlacePickerPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Step fragment whose single Next button drives all four sub-steps; the hardware back path is
 * expected to call perStep.
 */
public class ApplyCashloanPersonInfo extends StepFragment {
    private View rootView;
    private LinearLayout workSelector;
    private LinearLayout homeSelector;
    private LinearLayout purposeStep;
    private LinearLayout workStep;
    private LinearLayout incomeStep;
    private LinearLayout homeStep;
    /**
     * Order matters: index 0 to 3 must match the currentStep values handled in every switch and
     * if-chain below.
     */
    private List<LinearLayout> stepLayouts;
    private Button nextButton;
    private EditText purposeEdit;
    private EditText currentWorkEdit;
    private EditText incomeEdit;
    private EditText homeEdit;
    private EditText homeDetailEdit;
    /**
     * Ranges 0 to 3; at 3 the Next button submits instead of advancing.
     */
    private int currentStep = 0;
    private TextView workText;
    private TextView homeText;
    private RadioGroup workRadioGroup;
    private RadioGroup homeRadioGroup;
    private LinearLayout homeSelectLayout;
    private LinearLayout currentWorkLayout;
    private LinearLayout currentHomeLayout;
    private TextView hotTelText;
    /**
     * Server copy from loadUserDetail; submit does nothing while it is null, and it supplies the
     * company and address when the filled flags say to keep them.
     */
    private CalUserDetail userDetail;
    /**
     * City code string set only when the place picker is confirmed; submit parses it as an int
     * when the home is entered manually.
     */
    private String livingAddressCode;

    /**
     * True means keep the stored company (or living address for homeFilled) rather than the typed
     * one; set by fillUserDetail and by the radio listeners.
     */
    private boolean workFilled;
    private boolean homeFilled;

    @Override
    public int getTitleId() {
        return R.string.apply_cash_loan_more_info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cash_loan_person_info,
                container, false);

        purposeStep = (LinearLayout) rootView.findViewById(R.id.step_purpose);
        workStep = (LinearLayout) rootView.findViewById(R.id.step_work);
        incomeStep = (LinearLayout) rootView.findViewById(R.id.step_income);
        homeStep = (LinearLayout) rootView.findViewById(R.id.step_home);
        workRadioGroup = (RadioGroup) rootView.findViewById(R.id.cash_loan_iswork);
        homeRadioGroup = (RadioGroup) rootView.findViewById(R.id.cash_loan_ishome);
        currentWorkLayout = (LinearLayout) rootView.findViewById(R.id.cash_loan_curr_work);
        currentHomeLayout = (LinearLayout) rootView.findViewById(R.id.cash_loan_curr_home);
        homeSelectLayout = (LinearLayout) rootView.findViewById(R.id.cash_loan_select_home);

        purposeEdit = (EditText) rootView
                .findViewById(R.id.cash_loan_purpose_et);
        workText = (TextView) rootView.findViewById(R.id.cash_loan_work_tv);
        currentWorkEdit = (EditText) rootView.findViewById(R.id.cash_loan_curr_work_et);
        incomeEdit = (EditText) rootView.findViewById(R.id.cash_loan_income_et);
        homeText = (TextView) rootView.findViewById(R.id.cash_loan_home_tv);
        homeEdit = (EditText) rootView.findViewById(R.id.cash_loan_home_et);
        homeDetailEdit = (EditText) rootView.findViewById(R.id.cash_loan_home_detail_et);
        workSelector = (LinearLayout) rootView.findViewById(R.id.lr_selector_work);
        homeSelector = (LinearLayout) rootView.findViewById(R.id.lr_selector_home);

        stepLayouts = new ArrayList<LinearLayout>();
        stepLayouts.add(purposeStep);
        stepLayouts.add(workStep);
        stepLayouts.add(incomeStep);
        stepLayouts.add(homeStep);

        nextButton = (Button) rootView.findViewById(R.id.btn_next);

        // Next either advances a step or, on step 3, submits.
        nextButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                goNextStep();
            }
        });

        homeSelectLayout.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                showAddressPicker();
            }
        });

        // Checked before the listener is attached, so this default selection does not fire
        // onCheckedChanged and workFilled stays false until fillUserDetail or the user changes it.
        workRadioGroup.check(R.id.cash_loan_iswork_y);
        workRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the Yes option keeps the stored work info; any other choice shows the
                // manual input and re-evaluates the button from it.
                if (checkedId == R.id.cash_loan_iswork_y) {
                    workFilled = true;
                } else {
                    workFilled = false;
                }
                updateWorkVisibility();
            }
        });

        homeRadioGroup.check(R.id.cash_loan_ishome_y);
        homeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.cash_loan_ishome_y) {
                    homeFilled = true;
                } else {
                    homeFilled = false;
                }
                updateHomeVisibility();
            }
        });

        hotTelText = (TextView) rootView.findViewById(R.id.hot_tel);
        hotTelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the hotline number prefilled; no call is
                // placed without the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                        "tel:"+ getString(R.string.apply_cash_loan_hot_tel)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        LocationTracker.UpdateGPS("product");

        // Returns early inside if the saved-data bundle has no application or a progress indicator
        // is already showing.
        loadUserDetail();

        return rootView;
    }

    @Override
    public void onVisibleToUser() {
        // Re-shows the layout for the current step when the fragment becomes visible, then
        // recomputes the Next button for that step.
        switch (currentStep) {
            case 0:
                purposeStep.setVisibility(View.VISIBLE);
                break;
            case 1:
                workStep.setVisibility(View.VISIBLE);
                break;
            case 2:
                incomeStep.setVisibility(View.VISIBLE);
                break;
            case 3:
                homeStep.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        updateNextButton();
        super.onVisibleToUser();
    }

    /**
     * On step 0 leaves the fragment via back(); otherwise hides the current layout and shows the
     * previous one, e.g. from step 2 incomeStep is hidden, workStep shown and currentStep becomes
     * 1.
     */
    public void perStep() {
        hiddenIMM();
        if (currentStep == 0) {
            back();
        } else {
            stepLayouts.get(currentStep).setVisibility(View.GONE);
            stepLayouts.get(currentStep - 1).setVisibility(View.VISIBLE);

            currentStep--;
            updateNextButton();
        }
    }

    /**
     * Mirror of perStep; because step 3 submits rather than advancing, currentStep never exceeds 3
     * and get(currentStep + 1) stays within the four layouts.
     */
    private void goNextStep() {
        hiddenIMM();
        if (currentStep == 3) {
            submit();
        } else {
            stepLayouts.get(currentStep).setVisibility(View.GONE);
            stepLayouts.get(currentStep + 1).setVisibility(View.VISIBLE);

            currentStep++;
            updateNextButton();
        }
    }

    /**
     * Derives the enabled state from the current step's inputs. Purpose, current work and home
     * detail are checked with spaces stripped, so "   " counts as empty; income and the home area
     * use raw length.
     */
    private void updateNextButton() {
        if (currentStep == 0) {
            if (purposeEdit.getText().toString().replace(" ", "").length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (currentStep == 1) {
            if(workFilled){
                // Re-checks Yes so the radio matches workFilled when returning to this step.
                workRadioGroup.check(R.id.cash_loan_iswork_y);
                nextButton.setEnabled(true);
            } else if (currentWorkEdit.getText().toString().replace(" ", "").length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (currentStep == 2) {
            if (incomeEdit.getText().length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (currentStep == 3) {
            if(homeFilled){
                homeRadioGroup.check(R.id.cash_loan_ishome_y);
                nextButton.setEnabled(true);
            } else if (homeEdit.getText().length() > 0 && homeDetailEdit.getText().toString().replace(" ", "").length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }


    /**
     * Sends the edited detail under the application's id taken from the saved-data bundle; skipped
     * if there is no application or a request is already in flight. Only a true result advances
     * with next(); false just ends the progress in onFinish.
     */
    private void saveUserDetail(CalUserDetail userDetail) {
        Bundle args = getSaveDataBundle();
        CashLoanApplication application = args.getParcelable("application");
        if (application == null || isProgressShowing()) {
            return;
        }

        setProgressVisible(true);
        FenqiApi.getInstance().updateUserDetail(application.getId(), userDetail,
                new BaseCallback<Boolean>(this) {

                    @Override
                    public void onSuccess(Boolean success) {
                        // Every callback returns early when no step activity is attached, so no UI
                        // is touched after the fragment has left.
                        if (getStepActivity() == null) {
                            return;
                        }

                        if (success) {
                            next();
                        }
                    }

                    @Override
                    public void onFailed(int code, String message, String detail) {
                        if (getStepActivity() == null) {
                            return;
                        }

                        showMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        if (getStepActivity() == null) {
                            return;
                        }

                        setProgressVisible(false);
                    }
                });
    }

    /**
     * Fetches by the application's user id (not the application id used for saving) and fills the
     * form on success.
     */
    private void loadUserDetail() {
        Bundle args = getSaveDataBundle();
        CashLoanApplication application = args.getParcelable("application");
        if (application == null || isProgressShowing()) {
            return;
        }

        setProgressVisible(true);
        FenqiApi.getInstance().getUserDetail(application.getUserId(),
                new BaseCallback<CalUserDetail>(this) {

                    @Override
                    public void onSuccess(CalUserDetail calUserDetail) {
                        // Assigned before the activity check, so the data is kept for submit even
                        // if the form is not filled this time.
                        userDetail = calUserDetail;
                        if (getStepActivity() == null) {
                            return;
                        }

                        fillUserDetail(userDetail);
                    }

                    @Override
                    public void onFailed(int code, String message, String detail) {
                        if (getStepActivity() == null) {
                            return;
                        }

                        showMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        if (getStepActivity() == null) {
                            return;
                        }

                        setProgressVisible(false);
                    }
                });
    }

    private void fillUserDetail(CalUserDetail userDetail) {
        if (userDetail != null) {
            if (!StringUtils.isEmpty(userDetail.getPurpose())) {
                purposeEdit.setText(userDetail.getPurpose());
            }
            // An income of zero or less leaves the field empty for the user to type.
            if (userDetail.getIncome() > 0) {
                incomeEdit.setText(String.valueOf(userDetail.getIncome()));
            }
            // No stored company: hide the Yes/No selector, force manual entry and disable Next
            // while the work text is empty. Otherwise the selector shows the company in the
            // formatted hint and the stored value is kept.
            if (StringUtils.isEmpty(userDetail.getCompany())) {//工作信息为空
                workSelector.setVisibility(View.GONE);
                workFilled = false;
                if (workText != null && TextUtils.isEmpty(workText.getText().toString())){
                    nextButton.setEnabled(false);
                }
                updateWorkVisibility();
            } else {//工作信息不为空
                workSelector.setVisibility(View.VISIBLE);
                workFilled = true;
                workText.setText(String.format(getStringSafe(R.string.apply_cash_loan_more_info_work_hint),
                        userDetail.getCompany()));

            }
            // Same rule for the living address; with a stored address the Yes radio is also
            // checked explicitly.
            if (StringUtils.isEmpty(userDetail.getLivingAddress())) {
                homeSelector.setVisibility(View.GONE);
                homeFilled = false;

                if (homeText != null && TextUtils.isEmpty(homeText.getText().toString())){
                    nextButton.setEnabled(false);
                }
                updateHomeVisibility();
            } else {
                homeSelector.setVisibility(View.VISIBLE);
                homeFilled = true;
                homeRadioGroup.check(R.id.cash_loan_ishome_y);
                homeText.setText(String.format(getStringSafe(R.string.apply_cash_loan_more_info_home),
                        userDetail.getLivingAddress()));

            }
            // Only step 0's button state is recomputed here; other steps recompute when they
            // become visible.
            if (currentStep == 0) {
                if (!TextUtils.isEmpty(purposeEdit.getText().toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        }

        //输入框添加监听器
        purposeEdit.addTextChangedListener(new InputWatcher());
        // Attached only after the prefilling setText calls above, so loading data never runs
        // InputWatcher; attached even when no detail was returned.
        currentWorkEdit.addTextChangedListener(new InputWatcher());
        incomeEdit.addTextChangedListener(new InputWatcher());
        homeEdit.addTextChangedListener(new InputWatcher());
        homeDetailEdit.addTextChangedListener(new InputWatcher());
    }

    /**
     * With stored work info the manual input is hidden and Next enabled; otherwise the input is
     * shown and Next depends on its raw length.
     */
    private void updateWorkVisibility (){
        if (workFilled) {//如果有原始工作信息
            currentWorkLayout.setVisibility(View.GONE);
            nextButton.setEnabled(true);
        } else {//无原始工作信息
            currentWorkLayout.setVisibility(View.VISIBLE);
            if (currentWorkEdit.getText().length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Like updateWorkVisibility, but manual entry needs both the picked area and the detail text.
     */
    private void updateHomeVisibility(){
        if (homeFilled) {
            currentHomeLayout.setVisibility(View.GONE);
            nextButton.setEnabled(true);
        } else {
            currentHomeLayout.setVisibility(View.VISIBLE);
            if (homeEdit.getText().length() > 0 && homeDetailEdit.getText().length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Builds a fresh CalUserDetail rather than editing the loaded one; the field userDetail and
     * the local of the same name are distinct, hence the explicit this. prefixes.
     */
    private void submit() {
        if (userDetail != null) {
            CalUserDetail userDetail = new CalUserDetail();
            userDetail.setUserId(this.userDetail.getUserId());
            userDetail.setPurpose(StringUtils.filterOffUtf8Mb4(purposeEdit.getText().toString()));
            // Income must be digits; InputWatcher already clears any value starting with 0.
            userDetail.setIncome(Integer.parseInt(incomeEdit.getText().toString()));
            if (workFilled) {//有原始工作信息
                userDetail.setCompany(this.userDetail.getCompany());
            } else {//无原始工作信息
                userDetail.setCompany(StringUtils.filterOffUtf8Mb4(currentWorkEdit.getText().toString()));
            }
            if (homeFilled) {//有原始住宅信息
                userDetail.setLivingAddress(this.userDetail.getLivingAddress());
                userDetail.setLivingAddressCode(this.userDetail.getLivingAddressCode());
            } else {//无原始住宅信息
                // Picker name with full-width commas removed, followed by the filtered detail
                // text, e.g. area "X，Y" and detail "Z" give "XYZ".
                userDetail.setLivingAddress(homeEdit.getText().toString().replace("，", "") + StringUtils.filterOffUtf8Mb4(homeDetailEdit.getText().toString()));
                userDetail.setLivingAddressCode(Integer.parseInt(livingAddressCode));
            }

            saveUserDetail(userDetail);
        }
    }

    /**
     * 显示城市选择控件
     */
    private void showAddressPicker() {
        // Reuses the activity's wheelView when present, else creates a new popup; the confirm
        // listener is set again on each call.
        CalApplyActivity parent = (CalApplyActivity) getActivity();
        PlacePickerPopup placeWheelPopup = parent.wheelView;
        if (placeWheelPopup == null) {
            placeWheelPopup = new PlacePickerPopup(getContext());
        }
        placeWheelPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        final PlacePickerPopup popup = placeWheelPopup;
        placeWheelPopup.setOnConfirmListener(new PlacePickerPopup.OnConfirmListener() {
            @Override
            public void onConfirmed(String addressName, String cityCode) {
                homeEdit.setText(addressName);
                popup.dismiss();
                // Kept as the raw string from the picker until submit parses it.
                livingAddressCode = cityCode;
            }
        });
    }

    /**
     * One instance per edit field, but each checks the fields of the current step rather than the
     * field that changed.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (currentStep == 0) {
                if (purposeEdit.getText().toString().replace(" ", "").length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            } else if (currentStep == 1) {
                // Looks only at the typed text, not workFilled, so typing then clearing here
                // disables Next even if Yes is selected.
                if (currentWorkEdit.getText().toString().replace(" ", "").length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            } else if (currentStep == 2) {
                // Any value starting with "0" is wiped whole, e.g. typing "0" or pasting "05"
                // empties the field; the clear triggers this callback again with length 0, keeping
                // Next disabled.
                if (incomeEdit.getText().length() > 0 && incomeEdit.getText().toString().startsWith("0")) {
                    incomeEdit.getText().clear();
                    nextButton.setEnabled(false);
                } else if (incomeEdit.getText().length() == 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }else if(currentStep == 3){
                // Raw lengths here, so a detail of only spaces enables Next while typing, though
                // updateNextButton would reject it.
                if (homeEdit.getText().length() > 0 && homeDetailEdit.getText().length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        }

        /**
         * Only onTextChanged is used; the other two callbacks do nothing.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
}
