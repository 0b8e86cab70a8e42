/*
 * ArrayAdapter of Purpose items that, after the default row is built, puts each item's title into
 * the view with id textViewId.
 */
package im.fenqi.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import im.fenqi.android.model.Purpose;

public class PurposeAdapter extends ArrayAdapter<Purpose> {

    private int textViewId;

    public PurposeAdapter(Context context, int resource, int textViewId,
                          int textViewResourceId, Purpose[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates resource and fills textViewResourceId from toString. The title
        // then goes into textViewId, which may be a different view in the row.
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(textViewId);
        textView.setText(getItem(position).getTitle());
        return view;
    }
}
