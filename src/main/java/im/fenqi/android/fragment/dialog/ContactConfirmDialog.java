/*
 * Asks the user to confirm a contact's name and phone number in a dialog with OK and cancel
 * buttons that share one click listener. setContent must run before the view is built, because
 * onCreateView trims and displays both strings. The two values are written to the saved state
 * under fixed keys and read back in onCreate, so they survive recreation. The listener lives only
 * in memory. Neither button dismisses the dialog, so the listener has to do it.
 */
package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.view.DebouncedClickListener;

public class ContactConfirmDialog extends CustomDialogFragment {

    private View.OnClickListener clickListener;
    private String name;
    private String phone;
    /**
     * These are the bundle keys for the saved name and phone. Renaming them stops onCreate from
     * finding values saved under the old keys.
     */
    private static final String KEY_NAME = "contact_name";
    private static final String KEY_PHONE = "contact_phone";
    public static ContactConfirmDialog newInstance(View.OnClickListener listener){
        ContactConfirmDialog dialog = new ContactConfirmDialog();
        dialog.setOnClickListener(listener);
        return dialog;
    }


    public ContactConfirmDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance starts with null fields, so the pair is restored here from the
        // saved bundle.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString(KEY_NAME);
            phone = savedInstanceState.getString(KEY_PHONE);
        }
        int style = STYLE_NO_TITLE;
        int theme = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            theme = android.R.style.Theme_DeviceDefault_Dialog_MinWidth;
        }
        setStyle(style, theme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_NAME, name);
        outState.putString(KEY_PHONE, phone);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_confirm, container, false);
        Button btnOk= (Button) view.findViewById(R.id.btn_action_ok);
        Button btnCancel= (Button) view.findViewById(R.id.btn_action_cancel);
        btnOk.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                clickListener.onClick(v);
            }
        });
        // This button shares the listener with OK, so the listener must tell them apart by the
        // view, for example by its id.
        btnCancel.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                clickListener.onClick(v);
            }
        });
        TextView contactName = (TextView) view.findViewById(R.id.contact_name_dg);
        TextView contactPhone = (TextView) view.findViewById(R.id.contact_phone_dg);
        // trim() removes leading and trailing whitespace, so " Li Lei " is shown as "Li Lei". Both
        // name and phone must be non-null by this point.
        contactName.setText(name.trim());
        contactPhone.setText(phone.trim());
        return view;
    }

    /**
     * Call this before the dialog is shown. Values set later appear only when the view is rebuilt.
     */
    public void setContent(String name, String phone){
        this.name = name;
        this.phone = phone;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
