/*
 * Lets a user view and edit a host value. The field is prefilled with the build-config value named
 * by the host_type argument. The action button goes straight to a caller's click listener. The
 * factory stores the type in the arguments and the listener in a field. The listener reads the
 * edited text through getEditText, which returns null until onCreateView has run. The dialog does
 * not dismiss itself.
 */
package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;

public class HostDialog extends FixDialogFragment {

    protected EditText hostInput;
    protected Button actionButton;
    private View.OnClickListener clickListener;

    /**
     * HOST_TYPE is not a host itself; it is the key passed to DataManager.getBuildConfigValue to
     * look up the prefilled value.
     */
    public static HostDialog newInstance(View.OnClickListener listener, String HOST_TYPE){
        HostDialog dialog = new HostDialog();
        dialog.setOnClickListener(listener);
        Bundle args = new Bundle();
        args.putString("host_type",HOST_TYPE);
        dialog.setArguments(args);
        return dialog;
    }

    public EditText getEditText(){
        return hostInput;
    }

    public HostDialog() {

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
        View view = inflater.inflate(R.layout.fragment_host_dialog, container, false);
        hostInput = (EditText) view.findViewById(R.id.host);
        Bundle bundle=getArguments();
        // With no arguments or no type, the field keeps the layout's default content.
        String hostType=bundle != null ? bundle.getString("host_type") : null;
        if (hostType != null){
            String host = DataManager.getInstance().getBuildConfigValue(hostType);
            hostInput.setText(host);
        }
        actionButton = (Button) view.findViewById(R.id.btn_action);
        // The caller's listener is attached directly, with no debouncing and no click tracking,
        // because this class extends FixDialogFragment rather than CustomDialogFragment.
        actionButton.setOnClickListener(clickListener);
        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
