/*
 * Collects one contact for a cash loan application, either typed into the name and phone fields or
 * picked from the device contacts through ContactPicker. A text watcher enables Next only while
 * both fields are valid, and Next opens a confirmation dialog that is given this fragment, whose
 * onClick handles the dialog's OK and cancel ids. OK calls saveContact, which builds or updates
 * the single CLContact in the contacts list and sends the list with updateContact; next() advances
 * the flow only when the server answers true. Picking a contact replaces the list and starts
 * BackgroundServer the first time. The view also offers a hotline link that opens the dialer.
 */
package im.fenqi.android.fragment.apply;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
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
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.ContactConfirmDialog;
import im.fenqi.android.model.CLContact;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.model.Contact;
import im.fenqi.android.server.BackgroundServer;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.utils.ContactUtils;
import im.fenqi.android.utils.StringUtils;
import im.fenqi.android.view.ContactPicker;
import im.fenqi.android.view.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class ApplyCashloanContact extends StepFragment implements View.OnClickListener, ContactPicker.ContactSelectListener {

    private TextView hotTelView;

    private EditText nameEdit;

    private EditText phoneEdit;

    private Button nextButton;

    private Button openContactButton;

    private ContactConfirmDialog confirmDialog;

    protected ContactPicker contactPicker;

    /**
     * selectedIndex is not read or written by any method shown here.
     */
    private int selectedIndex = 0;

    /**
     * Holds at most one contact: saveContact adds one only when the list is empty, and
     * onContactSelect clears the list before adding one.
     */
    private List<CLContact> contacts = new ArrayList<>();

    /**
     * Refreshed on every pick attempt in pickContact.
     */
    private boolean hasContacts = false;

    /**
     * Makes sure BackgroundServer.start runs at most once per fragment instance.
     */
    private boolean backgroundStarted = false;

    @Override
    public int getTitleId() {
        return R.string.apply_cash_loan_contact_title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code used by the contact picker
        if (requestCode == 1000) {
            // The result can arrive before onCreateView has created the picker for this instance,
            // so one is made here.
            if (contactPicker == null) {
                contactPicker = new ContactPicker();
            }
            contactPicker.onPickResult(this, this, requestCode, resultCode, data);
        }
    }

    private void pickContact() {
        // The count is checked again on each click; with zero contacts, an error message is shown
        // and the picker is not launched.
        hasContacts = ContactUtils.getContactsCount(getStepActivity()) > 0;
        if (!hasContacts) {
            showMessage(getStringSafe(R.string.error_cannot_read_contact));
        } else {
            // contactPicker is not null here, because onCreateView creates it before this button's
            // listener is set.
            contactPicker.launchPick(this);
        }
    }

    private void saveContact() {
        CashLoanApplication application = getSaveDataBundle().getParcelable("application");
        if (application != null) {
            // With an empty list, a new contact is built from the fields; after a pick, the picked
            // entry keeps its ids and types, and only its name and content are overwritten with
            // what is now typed, so editing the phone after picking sends the edited number.
            if (contacts.size() == 0){
                CLContact contact = new CLContact();
                contact.setUserId(application.getUserId());
                contact.setAppId(application.getId());
                contact.setName(StringUtils.filterOffUtf8Mb4(nameEdit.getText().toString()));
                contact.setContent(phoneEdit.getText().toString());
                contact.setContentType(2);
                contact.setRelationship(3);
                contacts.add(contact);
            }else {
                contacts.get(0).setName(StringUtils.filterOffUtf8Mb4(nameEdit.getText().toString()));
                contacts.get(0).setContent(phoneEdit.getText().toString());
            }

            // The progress check keeps a second tap from sending a second request, but the list
            // has already been updated by then.
            if (!isProgressShowing()) {
                setProgressVisible(true);
                FenqiApi.getInstance().updateContact(application.getId(), contacts, new BaseCallback<Boolean>(this) {
                    @Override
                    public void onSuccess(final Boolean response) {
                        // A false response leaves the user on this step; onFinish still hides the
                        // progress.
                        if (getStepActivity() != null && response) {
                            next();
                        }
                    }

                    @Override
                    public void onFailed(int code, String message, String errorCode) {
                        if (getStepActivity() != null) {
                            showMessage(message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so progress is always hidden once
                        // the request ends, as long as the activity still exists.
                        if (getStepActivity() != null) {
                            setProgressVisible(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cash_loan_contact, container, false);
        if (contactPicker == null) {
            contactPicker = new ContactPicker();
        }
        nameEdit = (EditText) v.findViewById(R.id.contact_name);
        nameEdit.addTextChangedListener(new ContactTextWatcher(R.id.contact_name));

        phoneEdit = (EditText) v.findViewById(R.id.contact_phone);
        phoneEdit.addTextChangedListener(new ContactTextWatcher(R.id.contact_phone));

        nextButton = (Button) v.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                // A new dialog is created on each click and stored so onClick can dismiss it;
                // setContent is called after show.
                confirmDialog = ContactConfirmDialog.newInstance(ApplyCashloanContact.this);
                confirmDialog.show(getFragmentManager(), "ConfirmDialog");
                confirmDialog.setContent(nameEdit.getText().toString(), phoneEdit.getText().toString());
            }
        });
        nextButton.setEnabled(false);

        openContactButton = (Button) v.findViewById(R.id.btn_open_contact);
        openContactButton.setOnClickListener(new DebouncedClickListener(this) {

            @Override
            public void onNoDoubleClick(View v) {
                pickContact();
            }
        });

        hotTelView = (TextView) v.findViewById(R.id.hot_tel);
        hotTelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // ACTION_DIAL only opens the dialer with the hotline number from resources filled
                // in; the user still has to place the call.
                Uri uri = Uri.parse("tel:" + getString(R.string.apply_cash_loan_hot_tel));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Called with the "product" tag each time the view is built.
        LocationTracker.UpdateGPS("product");

        return v;
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_action_ok:
                // confirmDialog was stored before the dialog was shown, so it is set whenever
                // these buttons fire.
                confirmDialog.dismiss();
                saveContact();
                break;
            case R.id.btn_action_cancel:
                confirmDialog.dismiss();
                break;
        }
    }

    @Override
    public void onContactSelect(Contact contact) {
        // setText fires the text watchers, so Next is enabled or disabled to match the picked name
        // and number.
        nameEdit.setText(contact.getName());
        phoneEdit.setText(contact.getMobile());

        CashLoanApplication application = getSaveDataBundle().getParcelable("application");
        if (application != null) {
            CLContact clContact = new CLContact();
            clContact.setUserId(application.getUserId());
            clContact.setAppId(application.getId());
            clContact.setName(contact.getName());
            clContact.setContent(contact.getMobile());
            clContact.setContentType(2);
            clContact.setRelationship(3);
            // Each pick replaces the previous contact rather than adding a second one.
            contacts.clear();
            contacts.add(clContact);
            // Only a pick made while the bundle holds an application can start the background
            // service, and only the first such pick does.
            if (backgroundStarted == false) {
                backgroundStarted = true;
                BackgroundServer.start(getStepActivity());
            }
        }
    }

    /**
     * One watcher is attached to each field, and either field recomputes validity from both, so
     * editing the name also rechecks the phone length.
     */
    private class ContactTextWatcher implements TextWatcher {

        private int fieldId;

        public ContactTextWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            switch (fieldId) {
                case R.id.contact_name:
                case R.id.contact_phone:

                    // enable "next" only with a name and an 11-digit phone number
                    int nameSize = nameEdit.getText().length();
                    int phoneSize = phoneEdit.getText().length();
                    // Example: a name "A" with 10 phone characters keeps Next disabled, the 11th
                    // character enables it, and a 12th disables it again.
                    if (nameSize > 0 && phoneSize == 11) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    }
}
