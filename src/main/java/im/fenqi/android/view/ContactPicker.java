/*
 * Starts the system contact picker from a StepFragment and turns the chosen contact into a Contact
 * with a name and one mobile number, handed to a ContactSelectListener. launchPick starts the pick
 * with request code 1000, and the host must pass its activity result to onPickResult. onPickResult
 * queries the contact and its numbers, then either reports at once or shows a ChooseDialog, whose
 * tap comes back through onItemSelect. The Contact lives in a field that is reused across picks,
 * so onItemSelect relies on onPickResult having filled it first.
 */
package im.fenqi.android.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.ChooseDialog;
import im.fenqi.android.model.Contact;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PhoneUtils;

import java.util.ArrayList;

public class ContactPicker implements ChooseDialog.ItemSelectListener {

    private StepFragment stepFragment;

    private ContactSelectListener listener;
    /**
     * Created on the first pick that finds a contact row and reused afterwards; each later pick
     * overwrites its name and mobile in place.
     */
    private Contact contact;

    /**
     * With show true, any dialog already under the shared tag is removed before a new list of
     * numbers is shown, so only one picker dialog is open. With show false, the dialog found under
     * that tag is dismissed, if there is one.
     */
    protected void showChooseDialog(ArrayList<String> phones, boolean show) {
        if(show) {
            stepFragment.removeOldDialogByTag("ContactPickDialog");
            ChooseDialog chooseDialog = ChooseDialog.newInstance(phones, null, this);
            chooseDialog.show(stepFragment.getFragmentManager(), "ContactPickDialog");
        } else {
            DialogFragment dialog = (DialogFragment) stepFragment.getFragmentManager().findFragmentByTag("ContactPickDialog");
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Tries ACTION_PICK on the contacts URI first. If no activity handles it, falls back to
     * ACTION_GET_CONTENT with the contact item type, and shows an error message only when both are
     * missing. Request code 1000 must match the check in onPickResult.
     */
    public void launchPick(StepFragment stepFragment) {
        this.stepFragment = stepFragment;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
            stepFragment.startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(Contacts.CONTENT_ITEM_TYPE);
                stepFragment.startActivityForResult(intent, 1000);
            } catch (ActivityNotFoundException e1) {
                stepFragment.showMessage(stepFragment.getStringSafe(R.string.error_not_contact_activity));
            }

        }

    }

    /**
     * ChooseDialog calls this when a number is tapped; the tapped text becomes the mobile of the
     * contact filled in by onPickResult, which is then reported.
     */
    @Override
    public void onItemSelect(TextView selectedText) {
        String phone = selectedText.getText().toString();
        contact.setMobile(phone);
        if(listener != null) {
            listener.onContactSelect(contact);
        }
    }


    /**
     * Returns false only for a foreign request code or a result other than RESULT_OK, so the
     * caller can pass such results on. In every other case it returns true, even when data, its
     * URI or the cursor is missing; then nothing is reported.
     */
    public boolean onPickResult(StepFragment stepFragment,
                                ContactSelectListener listener, int requestCode, int resultCode, Intent data) {

        if (requestCode != 1000 || resultCode != Activity.RESULT_OK)
            return false;
        this.stepFragment = stepFragment;
        this.listener = listener;

        final Context context = stepFragment.getStepActivity();
        Cursor cursor = null;
        if(data != null) {
            Uri contactData = data.getData();
            if(contactData != null) {
                try {
                    cursor = context.getContentResolver().query(contactData,
                            new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER }, null , null, null);

                    // Columns are read by position in projection order: 0 is the id, 1 the display
                    // name, 2 the has-phone flag.
                    if (cursor != null && cursor.moveToFirst()) {
                        String contactId = cursor.getString(0);
                        String name = cursor.getString(1);
                        // A missing display name becomes an empty string, so the contact never
                        // gets a null name.
                        if(name == null) {
                            name = "";
                        }
                        int hasPhoneNumber = cursor.getInt(2);

                        if(contact == null) {
                            contact = new Contact();
                        }
                        contact.setName(name);
                        if(hasPhoneNumber > 0){
                            Cursor phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI,
                                    null, Phone.CONTACT_ID + "=" + contactId, null, null);
                            if(phoneCursor != null) {
                                // Each number is passed through PhoneUtils.replaceBlank before it
                                // is collected.
                                ArrayList<String> phones = new ArrayList<String>(phoneCursor.getCount());
                                String ph = "";
                                int phoneIndex = phoneCursor.getColumnIndex(Phone.NUMBER);

                                while(phoneCursor.moveToNext()) {
                                    ph = phoneCursor.getString(phoneIndex);
                                    ph = PhoneUtils.replaceBlank(ph);
                                    phones.add(ph);
                                }
                                phoneCursor.close();

                                // With exactly one row, ph still holds that number from the loop,
                                // so the contact is reported directly. Any other count opens the
                                // choose dialog, and the result arrives later through
                                // onItemSelect.
                                if (phones.size() == 1) {
                                    contact.setMobile(ph);
                                    if(listener != null) {
                                        listener.onContactSelect(contact);
                                    }
                                } else {
                                    showChooseDialog(phones, true);
                                }

                            }
                        } else {
                            // A contact without phone numbers is still reported, with an empty
                            // mobile.
                            contact.setMobile("");
                            if(listener != null) {
                                listener.onContactSelect(contact);
                            }
                        }

                    } else {
                        if(cursor == null) {
                            LogUtils.e("ContactInfo", "cursor is null");
                        }
                    }
                } finally {
                    // The finally block closes the main cursor on every path, including a thrown
                    // exception; phoneCursor is closed separately after its loop.
                    if (cursor != null)
                        cursor.close();
                }

            }
        }

        return true;
    }

    public interface ContactSelectListener {
        void onContactSelect(Contact contact);
    }
}
