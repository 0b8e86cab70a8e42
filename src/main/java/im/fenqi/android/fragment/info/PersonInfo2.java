/*
 * The second personal-info step takes a company phone and four spinner choices: job count, living
 * status, marital status and education. Position 0 of each spinner is treated as no choice.
 * onRestoreData is the shared validator, called from text changes and spinner selections, and it
 * enables submit only when the phone is valid and every spinner is past position 0. Submit maps
 * each selected position through a parallel integer array resource and updates the "user"
 * parcelable. It then sends a text summary to the next step along with the label for the finish
 * button.
 */
package im.fenqi.android.fragment.info;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class PersonInfo2 extends StepFragment implements TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private EditText companyPhoneEdit;
    private Spinner jobCountSpinner;
    private Spinner liveStatusSpinner;
    private Spinner maritalStatusSpinner;
    private Spinner educationSpinner;
    private Button submitButton;

    /**
     * The phone must be non-empty and accepted as either a mobile or a landline number. For
     * example, education at position 0 disables the button even when everything else is valid.
     */
    @Override
    protected void onRestoreData() {
        String companyPhoneValue = companyPhoneEdit.getText().toString();
        int jobCountValue = jobCountSpinner.getSelectedItemPosition();
        int liveStatusValue = liveStatusSpinner.getSelectedItemPosition();
        int maritalStatusValue = maritalStatusSpinner.getSelectedItemPosition();
        int educationValue = educationSpinner.getSelectedItemPosition();
        if (TextUtils.isEmpty(companyPhoneValue) || !(PhoneUtils.isMobileNum(companyPhoneValue) || PhoneUtils.isPhoneNum(companyPhoneValue)) ||
                jobCountValue == 0 || liveStatusValue == 0 || maritalStatusValue == 0 ||
                educationValue == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        onRestoreData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public int getTitleId() {
        return R.string.idcardtips_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info_person2, container, false);

        companyPhoneEdit = (EditText) root.findViewById(R.id.company_phone);
        // The text watcher and the spinner listeners all lead to onRestoreData, so any input
        // change revalidates.
        companyPhoneEdit.addTextChangedListener(this);
        companyPhoneEdit.setOnFocusChangeListener(this);

        jobCountSpinner = (Spinner) root.findViewById(R.id.job_count);
        jobCountSpinner.setOnItemSelectedListener(this);

        liveStatusSpinner = (Spinner) root.findViewById(R.id.person_live_status);
        liveStatusSpinner.setOnItemSelectedListener(this);

        maritalStatusSpinner = (Spinner) root.findViewById(R.id.person_marital_status);
        maritalStatusSpinner.setOnItemSelectedListener(this);

        educationSpinner = (Spinner) root.findViewById(R.id.person_education);
        educationSpinner.setOnItemSelectedListener(this);

        submitButton = (Button) root.findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                hiddenIMM();

                String phoneValue = companyPhoneEdit.getText().toString();
                String companyJobValue = jobCountSpinner.getSelectedItem().toString();
                int jobPosition = jobCountSpinner.getSelectedItemPosition();
                // Each value array is indexed by the spinner position, so it needs one entry per
                // spinner item in the same order.
                int jobValue = getResources().getIntArray(R.array.job_value)[jobPosition];
                int livePosition = liveStatusSpinner.getSelectedItemPosition();
                int liveValue = getResources().getIntArray(R.array.live_value)[livePosition];
                int maritalPosition = maritalStatusSpinner.getSelectedItemPosition();
                int maritalValue = getResources().getIntArray(R.array.marital_value)[maritalPosition];
                int educationPosition = educationSpinner.getSelectedItemPosition();
                int educationValue = getResources().getIntArray(R.array.education_value)[educationPosition];
                String livePatternValue = liveStatusSpinner.getSelectedItem().toString();
                String marriageStatusValue = maritalStatusSpinner.getSelectedItem().toString();
                String educationExpValue = educationSpinner.getSelectedItem().toString();
                
                // Only the company phone and marital value are written to the user taken from the
                // save bundle.
                User user = getSaveDataBundle().getParcelable("user");
                user.setCompanyPhone(phoneValue);
                user.setMarriageStatus(maritalValue);

                StringBuilder info = new StringBuilder();
                // The summary starts with the company-phone label and then lists the displayed
                // text of each chosen spinner item.
                info.append(getStringSafe(R.string.company_phone)).append(phoneValue).append("\n")
                        .append(companyJobValue).append("\n")
                        .append(livePatternValue).append("\n")
                        .append(marriageStatusValue).append("\n")
                        .append(educationExpValue);
                Bundle data = new Bundle();
                data.putString("check_info", info.toString());
                // Passes the label resource for the finish button to the next step along with the
                // summary.
                data.putInt("button_info", R.string.person_info_finish);
                next(data);
            }
        });
        // Disabled until onRestoreData sees a complete form.
        submitButton.setEnabled(false);

        return root;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only on focus loss while the form is invalid, and flags a non-empty phone that is
        // neither mobile nor landline.
        if(hasFocus || submitButton.isEnabled()){
            return;
        }
        switch(v.getId()){
            case R.id.company_phone:
                String phoneValue = companyPhoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneValue) && !PhoneUtils.isMobileNum(phoneValue)
                        && !PhoneUtils.isPhoneNum(phoneValue)) {
                    companyPhoneEdit.setError(getStringSafe(R.string.error_invalid_telephone));
                }
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is reported to the GrowingIO agent first, then the form is revalidated.
        VdsAgent.onItemSelected(this, parent, view, position, id);
        onRestoreData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // Focus and keyboard go to the phone field each time the step becomes visible.
        companyPhoneEdit.requestFocus();
        showIMM(companyPhoneEdit);
    }
}
