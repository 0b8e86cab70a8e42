/*
 * Shows a FreezingInfo's title and composed text with one confirm button, and calls a listener
 * whenever the dialog goes away. The factory puts the info into the arguments as a parcelable and
 * keeps the listener in a field. Pressing the button records the click and dismisses the dialog.
 * The listener fires from onDismiss, so it runs after the button press and after any other
 * dismissal as well.
 */
package im.fenqi.android.fragment.dialog;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.model.FreezingInfo;

public class FreezingDialog extends CustomDialogFragment implements View.OnClickListener {
    public static FreezingDialog getInstance(FreezingInfo freezingInfo, ClickOkListener listener) {
        FreezingDialog frag = new FreezingDialog();
        frag.setOnClickListener(listener);
        Bundle args = new Bundle();
        args.putParcelable("data", freezingInfo);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Kept only in memory, so a recreated instance has no listener and its dismissal notifies no
     * one.
     */
    private FreezingDialog.ClickOkListener listener;


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        onGlobalClick(view);
        dismiss();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_freezing, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView info = (TextView) view.findViewById(R.id.info);
        // getArguments() is non-null when the dialog is built through getInstance. A null "data"
        // entry leaves the layout's default texts in place.
        FreezingInfo f = getArguments().getParcelable("data");
        if (f != null) {
            title.setText(f.getTitle());
            info.setText(f.buildContent());
        }
        Button btbOk = (Button) view.findViewById(R.id.btn_yes);
        // The button only records the click and dismisses. The callback comes from onDismiss, not
        // from here.
        btbOk.setOnClickListener(this);
        return view;
    }

    public void setOnClickListener(FreezingDialog.ClickOkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs for every way the dialog is dismissed, not just the button, so callers should
        // not take it as proof that OK was pressed.
        if (listener != null) {
            listener.onClickOk();
        }
    }

    public interface ClickOkListener {
        void onClickOk();
    }
}
