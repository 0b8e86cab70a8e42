/*
 * Form step for the ID name and number. It fills the fields from locally saved values, falling
 * back to the bundled user. Any non-empty name or number in an "ExIDCardResult" argument then
 * overrides them, and its cropped OCR images are shown. Each text change reruns onRestoreData,
 * which enables OK only for valid input and saves that input locally. OK strips whitespace from
 * the name, writes both values into the bundled user and passes them as "check_info" to the next
 * step. The static ReCheck lets a later step refill empty fields.
 */
package im.fenqi.android.fragment.info;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.exidcard.ExIDCardResult;

import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.IdCardUtils;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.DebouncedClickListener;

@SuppressWarnings("unused")
public class IdInfo extends StepFragment implements TextWatcher, View.OnFocusChangeListener {
    private EditText nameEditText;
    private EditText idEditText;
    private Button okButton;
    private ImageView nameOcrImage;
    private ImageView idOcrImage;

    public IdInfo() {
    }

    /**
     * Fills only fields that are empty on the user, reading the values stored for IdInfo under the
     * key names saveInputs passes to setLocalValue; CheckIdInfo calls it before uploading.
     */
    public static void ReCheck(User user) {
        if (TextUtils.isEmpty(user.getIdName())) {
            user.setIdName(getStepFragmentLocalValue(IdInfo.class, "nameEditText"));
        }
        if (TextUtils.isEmpty(user.getIdNumber())) {
            user.setIdNumber(getStepFragmentLocalValue(IdInfo.class, "idEditText"));
        }
    }

    @Override
    protected void onRestoreData() {
        String name = nameEditText.getText().toString();
        String id = idEditText.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id) || IdCardUtils.IDCardValidate(id) != R.string.id_correct) {
            okButton.setEnabled(false);
        } else {
            nameEditText.setError(null);
            idEditText.setError(null);
            okButton.setEnabled(true);
            saveInputs();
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
        return R.string.idinfo_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These setText calls happen before onResume attaches the text watchers, which is why
        // onRestoreData is called explicitly at the end.
        restoreInputs();
        // Needs arguments to be set; the key matches what IdCardTips puts in the bundle it passes
        // to next().
        ExIDCardResult cardCode = getArguments().getParcelable("ExIDCardResult");
        // OCR values replace restored ones only when non-empty, so a blank recognized field keeps
        // the earlier text.
        if (cardCode != null) {
            String ocrName = cardCode.getName();
            LogUtils.d("IdInfo", "name:" + ocrName);
            if (!TextUtils.isEmpty(ocrName)) {
                nameEditText.setText(ocrName);
            }
            String ocrId = cardCode.getCardnum() ;
            LogUtils.d("IdInfo", "id:" + ocrId);
            if (!TextUtils.isEmpty(ocrId)) {
                idEditText.setText(ocrId);
            }

            String nameOcrPic = cardCode.getOcr_name_path();
            LogUtils.d("IdInfo", "ocr_name:" + nameOcrPic);
            if (!TextUtils.isEmpty(nameOcrPic)) {
                nameOcrImage.setVisibility(View.VISIBLE);
                nameOcrImage.setImageURI(Uri.parse("file://" + nameOcrPic));
            } else nameOcrImage.setVisibility(View.GONE);

            String idOcrPic = cardCode.getOcr_id_path();
            LogUtils.d("IdInfo", "ocr_id:" + idOcrPic);
            if (!TextUtils.isEmpty(idOcrPic)) {
                idOcrImage.setVisibility(View.VISIBLE);
                idOcrImage.setImageURI(Uri.parse("file://" + idOcrPic));
            } else idOcrImage.setVisibility(View.GONE);

        } else {
            LogUtils.d("IdInfo", "cardCode is null");
            nameOcrImage.setVisibility(View.GONE);
            idOcrImage.setVisibility(View.GONE);
        }
        onRestoreData();
        nameEditText.requestFocusFromTouch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_id, container, false);
        nameEditText = (EditText) view.findViewById(R.id.person_name);
        nameEditText.setTag(R.id.control_id, "name");
        nameOcrImage = (ImageView) view.findViewById(R.id.name_ocr);
        idOcrImage = (ImageView) view.findViewById(R.id.id_ocr);
        idEditText = (EditText) view.findViewById(R.id.person_id);
        idEditText.setTag(R.id.control_id, "id");

        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                String name = nameEditText.getText().toString();
                String id = idEditText.getText().toString();
                // \s removes every whitespace character, inner ones too, so "A B " becomes "AB";
                // writing it back also fires afterTextChanged, which saves the stripped name.
                String _name = name.replaceAll("\\s","");
                nameEditText.setText(_name);
                Bundle bundle = getSaveDataBundle();
                User user = bundle.getParcelable("user");
                // When no earlier step put a user in the bundle, the DataManager user is stored
                // there so CheckIdInfo reads the same object.
                if (user == null) {
                    user = DataManager.getInstance().getUser();
                    bundle.putParcelable("user", user);
                }
                user.setIdName(_name);
                user.setIdNumber(id);
                StringBuilder builder = new StringBuilder();
                builder.append(user.getIdName()).append("\n").append(user.getIdNumber());

                // The next step gets "name\nid" as check_info and the "title" key that
                // CheckPersonInfo.getTitleId reads from its arguments.
                Bundle result = new Bundle();
                result.putString("check_info", builder.toString());
                result.putInt("title", R.string.idcardtips_title);
                next(result);
            }
        });
        okButton.setEnabled(false);
        LocationTracker.UpdateGPS("idCheck");
        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Marks the id field only when it loses focus while OK is still disabled and the id is
        // non-empty; the listener is registered on idEditText alone.
        if (!hasFocus && !okButton.isEnabled()) {
            switch (v.getId()) {
                case R.id.person_id:
                    String id = idEditText.getText().toString();
                    if (!TextUtils.isEmpty(id)) {
                        int errResId = IdCardUtils.IDCardValidate(id);
                        if (errResId != R.string.id_correct) {
                            idEditText.setError(getStringSafe(R.string.error_invalid_id));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // Removed here and re-added in onResume so each listener is registered once; adding again
        // without removing would run the watcher twice per change.
        nameEditText.removeTextChangedListener(this);
        idEditText.setOnFocusChangeListener(null);
        idEditText.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        nameEditText.addTextChangedListener(this);
        idEditText.addTextChangedListener(this);
        idEditText.setOnFocusChangeListener(this);
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    protected void restoreInputs() {
        User user = getSaveDataBundle().getParcelable("user");
        // Locally saved values win over the bundled user's fields, one field at a time.
        String name = getLocalValue("nameEditText");
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
        } else {
            if(user != null && !TextUtils.isEmpty(user.getIdName()))
                nameEditText.setText(user.getIdName());
        }
        String id = getLocalValue("idEditText");
        if (!TextUtils.isEmpty(id)) {
            idEditText.setText(id);
        } else {
            if(user != null && !TextUtils.isEmpty(user.getIdNumber()))
                idEditText.setText(user.getIdNumber());
        }
        onRestoreData();
    }

    protected void saveInputs() {
        String name = nameEditText.getText().toString();
        String id = idEditText.getText().toString();
        // Empty fields are not saved, so an earlier saved value is kept.
        if(!TextUtils.isEmpty(name))
            setLocalValue("nameEditText", name);
        if(!TextUtils.isEmpty(id))
            setLocalValue("idEditText", id);
    }
}
