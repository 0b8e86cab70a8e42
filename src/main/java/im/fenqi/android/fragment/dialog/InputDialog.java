/*
 * Prompts for a six-character password, optionally under a title, and delivers the text to a
 * listener. The action button starts disabled. afterTextChanged enables it only when the input is
 * exactly six characters long. A debounced press dismisses the dialog and then passes the text on.
 * Subclasses reuse onCreateView and can add their own views to the returned layout.
 */
package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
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
import im.fenqi.android.view.DebouncedClickListener;

public class InputDialog extends CustomDialogFragment implements TextWatcher {

    public static InputDialog newInstance(PasswordInputListener listen){
        InputDialog dialog = new InputDialog();
        dialog.setOnClickListener(listen);
        return dialog;
    }

    /**
     * The title travels in the arguments, so it survives recreation. The listener does not,
     * because it is held in a field.
     */
    public static InputDialog newInstance(PasswordInputListener listen, String title) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(listen);
        return dialog;
    }

    private EditText passwordInput;
    /**
     * This field is assigned after the text watcher is registered, which is why afterTextChanged
     * checks it for null.
     */
    protected Button actionButton;
    private PasswordInputListener listener;

    public interface PasswordInputListener {
        void onPasswordInput(String password);
    }

    public InputDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_TITLE;
        int theme = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            theme = android.R.style.Theme_DeviceDefault_Dialog_MinWidth;
        }
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_dialog, container, false);
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = (TextView) view.findViewById(R.id.title);
                titleView.setText(title);
            }
        }
        passwordInput = (EditText) view.findViewById(R.id.password);
        passwordInput.addTextChangedListener(this);
        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                // The dialog is dismissed before the listener gets the text. The text is read
                // through the field reference, which dismissal does not clear.
                dismiss();
                if (null != listener) {
                    listener.onPasswordInput(passwordInput.getText().toString());
                }
            }
        });
        // The button starts disabled so that an empty field cannot be submitted. afterTextChanged
        // turns it on once the length is right.
        actionButton.setEnabled(false);
        return view;
    }

    public void setOnClickListener(PasswordInputListener listen) {
        listener  = listen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String password = passwordInput.getText().toString();
        // The check counts characters, not digits. "12345" or "1234567" keep the button disabled,
        // while "123456", or any six characters the field accepts, enables it. The length test on
        // its own would also reject an empty string.
        if (TextUtils.isEmpty(password) || password.length() != 6) {
            if (actionButton != null) {
                actionButton.setEnabled(false);
            }
        } else {
            if (actionButton != null) {
                actionButton.setEnabled(true);
            }
        }
    }
}
