/*
 * Shows a blocking progress indicator: a titleless dialog in the ProgressDialog style that cannot
 * be closed by an outside touch or the back key. An optional listener is told about cancel and
 * dismiss. Because onKey consumes the back key, the dialog normally closes only when the caller
 * dismisses it, which then fires the dismiss callback.
 */
package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;

public class GoogleProgressDialog extends FixDialogFragment implements DialogInterface.OnKeyListener {
    public GoogleProgressDialog() {
    }

    public static GoogleProgressDialog newInstance() {
        GoogleProgressDialog frag = new GoogleProgressDialog();
        return frag;
    }

    public interface ProgressDialogListener {
        public void onCancel();
        public void onDismiss();
    }

    private ProgressDialogListener listener;

    /**
     * With outside touches and back blocked, this is reached when code cancels the dialog. A
     * cancelled Dialog is then dismissed too, so onDismiss follows.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_TITLE;
        int theme = R.style.ProgressDialog;
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches are turned off explicitly, in addition to marking the dialog not
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_dialog_progress, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != listener) {
            listener.onDismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for BACK marks the event as handled, so the dialog ignores it. This
        // covers both the down and the up event. Other keys return false and get default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void setProgressDialogListener(ProgressDialogListener listener) {
        this.listener = listener;
    }
}
