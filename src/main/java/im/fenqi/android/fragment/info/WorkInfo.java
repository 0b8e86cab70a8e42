/*
 * Collects the applicant's company name, company phone and job position, and enables OK only once
 * all three are valid and the device's contacts could be read. Text edits, the job-picker result,
 * the contact picker and the visibility check all lead to onRestoreData, which re-validates the
 * form and, when it passes, persists the fields as local values. restoreLocalValues refills the
 * form from those local values, falling back to the user in the save-data bundle. The static
 * ReCheck copies the same local values into a User from outside the fragment. OK writes the fields
 * onto the bundle's user and hands a summary bundle to next.
 */
package im.fenqi.android.fragment.info;

import android.app.Activity;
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
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.activity.SelectActivity;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.Contact;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.ContactUtils;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.ContactPicker;
import im.fenqi.android.view.ContactPicker.ContactSelectListener;
import im.fenqi.android.view.DebouncedClickListener;

public class WorkInfo extends StepFragment implements TextWatcher, ContactSelectListener {

    private Button okButton;
    private EditText companyPhoneEditText, companyNameEditText;
    private TextView jobTextView;
    /**
     * Display text of the chosen job, appended as the last line of the check_info summary.
     */
    private String jobName;
    /**
     * Numeric job position written to the user; 16 whenever the picker result or the stored local
     * value does not supply one.
     */
    private int jobNameValue;
    /**
     * hasJobName becomes true once a job is picked or a non-empty one is restored;
     * contactsReadable is set only by checkContactsPermission, and both gate the OK button.
     */
    private boolean hasJobName = false, contactsReadable = false;
    /**
     * Created on demand in both onCreateView and onActivityResult, so whichever runs first finds
     * an instance.
     */
    private ContactPicker contactPicker;

