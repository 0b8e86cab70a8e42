/*
 * Asks for a six-character SMS code, with a hint that includes the mobile number from the "data"
 * argument, and hands the code to a listener. The action button starts disabled. afterTextChanged
 * enables it only at exactly six characters. A debounced press dismisses the dialog and then
 * passes the entered code. The listener is held in a field and is not restored after recreation.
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

public class InputSmsCodeDialog extends CustomDialogFragment implements TextWatcher {
    /**
     * args may carry the mobile number under "data". A null bundle or a missing entry leaves the
     * layout's own info text.
     */
    public static InputSmsCodeDialog newInstance(Bundle args , SmsCodeInputListener listen){
        InputSmsCodeDialog fragment = new InputSmsCodeDialog();
        fragment.setArguments(args);
        fragment.setOnClickListener(listen);
        return fragment;
    }

    protected EditText smsCodeInput;
    protected Button actionButton;
    private SmsCodeInputListener listener;

    public interface SmsCodeInputListener {
        void onSmsCodeInput(String smsCode);
    }

    public InputSmsCodeDialog() {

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
        View view = inflater.inflate(R.layout.fragment_code_dialog, container, false);
        Bundle args = getArguments();
        if (args != null) {
            String mobile = args.getString("data");
            if (mobile != null) {
                String hint = getString(R.string.input_sms_code_info);
                // The input_sms_code_info string must contain a format placeholder. String.format
                // fills it with the number, so a template like "Code sent to %s" gets the number
                // appended after "to".
                hint = String.format(hint, mobile);
                TextView petTextView = (TextView) view.findViewById(R.id.info);
                petTextView.setText(hint);
            }
        }

        smsCodeInput = (EditText) view.findViewById(R.id.sms_code);
        smsCodeInput.addTextChangedListener(this);
        // This field is assigned after the watcher is registered, hence the null checks in
        // afterTextChanged.
        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                // The dialog closes first. The code is then read from the field and passed to the
                // listener, if one is set.
                dismiss();
                if (null != listener) {
                    listener.onSmsCodeInput(smsCodeInput.getText().toString());
                }
            }
        });
        // Disabled until afterTextChanged sees exactly six characters, so an empty or partial code
        // cannot be submitted.
        actionButton.setEnabled(false);
        return view;
    }

    public void setOnClickListener(SmsCodeInputListener listener) {
        this.listener  = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String smsCode = smsCodeInput.getText().toString();
        // "12345" or "1234567" leave the button disabled, and exactly six characters such as
        // "123456" enable it. The check counts characters, not digits.
        if (TextUtils.isEmpty(smsCode) || smsCode.length() != 6) {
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
