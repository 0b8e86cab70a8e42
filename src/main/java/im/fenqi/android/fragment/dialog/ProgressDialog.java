/*
 * Shows a loading animation in a dialog the user cannot dismiss. The dialog ignores outside
 * touches and swallows the Back key. An animated drawable starts when the view is built and stops
 * on cancel or dismiss. An optional listener is told about both events.
 */
package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.fenqi.android.R;
import im.fenqi.android.view.LoadingDrawable;

public class ProgressDialog extends FixDialogFragment implements DialogInterface.OnKeyListener {

    private LoadingDrawable progressDrawable;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onCancel();

        void onDismiss();
    }

    public static ProgressDialog newInstance() {
        return new ProgressDialog();


    }

    /**
     * Stopping the drawable here and in onDismiss assumes onCreateView has already created it.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        progressDrawable.stop();
        if (progressListener != null) progressListener.onCancel();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 1: no title
        setStyle(1, R.style.ProgressDialog);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps and cancel both go off, so only code can close the dialog through
        // dismissal.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_progress, container, false);
        // The drawable is given the inflated view as well as its context.
        progressDrawable = new LoadingDrawable(view.getContext(), view);
        ImageView progressImg = (ImageView) view.findViewById(R.id.progress);
        progressImg.setImageDrawable(progressDrawable);
        progressDrawable.start();
        return view;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        progressDrawable.stop();
        if (progressListener != null) progressListener.onDismiss();
    }

    /**
     * Returning true for KEYCODE_BACK consumes the key, so Back never reaches the dialog. All
     * other keys pass through.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }

    public void setProgressDialogListener(ProgressListener listener) {
        progressListener = listener;
    }
}
