/*
 * Lets the user pick how a named contact is related to them from a grid, and returns the chosen
 * label and its numeric code to the calling activity. onCreateView finds the info text and the
 * grid, onActivityCreated fills them from the intent's "friend" name and "parent" flag, and
 * onItemClick maps the tapped position to both values and finishes the activity.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;

public class RelationShipFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView infoView;
    private GridView gridView;
    /**
     * Codes matched by position to the labels shown in the grid.
     */
    private int[] relationValues;

    @Override
    public String getAppId() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("application") : null;
    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String friend = getActivity().getIntent().getStringExtra("friend");
        // A missing "friend" extra is formatted as the text null.
        infoView.setText(String.format(getString(R.string.relationship_info), friend));
        gridView.setOnItemClickListener(this);

        // The flag picks which pair of label and code arrays is used; both arrays of a pair are
        // read at the same position, so they must keep the same length and order.
        boolean isParent = getActivity().getIntent().getBooleanExtra("parent", false);

        if (!isParent) {
            gridView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.relationship_choose_item, android.R.id.text1, getResources().getStringArray(R.array.my_relationship)));
            relationValues = getResources().getIntArray(R.array.my_relationship_value);
        } else {
            gridView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.relationship_choose_item, android.R.id.text1, getResources().getStringArray(R.array.parent_relationship)));
            relationValues = getResources().getIntArray(R.array.parent_relationship_value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_relationship, container, false);
        infoView = (TextView) rootView.findViewById(R.id.info);
        gridView = (GridView) rootView.findViewById(R.id.grid);
        return rootView;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        String relationship = parent.getAdapter().getItem(position).toString();
        int value = relationValues[position];
        // Labels the tapped view with its text before passing it to onGlobalClick.
        view.setContentDescription(relationship);
        onGlobalClick(view);
        Intent data = new Intent();
        // Returns the label under "friend" and its code under "friend_value".
        data.putExtra("friend", relationship);
        data.putExtra("friend_value", value);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
