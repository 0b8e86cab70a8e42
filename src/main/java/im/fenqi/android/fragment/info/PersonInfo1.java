/*
 * The first personal-info step collects name, ID number, QQ and company name, and prefills name
 * and ID from a scanned ID-card result when one is present. Each text change re-runs the validity
 * check that gates the submit button. Submitting writes the values into the DataManager user,
 * stores that user in the step bundle under "user", and passes a text summary to the next step.
 */
package im.fenqi.android.fragment.info;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.exidcard.ExIDCardResult;

import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.IdCardUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class PersonInfo1 extends StepFragment implements TextWatcher, View.OnFocusChangeListener {

    private EditText nameEdit;
    private EditText idEdit;
    private EditText qqEdit;
    private EditText companyEdit;
    private Button submitButton;


    /**
     * All four fields are rechecked on each change. The button enables only when name and company
     * are non-empty, the ID validates and QQ is all digits; for example, QQ "12a" fails
     * isDigitsOnly and keeps it disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String nameValue = nameEdit.getText().toString();
        String idValue = idEdit.getText().toString();
        String qqValue = qqEdit.getText().toString();
        String companyValue = companyEdit.getText().toString();

        // IDCardValidate returns a string resource id, and only R.string.id_correct counts as
        // valid.
        if (TextUtils.isEmpty(nameValue) || TextUtils.isEmpty(idValue) || IdCardUtils.IDCardValidate(idValue) != R.string.id_correct
                || TextUtils.isEmpty(qqValue) || !TextUtils.isDigitsOnly(qqValue) || TextUtils.isEmpty(companyValue)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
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
        View root = inflater.inflate(R.layout.fragment_info_person1, container, false);

        nameEdit = (EditText) root.findViewById(R.id.person_name);
        nameEdit.addTextChangedListener(this);

        idEdit = (EditText) root.findViewById(R.id.person_id);
        idEdit.addTextChangedListener(this);
        // Only the ID field gets a focus listener, so it alone shows an inline error.
        idEdit.setOnFocusChangeListener(this);

        qqEdit = (EditText) root.findViewById(R.id.person_qq);
        qqEdit.addTextChangedListener(this);

        companyEdit = (EditText) root.findViewById(R.id.company_name);
        companyEdit.addTextChangedListener(this);

        submitButton = (Button) root.findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                String nameValue = nameEdit.getText().toString();
                String idValue = idEdit.getText().toString();
                String qqValue = qqEdit.getText().toString();
                String companyValue = companyEdit.getText().toString();

                Bundle bundle = getSaveDataBundle();
                // The shared user is updated in place and then placed in this step's bundle.
                User user = DataManager.getInstance().getUser();
                user.setIdName(nameValue);
                user.setIdNumber(idValue);
                user.setQq(qqValue);
                user.setCompanyName(companyValue);
                bundle.putParcelable("user", user);

                // The four-line summary prefixes the QQ number with "QQ ".
                StringBuilder info = new StringBuilder();
                info.append(nameValue).append("\n")
                        .append(idValue).append("\n")
                        .append("QQ ").append(qqValue).append("\n")
                        .append(companyValue);
                Bundle data = new Bundle();
                data.putString("check_info", info.toString());

                next(data);
            }
        });
        // Disabled until afterTextChanged finds all fields valid.
        submitButton.setEnabled(false);

        return root;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when focus leaves the field and the form is still invalid. An empty ID gets no
        // error; only a non-empty ID that fails validation does.
        if(hasFocus || submitButton.isEnabled()){
            return;
        }
        switch(v.getId()){
            case R.id.person_id:
                String idValue = idEdit.getText().toString();
                if (!TextUtils.isEmpty(idValue)
                        && IdCardUtils.IDCardValidate(idValue) != R.string.id_correct) {
                    idEdit.setError(getStringSafe(R.string.error_invalid_id));
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        nameEdit.requestFocus();
        showIMM(nameEdit);

        // This runs on every visit. A scan result fills name and ID where its values are
        // non-empty, and setText triggers validation. With no result, both fields are cleared,
        // which discards anything typed there before.
        ExIDCardResult idcardInfo = getSaveDataBundle().getParcelable("ExIDCardResult");
        if(idcardInfo != null){
            String nameValue = idcardInfo.getName();
            if(!TextUtils.isEmpty(nameValue)){
                nameEdit.setText(nameValue);
            }
            String idValue = idcardInfo.getCardnum();
            if(!TextUtils.isEmpty(idValue)){
                idEdit.setText(idValue);
            }
        }else{
            nameEdit.setText("");
            idEdit.setText("");
        }
    }
}