    @Override
    public int getTitleId() {
        return R.string.work_info_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contactPicker == null) {
            contactPicker = new ContactPicker();
        }
        View ret = inflater.inflate(R.layout.fragment_info_work, container, false);
        companyPhoneEditText = (EditText) ret.findViewById(R.id.company_phone);
        companyPhoneEditText.setTag(R.id.control_id, "phone");
        companyNameEditText = (EditText) ret.findViewById(R.id.company_name);
        companyNameEditText.setTag(R.id.control_id, "company_name");
        Button contact = (Button) ret.findViewById(R.id.contact_choose);
        contact.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                contactPicker.launchPick(WorkInfo.this);
            }
        });
        jobTextView = (TextView) ret.findViewById(R.id.job);
        jobTextView.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = SelectActivity.getJobNameIntent(getAppId());
                // Request code 2 is the one onActivityResult matches to read the chosen job.
                startActivityForResult(intent, 2);
            }
        });
        okButton = (Button) ret.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                String companyName = companyNameEditText.getText().toString();
                String companyPhone = companyPhoneEditText.getText().toString();

                // Requires a User under "user" in the save-data bundle; the fields are written
                // onto it, and the leader phone is cleared.
                User user = getSaveDataBundle().getParcelable("user");
                user.setCompanyName(companyName);
                user.setCompanyPhone(companyPhone);
                user.setLeaderPhone(null);
                user.setJobPositionType(jobNameValue);

                // The summary is the three values on separate lines, e.g. "Acme", "01012345678"
                // and "Engineer" joined by newlines.
                StringBuilder builder = new StringBuilder();
                builder.append(companyName).append("\n").append(companyPhone).append("\n")
                        .append(jobName);

                Bundle bundle = new Bundle();
                bundle.putString("check_info", builder.toString());
                bundle.putInt("title", R.string.work_info_title);
                next(bundle);
            }
        });
        // Starts disabled; only onRestoreData enables it, once validation passes.
        okButton.setEnabled(false);
        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-runs validation, which also saves local values when the form is valid.
        onRestoreData();
    }

    @Override
    public void onResume() {
        // Watchers are attached only while resumed, so the setText calls made by
        // restoreLocalValues in onActivityCreated do not trigger them; that method validates on
        // its own.
        companyPhoneEditText.addTextChangedListener(this);
        companyNameEditText.addTextChangedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        companyPhoneEditText.removeTextChangedListener(this);
        companyNameEditText.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                jobName = data.getStringExtra("jobName");
                // Falls back to 16, the same default restoreLocalValues uses.
                jobNameValue = data.getIntExtra("job_name_value", 16);
                jobTextView.setText(jobName);
                hasJobName = true;
                onRestoreData();
            }
        } else if (requestCode == 1000) {
            // result of the contact picker
            if (contactPicker == null) {
                contactPicker = new ContactPicker();
            }
            // Passes this fragment as the ContactSelectListener, so a picked contact arrives in
            // onContactSelect.
            contactPicker.onPickResult(this, this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because restoreLocalValues writes into the views created there.
        restoreLocalValues();
    }

    /**
     * Each text field prefers its saved local value and uses the user's value only when the local
     * one is empty, e.g. an empty "companyEditText" with user company "Acme" fills in "Acme". The
     * job has no user fallback: an empty saved jobValue leaves hasJobName false.
     */
    protected void restoreLocalValues() {
        User user = getSaveDataBundle().getParcelable("user");
        String value = getLocalValue("companyEditText");
        if (!TextUtils.isEmpty(value)) {
            companyNameEditText.setText(value);
        } else if (user != null && !TextUtils.isEmpty(user.getCompanyName())) {
            companyNameEditText.setText(user.getCompanyName());
        }
        value = getLocalValue("phoneEditText");
        if (!TextUtils.isEmpty(value)) {
            companyPhoneEditText.setText(value);
        } else if (user != null && !TextUtils.isEmpty(user.getCompanyPhone())) {
            companyPhoneEditText.setText(user.getCompanyPhone());
        }
        jobName = getLocalValue("jobValue");
        jobNameValue = getLocalValue("jobNameValue", 16);
        if (!TextUtils.isEmpty(jobName)) {
            jobTextView.setText(jobName);
            hasJobName = true;
        } else {
            hasJobName = false;
        }
        onRestoreData();
    }

    /**
     * Empty text fields are not written, so clearing a field leaves the earlier stored value in
     * place; both job values are written every time.
     */
    protected void saveLocalValues() {
        String companyName = companyNameEditText.getText().toString();
        String companyPhone = companyPhoneEditText.getText().toString();
        if (!TextUtils.isEmpty(companyName)) {
            setLocalValue("companyEditText", companyName);
        }
        if (!TextUtils.isEmpty(companyPhone)) {
            setLocalValue("phoneEditText", companyPhone);
        }
        setLocalValue("jobNameValue", jobNameValue);
        setLocalValue("jobValue", jobName);
    }

    @Override
    protected void onRestoreData() {
        String companyName = companyNameEditText.getText().toString();
        String companyPhone = companyPhoneEditText.getText().toString();
        if (!TextUtils.isEmpty(companyPhone)
                && (PhoneUtils.isMobileNum(companyPhone) || PhoneUtils
                .isPhoneNum(companyPhone)) && hasJobName && !TextUtils.isEmpty(companyName)
                && contactsReadable) {
            saveLocalValues();
            companyNameEditText.setError(null);
            companyPhoneEditText.setError(null);
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private void checkContactsPermission() {
        // A count of zero, for whatever reason, counts as unreadable, shows the error and keeps OK
        // disabled.
        contactsReadable = ContactUtils.getContactsCount(getStepActivity()) != 0;
        if (!contactsReadable) {
            showMessage(getStringSafe(R.string.error_cannot_read_contact));
        }
        onRestoreData();
    }

    /**
     * Fills an empty company name or phone from WorkInfo's stored local values, and overrides the
     * job position whenever one is stored. -1 marks none stored: e.g. stored 3 and user 16 sets 3,
     * while nothing stored leaves 16.
     */
    public static void ReCheck(User user) {
        if (TextUtils.isEmpty(user.getCompanyName())) {
            user.setCompanyName(getStepFragmentLocalValue(WorkInfo.class, "companyEditText"));
        }
        if (TextUtils.isEmpty(user.getCompanyPhone())) {
            user.setCompanyPhone(getStepFragmentLocalValue(WorkInfo.class, "phoneEditText"));
        }
        int jobPositionType = getStepFragmentLocalValue(WorkInfo.class, "jobNameValue", -1);
        if (jobPositionType != -1 && user.getJobPositionType() != jobPositionType) {
            user.setJobPositionType(jobPositionType);
        }
    }

    @Override
    public void onContactSelect(Contact contact) {
        // Only the contact's mobile number is used, with the cursor placed after its last
        // character.
        String phone = contact.getMobile();
        companyPhoneEditText.setError(null);
        companyPhoneEditText.setText(phone);
        companyPhoneEditText.setSelection(phone.length());
        // Picker results come through onActivityResult, which runs before onResume re-attaches the
        // watchers, so validation is called explicitly.
        onRestoreData();
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // The contacts check repeats each time the step becomes visible, until one succeeds.
        if (!contactsReadable) {
            checkContactsPermission();
        }
    }
}
