/*
 * Shows a confirmation dialog with OK and cancel buttons that both report to one caller-supplied
 * click listener. The factory installs the listener, and onCreate picks a titleless style.
 * onCreateDialog marks the underlying Dialog as not cancelable. onCreateView wires both buttons
 * through DebouncedClickListener, so rapid repeated taps are filtered. Neither button dismisses
 * the dialog here, so the listener must do it.
 */
package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import im.fenqi.android.R;
import im.fenqi.android.view.DebouncedClickListener;

public class CancelApplyDialog extends CustomDialogFragment {

    /**
     * Set by the factory or setOnClickListener before the dialog is shown. It is not saved, so a
     * recreated instance holds null here.
     */
    private View.OnClickListener clickListener;

    public static CancelApplyDialog newInstance(View.OnClickListener listener){
        CancelApplyDialog dialog = new CancelApplyDialog();
        dialog.setOnClickListener(listener);
        return dialog;
    }


    public CancelApplyDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_TITLE;
        int theme = 0;
        // Theme_DeviceDefault_Dialog_MinWidth only exists from API 14. On older releases theme 0
        // leaves the default theme for the style.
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
        View view = inflater.inflate(R.layout.fragment_cancel_apply, container, false);
        Button btnOk= (Button) view.findViewById(R.id.btn_action_ok);
        Button btnCancel= (Button) view.findViewById(R.id.btn_action_cancel);
        btnOk.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                // Both buttons call the same listener, which tells them apart by the view it
                // receives, for example by its id.
                clickListener.onClick(v);
            }
        });
        btnCancel.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                clickListener.onClick(v);
            }
        });
        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
