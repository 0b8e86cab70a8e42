/*
 * Presents a list of strings as tappable rows, with an optional title from the arguments, and
 * reports the tapped row to a listener. The factory stores the arguments, the items and the
 * listener. The items are also written to the saved state, so onCreate can restore them when the
 * fragment is recreated. The listener is not saved. Each row's TextView uses this fragment as its
 * click handler. onClick records the tap for tracking, dismisses the dialog and then passes the
 * tapped TextView, whose text is the chosen item.
 */
package im.fenqi.android.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;

import java.util.ArrayList;

public class ChooseDialog extends CustomDialogFragment implements View.OnClickListener {
    public static ChooseDialog newInstance(ArrayList<String> results, Bundle args, ChooseDialog.ItemSelectListener itemSelectListener){
        ChooseDialog fragment = new ChooseDialog();
        fragment.setArguments(args);
        fragment.setResult(results);
        fragment.setListener(itemSelectListener);
        return fragment;
    }
    private ChooseDialog.ItemSelectListener listener;
    public interface ItemSelectListener {
        void onItemSelect(TextView text);
    }

    private ArrayList<String> items;

    public ChooseDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a list set through setResult from being replaced. The saved copy is
        // used only when the fragment is recreated without one.
        if (items == null && savedInstanceState != null) {
            items = savedInstanceState.getStringArrayList("items");
        }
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
        // The root is a LinearLayout, so rows appended with addView stack below the title in list
        // order.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_choose_dialog, container, false);
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = (TextView) root.findViewById(R.id.title);
                titleView.setText(title);
            }
        }
        // Builds one choose_item row per string. Duplicate strings give duplicate rows, and the
        // listener can tell them apart only by the view it receives.
        for (String item : items) {
            View layout = inflater.inflate(R.layout.choose_item, root, false);
            TextView textView = (TextView) layout.findViewById(android.R.id.text1);
            textView.setText(item);
            root.addView(layout);
            // The click handler is attached to the text1 TextView, not to the row container, so
            // the view given to onClick is that TextView and the cast there matches.
            textView.setOnClickListener(this);
        }
        return root;
    }

    public void setListener(ChooseDialog.ItemSelectListener listen) {
        this.listener  = listen;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The click is reported for tracking first. The dialog is then dismissed before the
        // listener receives the selected TextView.
        onGlobalClick(v);
        dismiss();
        if (null != listener) {
            listener.onItemSelect((TextView) v);
        }
    }

    public void setResult(ArrayList<String> results) {
        this.items = results;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list here is what lets onCreate rebuild the rows after recreation, because
        // the list is otherwise held only in a field.
        outState.putStringArrayList("items", items);
    }


}
