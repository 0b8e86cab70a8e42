/*
 * Supplies the single header row of the timeline, whose layout holds the toolbar. Creating the
 * header's view holder makes that toolbar the activity's action bar and clears the title, so this
 * setup runs each time a header holder is created, while binding changes nothing.
 */
package im.fenqi.android.view;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.adapter.CompositeAdapter;

/**
 * 时间轴header
 */
public class TimelineHeaderAdapter extends BaseRecyclerAdapter<TimelineHeaderAdapter.TimelineHeaderViewHolder> {
    /**
     * Kept so that holders created later can install the toolbar on this activity.
     */
    private AppCompatActivity activity;

    public TimelineHeaderAdapter(CompositeAdapter host, AppCompatActivity activity) {
        super(host);
        this.activity = activity;
    }

    @Override
    public TimelineHeaderViewHolder newViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timeline_header, viewGroup, false);
        return new TimelineHeaderViewHolder(view, activity);
    }

    @Override
    public void bindViewHolder(TimelineHeaderViewHolder holder, int position) {
        //do nothing
    }

    @Override
    public int getItemCount() {
        // The header section always contributes exactly one row.
        return 1;
    }

    static class TimelineHeaderViewHolder extends RecyclerView.ViewHolder {

        public TimelineHeaderViewHolder(View viewItem, AppCompatActivity activity) {
            super(viewItem);
            // Looks the toolbar up in the inflated header layout by its id.
            activity.setSupportActionBar((Toolbar) viewItem.findViewById(R.id.toolbar));
            activity.setTitle("");
        }
    }
}
