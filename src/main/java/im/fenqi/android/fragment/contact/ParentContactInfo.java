/*
 * Builds the parent-contact form and keeps its OK button in step with the input. onRestoreData
 * enables OK only when the name and phone are non-blank and a relationship value is set. It is
 * re-run by the text watchers, which are attached only between onResume and onPause, and after
 * each picker result. The relationship text and value survive recreation through the saved-state
 * bundle. Pressing OK runs checkInputs and then opens the confirmation dialog. The dialog's OK
 * button comes back to onClick, which calls saveContact to send a single Contact.
 */
package im.fenqi.android.fragment.contact;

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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.activity.SelectActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.ContactConfirmDialog;
import im.fenqi.android.model.Contact;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.ContactUtils;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.utils.StringUtils;
import im.fenqi.android.view.ContactPicker;
import im.fenqi.android.view.DebouncedClickListener;

import java.util.ArrayList;

/**
 * Contact step for one parent: name and mobile, typed in or picked from the address book, and the
 * relationship chosen in SelectActivity's parent list. The user confirms the contact in a dialog,
 * it is sent with FenqiApi.addContacts, and the step advances only on success.
 */
public class ParentContactInfo extends StepFragment implements TextWatcher, View.OnClickListener,
        ContactPicker.ContactSelectListener {

    /**
     * Request code of the relationship picker. 1000 belongs to ContactPicker.
     */
    private static final int REQUEST_RELATIONSHIP = 1;

    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView relationshipView;
    private Button okButton;
    /**
     * The picker is created on first need in onCreateView or onActivityResult. It is a fragment
     * field, so it outlives the view.
     */
    private ContactPicker contactPicker;

    /**
     * Text and value of the chosen relationship; -1 while none is chosen.
     */
    private String relationshipText;
    /**
     * -1 is also the default read from the saved bundle and from the picker's result, so a missing
     * value counts as "none chosen".
     */
    private int relationshipValue = -1;

    @Override
    public int getTitleId() {
        return R.string.contact_info_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_parent_contact_info, container, false);
        if (contactPicker == null) {
            contactPicker = new ContactPicker();
        }
        nameEdit = (EditText) v.findViewById(R.id.contact_name);
        nameEdit.setTag(R.id.control_id, "parent_name");
        phoneEdit = (EditText) v.findViewById(R.id.contact_phone);
        phoneEdit.setTag(R.id.control_id, "parent_phone");

        relationshipView = (TextView) v.findViewById(R.id.relationship);
        relationshipView.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                // The picker intent is built for this screen's app id.
                Intent intent = SelectActivity.getRelationshipIntent(getAppId());
                // RelationShipFragment names the contact in its question and offers the parent
                // list.
                intent.putExtra("friend", nameEdit.getText().toString().trim());
                // This flag makes SelectActivity offer the parent relationships.
                intent.putExtra("parent", true);
                // The choice comes back to onActivityResult under REQUEST_RELATIONSHIP.
                startActivityForResult(intent, REQUEST_RELATIONSHIP);
            }
        });

        v.findViewById(R.id.btn_open_contact).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                pickContact();
            }
        });

        okButton = (Button) v.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                // Validation runs before the dialog, so input that fails checkInputs never reaches
                // the confirmation step.
                if (checkInputs()) {
                    ContactConfirmDialog confirmDialog = ContactConfirmDialog.newInstance(ParentContactInfo.this);
                    // The dialog shows the raw text, while saveContact later sends the trimmed,
                    // filtered name and the blank-stripped phone.
                    confirmDialog.setContent(nameEdit.getText().toString(), phoneEdit.getText().toString());
                    confirmDialog.show(getFragmentManager(), "ConfirmDialog");
                }
            }
        });
        // Stays disabled until a name, a phone and a relationship are there.
        okButton.setEnabled(false);

        if (savedInstanceState != null) {
            relationshipText = savedInstanceState.getString("relationship");
            // The bundle is null on first creation, which keeps the -1 "none chosen" default.
            relationshipValue = savedInstanceState.getInt("relationship_value", -1);
        }
        showRelationship();
        return v;
    }

    @Override
    public void onResume() {
        // The watchers are added here and removed in onPause as a pair. Adding them without the
        // matching removal would register this watcher twice after a pause and resume.
        nameEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        nameEdit.removeTextChangedListener(this);
        phoneEdit.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Calling super first lets the base class store its own state before the two relationship
        // keys are added.
        super.onSaveInstanceState(outState);
        outState.putString("relationship", relationshipText);
        outState.putInt("relationship_value", relationshipValue);
    }

    @Override
    protected void onRestoreData() {
        // Both fields are trimmed, so a name of "  " counts as empty and keeps OK disabled.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())
                || TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                || relationshipValue == -1) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    private void showRelationship() {
        if (!TextUtils.isEmpty(relationshipText)) {
            relationshipView.setText(relationshipText);
        } else {
            relationshipView.setText(null);
        }
    }

    /**
     * The name must be a real name (ContactUtils.isContactNameLegal) and the phone a mobile
     * number. A failing field gets its error and focus.
     */
    private boolean checkInputs() {
        String name = nameEdit.getText().toString().trim();
        // The phone is checked in the same blank-stripped form that saveContact sends.
        String phone = PhoneUtils.replaceBlank(phoneEdit.getText().toString());
        // The name is checked first. With both fields invalid, only the name shows an error and
        // takes the focus.
        if (!ContactUtils.isContactNameLegal(name)) {
            nameEdit.setError(getStringSafe(R.string.error_illegal_contact_name));
            nameEdit.requestFocus();
            return false;
        }
        if (!PhoneUtils.isMobileNum(phone)) {
            phoneEdit.setError(getStringSafe(R.string.error_invalid_phone));
            phoneEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void pickContact() {
        // A count of zero or below is reported as unreadable contacts, and the picker is not
        // launched.
        if (ContactUtils.getContactsCount(getStepActivity()) <= 0) {
            showMessage(getStringSafe(R.string.error_cannot_read_contact));
        } else {
            // The picked contact returns through onActivityResult under request code 1000.
            contactPicker.launchPick(this);
        }
    }

    private void saveContact() {
        // The visible progress blocks a second submission while one is in flight.
        if (isProgressShowing()) {
            return;
        }
        // The user comes from DataManager. With no logged-in user, the step closes instead of
        // sending.
        User user = DataManager.getInstance().getUser();
        if (user == null) {
            showMessage(getStringSafe(R.string.error_not_login));
            finish();
            return;
        }
        Contact contact = new Contact();
        // Only the name goes through filterOffUtf8Mb4; the phone only has its blanks removed.
        contact.setName(StringUtils.filterOffUtf8Mb4(nameEdit.getText().toString().trim()));
        contact.setMobile(PhoneUtils.replaceBlank(phoneEdit.getText().toString()));
        // OK is enabled only once onRestoreData has seen a value other than -1, so a real
        // relationship is expected here.
        contact.setRelationship(relationshipValue);
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact);

        // The progress shown here is what the guard at the top of this method checks, and onFinish
        // clears it.
        setProgressVisible(true);
        FenqiApi.getInstance().addContacts(user, contacts, new BaseCallback<String>(this) {
            @Override
            public void onSuccess(String response) {
                // The server's reply text is shown before the step advances.
                showMessage(response);
                next();
            }

            @Override
            public void onFailed(int code, String message, String detail) {
                showMessage(message);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RELATIONSHIP) {
            // If the picker is cancelled or returns no data, the earlier choice is kept.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The "friend" extra carries the contact's name into the picker and the chosen
                // relationship's text back out of it.
                relationshipText = data.getStringExtra("friend");
                relationshipValue = data.getIntExtra("friend_value", -1);
                showRelationship();
                onRestoreData();
            }
        } else if (requestCode == 1000) {
            if (contactPicker == null) {
                contactPicker = new ContactPicker();
            }
            // This fragment is passed both as the host and as the ContactSelectListener, so the
            // pick arrives in onContactSelect.
            contactPicker.onPickResult(this, this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onContactSelect(Contact contact) {
        // setText runs the watchers, which recompute whether OK is enabled.
        nameEdit.setError(null);
        phoneEdit.setError(null);
        nameEdit.setText(contact.getName());
        phoneEdit.setText(contact.getMobile());
        // The watchers are attached only while the fragment is resumed. This explicit call keeps
        // OK in step when the text is set outside that window.
        onRestoreData();
    }

    /**
     * Only the confirmation dialog's buttons reach this method.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the GrowingIO agent before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_action_ok:
                // The dialog is removed before saving, so it is gone while the request is in
                // flight.
                removeOldDialogByTag("ConfirmDialog");
                saveContact();
                break;
            // Cancelling only dismisses the dialog; the fields and the relationship stay as they
            // were.
            case R.id.btn_action_cancel:
                removeOldDialogByTag("ConfirmDialog");
                break;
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
        // Every edit to either field re-runs the OK-button check.
        onRestoreData();
    }
}
