package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A message dialog with an OK and an optional cancel button. Arguments:
 * <ul>
 * <li>"info" (String) the message; "info_html" (boolean, default false) reads it as HTML;</li>
 * <li>"show_title" (boolean, default false) and "title" (String);</li>
 * <li>"ok_text" / "cancel_text" (String, default the platform OK / Cancel);</li>
 * <li>"show_cancel_button" (boolean, default true);</li>
 * <li>"cancelable" (boolean, default true): whether Back and outside taps close it;</li>
 * <li>"text_center" (boolean, default true): message centred or start-aligned.</li>
 * </ul>
 * The listener (may be null) hears which button closed the dialog.
 */
public class ShowInfoDialog extends DialogFragment {

    public interface InfoDialogListener {
        void onClickOk();

        void onClickCancel();
    }

    private InfoDialogListener listener;

    public ShowInfoDialog() {
    }

    public static ShowInfoDialog newInstance(InfoDialogListener listener, Bundle args) {
        ShowInfoDialog dialog = new ShowInfoDialog();
        dialog.listener = listener;
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        setCancelable(args == null || args.getBoolean("cancelable", true));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (args.getBoolean("show_title", false)) {
            builder.setTitle(args.getString("title"));
        }

        String info = args.getString("info");
        if (info != null) {
            if (args.getBoolean("info_html", false)) {
                builder.setMessage(Html.fromHtml(info));
            } else {
                builder.setMessage(info);
            }
        }

        String okText = args.getString("ok_text");
        builder.setPositiveButton(TextUtils.isEmpty(okText) ? getString(android.R.string.ok) : okText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClickOk();
                        }
                    }
                });

        if (args.getBoolean("show_cancel_button", true)) {
            String cancelText = args.getString("cancel_text");
            builder.setNegativeButton(
                    TextUtils.isEmpty(cancelText) ? getString(android.R.string.cancel) : cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onClickCancel();
                            }
                        }
                    });
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(args.getBoolean("cancelable", true));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The message view exists only once the dialog is shown.
        Dialog dialog = getDialog();
        if (dialog != null) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) {
                Bundle args = getArguments();
                boolean center = args == null || args.getBoolean("text_center", true);
                message.setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }
}
