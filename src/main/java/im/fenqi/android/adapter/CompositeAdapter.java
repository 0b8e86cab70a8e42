/*
 * Shows several child adapters as one RecyclerView list by placing their items end to end: a
 * timeline header first, then the cursor-backed timeline. A row's view type is the index of the
 * child that owns it, so creating and binding go back to that child. getBinderPosition turns a
 * global position into the child's local one, and getPosition does the reverse.
 */
package im.fenqi.android.adapter;

import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;

import im.fenqi.android.model.Event;
import im.fenqi.android.view.BaseRecyclerAdapter;
import im.fenqi.android.view.TimelineAdapter;
import im.fenqi.android.view.TimelineHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompositeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BaseRecyclerAdapter> binders;
    private AdapterView.OnItemClickListener itemClickListener;

    public CompositeAdapter(Cursor cursor, AppCompatActivity activity) {
        binders = new ArrayList<>();
        binders.add(new TimelineHeaderAdapter(this, activity));
        binders.add(new TimelineAdapter(this, cursor));
    }

    /**
     * Subtracts each child's count until the rest fits. For example, with header count 1 and
     * timeline count 5, position 3 becomes 3-1 = 2; then 2-5 < 0 stops it, returning 2. A position
     * past the end returns what is left after all counts.
     */
    public int getBinderPosition(int position) {
        for (int i = 0; i < binders.size(); i++) {
            BaseRecyclerAdapter dataBinder = binders.get(i);
            int count = dataBinder.getItemCount();
            if ((position - count) < 0) {
                break;
            }
            position -= count;
        }
        return position;
    }

    public BaseRecyclerAdapter getDataBinder(int position) {
        return binders.get(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (BaseRecyclerAdapter binder : binders) {
            count += binder.getItemCount();
        }
        return count;
    }

    /**
     * With counts 1 and 5, position 0 gives type 0 and positions 1 to 5 give type 1. Position 6 or
     * higher throws.
     */
    @Override
    public int getItemViewType(int position) {
        int total = 0;
        for (int i = 0; i < binders.size(); i++) {
            BaseRecyclerAdapter dataBinder = binders.get(i);
            int count = dataBinder.getItemCount();
            if ((total + count) > position) {
                return i;
            }
            total += count;
        }
        throw new IllegalArgumentException("arg position is invalid");
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * Adds the counts of every earlier child, so with a one-item header, timeline position 2 maps
     * to 3. Throws if the child is not in the list.
     */
    public int getPosition(BaseRecyclerAdapter binder, int position) {
        int i = binders.indexOf(binder);
        if (i < 0)
            throw new IllegalStateException("binder does not exist in adapter");
        int offset = 0;
        while (i > 0) {
            offset += binders.get(i - 1).getItemCount();
            --i;
        }
        return position + offset;
    }

    public Event getTimeline(int position) {
        BaseRecyclerAdapter dataBinder = getDataBinder(getItemViewType(position));
        if (dataBinder instanceof TimelineAdapter) {
            return ((TimelineAdapter) dataBinder).getTimeline(getBinderPosition(position));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int binderPosition = getBinderPosition(position);
        BaseRecyclerAdapter binder = getDataBinder(viewHolder.getItemViewType());
        binder.bindViewHolder(viewHolder, binderPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter dataBinder = getDataBinder(viewType);
        return dataBinder.newViewHolder(parent);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Relies on index 1 holding the TimelineAdapter created in the constructor, then redraws the
     * whole list.
     */
    public void swapCursor(Cursor cursor){
        ((TimelineAdapter)binders.get(1)).setEventData(cursor);
        notifyDataSetChanged();
    }
}
