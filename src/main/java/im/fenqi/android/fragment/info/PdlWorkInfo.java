/*
 * A loan-application step that collects work details: company name, a leader's mobile number
 * (typed or picked from contacts), a job position chosen in SelectActivity and a join date from a
 * date picker. onRestoreData is the single validator that every input path calls. It enables the
 * OK button only when all fields are valid and contacts can be read, and at that moment it
 * persists the entries through saveLocalValues. restoreLocalValues reloads those entries when the
 * activity is created, and the static ReCheck later copies them into a User. onAttach must run
 * before onDateSet, and onCreateView before onActivityCreated, because those later calls use the
 * format and views the earlier ones create.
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
import im.fenqi.android.fragment.dialog.DatePickerFragment;
import im.fenqi.android.model.Contact;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.ContactUtils;
import im.fenqi.android.utils.DateUtils;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.ContactPicker;
import im.fenqi.android.view.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PdlWorkInfo extends StepFragment implements TextWatcher, DatePickerFragment.DateSetListener, ContactPicker.ContactSelectListener {

    private EditText companyName;
    private EditText leaderPhone;
    private TextView jobNameView;
    private TextView jobEntryView;
    private Button okButton;
    /**
     * Created in onCreateView or onActivityResult, whichever needs it first, so a contact-pick
     * result can always be forwarded.
     */
    private ContactPicker pickerHelper;

    /**
     * Built in onAttach from a string resource and used only by onDateSet to turn the picked date
     * into dateJoined.
     */
    private SimpleDateFormat dateFormat;
    private String jobName;
    private String dateJoined;
    /**
     * Comes from the job-selection result or the stored "jobNameValue"; both sources fall back to
     * 16 when no value is present.
     */
    private int jobPositionType;
    /**
     * Set once a job name is picked or restored; onRestoreData requires it, so a job must be
     * chosen before OK is enabled.
     */
    private boolean hasJobName = false;
    /**
     * Sticky once true: checkContactsAccess stops recounting contacts and no longer shows its
     * error.
     */
    private boolean contactsReadable = false;


    /**
     * Fills gaps in a User from values this fragment saved locally. Phone and join date are taken
     * only when the user's own value is empty, but a stored job type replaces a different one on
     * the user.
     */
    public static void ReCheck(User user){
        if(TextUtils.isEmpty(user.getLeaderPhone())){
            user.setLeaderPhone(getStepFragmentLocalValue(PdlWorkInfo.class, "phoneEditText"));
        }
        // -1 means nothing was stored, so the user's job type is left alone; for example, a stored
        // 3 with the user at 5 sets 3.
        int job_name_value =  getStepFragmentLocalValue(PdlWorkInfo.class, "jobNameValue",-1);
        if(job_name_value!=-1 && user.getJobPositionType()!= job_name_value)
            user.setJobPositionType(job_name_value);
        if(TextUtils.isEmpty(user.getDateJoined())){
            user.setDateJoined(getStepFragmentLocalValue(PdlWorkInfo.class, "jobEntryValue"));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        onRestoreData();
    }

    /**
     * A contact count of zero is treated as unreadable and shows an error each time this is called
     * until a count is non-zero. Validation always runs afterwards, so the OK state reflects the
     * new flag.
     */
    private void checkContactsAccess() {
        if (!contactsReadable) {
            contactsReadable = ContactUtils.getContactsCount(getStepActivity()) != 0;
            if (!contactsReadable)
                showMessage(getStringSafe(R.string.error_cannot_read_contact));
        }
        onRestoreData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every condition must hold: a non-empty phone that PhoneUtils accepts as mobile, a picked
     * job, a non-empty company name, a join date and readable contacts. If any fails, OK is
     * disabled and nothing is saved. If all pass, the values are saved locally and stale errors
     * are cleared, so each valid edit is persisted at once.
     */
    @Override
    protected void onRestoreData() {
        String companyNameValue = companyName.getText().toString();
        String phoneValue = leaderPhone.getText().toString();

        if (TextUtils.isEmpty(phoneValue) || !PhoneUtils.isMobileNum(phoneValue) || !hasJobName ||
                    TextUtils.isEmpty(companyNameValue)||TextUtils.isEmpty(dateJoined) || !contactsReadable) {
                okButton.setEnabled(false);
        } else {
            saveLocalValues();
            companyName.setError(null);
            leaderPhone.setError(null);
            okButton.setEnabled(true);
        }
    }




    @Override
    public int getTitleId() {
        return R.string.work_info_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The "scanner" entry must be present in the save bundle. A non-empty factory name fills
        // the field and locks it, so no watcher is needed; otherwise the field is watched so
        // typing revalidates.
        PaydayloanScanner ocrInfo = getSaveDataBundle().getParcelable("scanner");
        String companyNameValue = ocrInfo.getFactoryName();
        if(!TextUtils.isEmpty(companyNameValue)){
            companyName.setText(companyNameValue);
            companyName.setEnabled(false);
        }else{
            companyName.addTextChangedListener(this);
        }
        // Runs here because the views from onCreateView must exist before stored values are
        // written into them.
        restoreLocalValues();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2 is the request code used when the job view starts SelectActivity; a cancelled or empty
        // result leaves the previous job in place.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {      //data intent get jobname
                jobName = data.getStringExtra("jobName");
                // 16 is used when the result carries no "job_name_value" extra.
                jobPositionType = data.getIntExtra("job_name_value", 16);
                jobNameView.setText(jobName);
                hasJobName = true;
                onRestoreData();
            }
        } else if (requestCode == 1000) {
            if (null == pickerHelper) {
                pickerHelper = new ContactPicker();
            }
            pickerHelper.onPickResult(this, this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so the format exists before any date can be set.
        dateFormat = new SimpleDateFormat(getStringSafe(R.string.job_entry_time_format));
    }

    @Override
    public void onContactSelect(Contact contact) {
        String phoneValue = contact.getMobile();

        leaderPhone.setError(null);
        leaderPhone.setText(phoneValue);
        // Moves the cursor to the end of the inserted number; validation then runs directly,
        // whether or not the text watcher is attached.
        leaderPhone.setSelection(phoneValue.length());

        onRestoreData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (null == pickerHelper)
            pickerHelper = new ContactPicker();

        View root = inflater.inflate(R.layout.fragment_paydayloan_work, container, false);
        leaderPhone = (EditText) root.findViewById(R.id.leader_phone);
        leaderPhone.setTag(R.id.control_id, "phone");
        companyName = (EditText) root.findViewById(R.id.company_name);
        companyName.setTag(R.id.control_id, "company_name");
        ((Button) root.findViewById(R.id.contact_choose)).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                pickerHelper.launchPick(PdlWorkInfo.this);
            }
        });

        jobNameView = (TextView) root.findViewById(R.id.job);
        jobNameView.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = SelectActivity.getJobNameIntent(getAppId());
                // The result comes back to onActivityResult with request code 2.
                startActivityForResult(intent, 2);
            }
        });

        jobEntryView = (TextView) root.findViewById(R.id.job_entry);
        jobEntryView.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                DatePickerFragment dialog = new DatePickerFragment();
                // The dialog reports back through onDateSet on this fragment.
                dialog.setDateSetListener(PdlWorkInfo.this);
                dialog.show(getFragmentManager(), "datePicker");
            }
        });

        okButton = (Button) root.findViewById(R.id.btn_ok);
        // Copies the fields into the "user" parcelable, sets the company phone to null and sends a
        // four-line summary (company, phone, job name, join date) to the next step.
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                String companyNameValue = companyName.getText().toString();
                String phoneValue = leaderPhone.getText().toString();
                User user = getSaveDataBundle().getParcelable("user");
                user.setCompanyName(companyNameValue);
                user.setCompanyPhone(null);
                user.setLeaderPhone(phoneValue);
                user.setJobPositionType(jobPositionType);
                user.setDateJoined(dateJoined);

                StringBuilder info = new StringBuilder();
                info.append(companyNameValue).append("\n")
                        .append(phoneValue).append("\n")
                        .append(jobName).append("\n")
                        .append(dateJoined);
                Bundle data = new Bundle();
                data.putString("check_info", info.toString());
                data.putInt("title", R.string.work_info_title);
                data.putBoolean("data", true);
                next(data);
            }
        });
        // Starts disabled; only onRestoreData turns it on.
        okButton.setEnabled(false);

        return root;
    }


    
    @Override
    public void onDateSet(int year, int month, int day) {
        // Starts from the current time and replaces only year, month and day; month goes straight
        // into Calendar.MONTH, which counts from 0.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);

        // A date that DateUtils says is after now is rejected and dateJoined keeps its old value.
        // An accepted date is formatted, shown, and then triggers a contacts check, which also
        // revalidates.
        if (!DateUtils.isAfterNow(calendar.getTime())) {
            dateJoined = dateFormat.format(calendar.getTime());
            jobEntryView.setText(dateJoined);
            checkContactsAccess();
        } else {
            showMessage(getStringSafe(R.string.error_illegal_job_entry));
        }
    }

    @Override
    public void onPause() {
        // The phone watcher is attached only while resumed, paired with onResume; the company-name
        // watcher from onActivityCreated stays attached.
        leaderPhone.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        leaderPhone.addTextChangedListener(this);
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // Each time the step becomes visible, contacts are rechecked until readable.
        checkContactsAccess();
    }

    /**
     * The stored phone wins over the user's leader phone, and the stored join date wins over the
     * user's date. The job name comes only from local storage, so without it hasJobName is false.
     * The final validation may save the values straight back.
     */
    protected  void restoreLocalValues(){
        User user = getSaveDataBundle().getParcelable("user");
        String phoneNumber = getLocalValue("phoneEditText");
        LogUtils.d("PaydayloanWorkInfo", "initView phone:" + phoneNumber);
        if(!TextUtils.isEmpty(phoneNumber))
            leaderPhone.setText(phoneNumber);
        else{
            if(user != null && !TextUtils.isEmpty(user.getLeaderPhone())){
                leaderPhone.setText(user.getLeaderPhone());
            }
        }

        jobName = getLocalValue("jobValue");
        // 16 again serves as the fallback job type when nothing is stored.
        jobPositionType = getLocalValue("jobNameValue",16);
        if(!TextUtils.isEmpty(jobName)){
            jobNameView.setText(jobName);
            hasJobName = true;
        }else{
            hasJobName = false;
        }
        dateJoined = getLocalValue("jobEntryValue");
        if(!TextUtils.isEmpty(dateJoined)){
            jobEntryView.setText(dateJoined);
        }else{
            if(user != null && !TextUtils.isEmpty(user.getDateJoined())){
                dateJoined = user.getDateJoined();
                jobEntryView.setText(dateJoined);
            }
        }

        onRestoreData();
    }

    protected void saveLocalValues(){
        String phone = leaderPhone.getText().toString();
        // An empty phone is not written, so a stored number is never blanked. The other three
        // values are written as they are.
        if(!TextUtils.isEmpty(phone)){
            setLocalValue("phoneEditText",phone);
        }
        setLocalValue("jobNameValue",jobPositionType);
        setLocalValue("jobValue",jobName);
        setLocalValue("jobEntryValue",dateJoined);
    }


}
