/*
 * Collects a QQ number, a living address and a marital status for one step of a multi-step form,
 * then writes them into the saved-data "user" object before moving on. The marital options come
 * from a "marriageStatus" enum request; the spinner shows them, and enumTypes keeps them in the
 * same order so a spinner position can be mapped back to a numeric value. Each text edit or
 * spinner pick reruns onRestoreData, which enables the OK button only when every field is valid
 * and then stores the values as local step values. restoreLocalValues and the static ReCheck read
 * those same keys back: the first prefers stored values over the user's fields, and the second
 * fills the user from them.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.EnumType;
import im.fenqi.android.model.User;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.view.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QQInfo extends StepFragment implements TextWatcher, AdapterView.OnItemSelectedListener {
    private EditText qqInput;
    private EditText addressInput;
    private Spinner maritalSpinner;
    private Button okButton;
    /**
     * Marital options in spinner order, so position i maps to enumTypes.get(i).getValue(); null
     * until the list is loaded or restored from saved state.
     */
    private ArrayList<EnumType> enumTypes;

    /**
     * Fills a user from this step's stored values: QQ and address only where the user's field is
     * empty, while a stored marital status replaces the user's status.
     */
    public static void ReCheck(User user) {
        if (TextUtils.isEmpty(user.getQq())) {
            user.setQq(getStepFragmentLocalValue(QQInfo.class, "qqEditText"));
        }
        if (TextUtils.isEmpty(user.getLivingAddress())) {
            user.setLivingAddress(getStepFragmentLocalValue(QQInfo.class, "liveEditText"));
        }
        // A result of -1 is treated as no stored status and leaves the user's status unchanged.
        int marryStatus = getStepFragmentLocalValue(QQInfo.class, "maritalSpinner", -1);
        if (marryStatus != -1) {
            if (user.getMarriageStatus() != marryStatus) {
                user.setMarriageStatus(marryStatus);
            }
        }
    }

    private void loadMaritalStatus() {
        // The request is skipped while isProgressShowing() reports true, so a second call made
        // during a pending load starts nothing.
        if (!isProgressShowing()) {
            setProgressVisible(true);
            FenqiApi.getInstance().getEnumTypes("marriageStatus", new BaseCallback<ArrayList<EnumType[]>>(this) {
                @Override
                public void onFailed(int code, String message, String detail) {
                    showMessage(message);
                }

                @Override
                public void onFinish() {
                    setProgressVisible(false);
                }

                @Override
                public void onSuccess(ArrayList<EnumType[]> result) {
                    // Only the first array of the result is used; the copy kept in enumTypes backs
                    // position-to-value lookups and saved state.
                    enumTypes = new ArrayList<>(Arrays.asList(result.get(0)));
                    ArrayAdapter<EnumType> adapter = new ArrayAdapter<>(getStepActivity(),
                            android.R.layout.simple_spinner_item, result.get(0));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    maritalSpinner.setAdapter(adapter);

                    User user = getSaveDataBundle().getParcelable("user");
                    // Selection priority is the locally stored value, then the user's status; e.g.
                    // stored -1 with user status 2 selects the option whose value is 2.
                    int selected = getLocalValue("maritalSpinner", -1);
                    if(selected == -1 && user != null) {
                        selected = user.getMarriageStatus();
                    }
                    // Matches by value rather than position; if no option matches, the spinner
                    // keeps its default selection.
                    for(int i = 0; i < enumTypes.size(); ++i) {
                        if(selected == enumTypes.get(i).getValue()) {
                            maritalSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getTitleId() {
        return R.string.qq_info_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the option list so position lookups in onRestoreData and saveLocalValues
            // have values before any reload.
            enumTypes = savedInstanceState.getParcelableArrayList("maritalSpinner");
        }
        // Runs after onCreateView, because it writes into the input views that onCreateView
        // created.
        restoreLocalValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_qq, container, false);
        qqInput = (EditText)view.findViewById(R.id.person_qq);
        qqInput.setTag(R.id.control_id, "qq");
        addressInput = (EditText)view.findViewById(R.id.live_now);
        addressInput.setTag(R.id.control_id, "address");
        maritalSpinner = (Spinner)view.findViewById(R.id.person_marital_status);
        maritalSpinner.setOnItemSelectedListener(this);
        okButton = (Button)view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                String qqNum = qqInput.getText().toString();
                // Whitespace, including line breaks, is stripped before the check and before
                // storing, so "No. 5 Road" becomes "No.5Road".
                String address = addressInput.getText().toString().replaceAll("\\s|\t|\r|\n","");;

                // an address made only of digits is rejected
                String regex = "[0-9]*";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(address);
                // The pattern also matches zero digits, so an address that was only whitespace is
                // empty after stripping and is rejected as well.
                if(m.matches()){
                    addressInput.setError(getStringSafe(R.string.error_illegal_living_address));
                    // Puts the cursor at the end and focuses the field so the error shows there.
                    addressInput.setSelection(addressInput.getText().toString().length());
                    addressInput.requestFocus();
                }else {
                    int marryStatusPos = maritalSpinner.getSelectedItemPosition();
                    // Maps the spinner position to its enum value through enumTypes, which shares
                    // the adapter's order.
                    int marryStatus = enumTypes.get(marryStatusPos).getValue();
                    String marryStatusString = maritalSpinner.getSelectedItem().toString();
                    User user = getSaveDataBundle().getParcelable("user");
                    user.setQq(qqNum);
                    user.setLivingAddress(address);
                    user.setMarriageStatus(marryStatus);

                    // Builds a three-line summary, e.g. "QQ 12345", then the address, then the
                    // marital label, which is passed to next() under "check_info" with the title.
                    StringBuilder sb = new StringBuilder();
                    sb.append("QQ ").append(qqNum).append("\n")
                            .append(address).append("\n")
                            .append(marryStatusString);
                    Bundle b = new Bundle();
                    b.putString("check_info", sb.toString());
                    b.putInt("title", R.string.qq_info_title);
                    QQInfo.this.next(b);
                }
            }
        });
        // Stays disabled until onRestoreData finds every field valid.
        okButton.setEnabled(false);
        return view;
    }

    @Override
    @Instrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemSelected(this, parent, view, position, id);
        // Picks made before the list exists are ignored, because enumTypes is needed to describe
        // the choice.
        if (enumTypes != null) {
            // Reports the chosen option's description under the marital-status label, then
            // revalidates the form.
            UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), getString(R.string.person_marital_status), enumTypes.get(position).getDescription(), null);
            onRestoreData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPause() {
        // Text listeners are attached only while resumed.
        qqInput.removeTextChangedListener(this);
        addressInput.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        qqInput.addTextChangedListener(this);
        // Attaching here, after onActivityCreated has restored the text, keeps that restore from
        // firing afterTextChanged; restoreLocalValues calls onRestoreData itself instead.
        addressInput.addTextChangedListener(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the option list so onActivityCreated can restore it after recreation.
        outState.putParcelableArrayList("maritalSpinner", enumTypes);
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // The list is requested once and then kept in memory or in saved state; a rebuilt view
        // whose spinner has no adapter asks for it again.
        if(enumTypes == null || maritalSpinner.getAdapter() == null) {
            loadMaritalStatus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit revalidates the form and, when it is valid, saves the values.
        onRestoreData();
    }

    @Override
    protected void onRestoreData() {
        String qq = qqInput.getText().toString();
        String address = addressInput.getText().toString();
        int marriagePos = maritalSpinner.getSelectedItemPosition();
        // Position 0 counts as no marital choice, and the QQ must be non-empty digits; e.g. "12a",
        // or an empty address, keeps the button disabled.
        if (TextUtils.isEmpty(qq) || !TextUtils.isDigitsOnly(qq) || TextUtils.isEmpty(address) || marriagePos <= 0 || enumTypes == null) {
            okButton.setEnabled(false);
        } else {
            // Values are stored only when the whole form is valid, so partial input is not saved
            // here.
            saveLocalValues();
            // Clears any error shown on the inputs, such as the one a rejected submit set.
            qqInput.setError(null);
            addressInput.setError(null);
            okButton.setEnabled(true);
        }
    }

    /**
     * Empty text is not stored, so an earlier stored value stays; the marital value is stored only
     * once enumTypes exists.
     */
    protected void saveLocalValues() {
        String qq = qqInput.getText().toString();
        String address = addressInput.getText().toString();
        if(!TextUtils.isEmpty(qq)) {
            setLocalValue("qqEditText", qq);
        }
        if(!TextUtils.isEmpty(address)) {
            setLocalValue("liveEditText", address);
        }
        int marriagePos = maritalSpinner.getSelectedItemPosition();
        if(enumTypes != null) {
            setLocalValue("maritalSpinner", enumTypes.get(marriagePos).getValue());
        }
    }

    /**
     * Fills the inputs from stored local values first and from the user's QQ and address second;
     * the spinner is set later, after its list loads in loadMaritalStatus.
     */
    protected void restoreLocalValues() {
        User user = getSaveDataBundle().getParcelable("user");
        String qq = getLocalValue("qqEditText");
        if(!TextUtils.isEmpty(qq)) {
            qqInput.setText(qq);
        } else if(user != null && !TextUtils.isEmpty(user.getQq())) {
            qqInput.setText(user.getQq());
        }

        String address = getLocalValue("liveEditText");
        if(!TextUtils.isEmpty(address)) {
            addressInput.setText(address);
        } else if(user != null && !TextUtils.isEmpty(user.getLivingAddress())) {
            addressInput.setText(user.getLivingAddress());
        }
        // Revalidates here because the text listeners are not yet attached when this runs from
        // onActivityCreated.
        onRestoreData();
    }
}
