/*
 * Shows events from a database cursor as timeline rows and works out, whenever new data arrives,
 * which rows begin or end a calendar year. setEventData closes the old cursor, resets the holders'
 * shared topmost-row tracker, and walks the new cursor once to fill yearMarkers, keyed by row
 * index. bindViewHolder then passes TimelineViewHolder each row's event, the row's place in the
 * list (first, middle or last) and any marker for it. Rows are read by moving the one cursor to
 * the requested index, so the cursor must stay open while rows are bound.
 */
package im.fenqi.android.view;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.adapter.CompositeAdapter;
import im.fenqi.android.database.EventDao;
import im.fenqi.android.model.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TimelineAdapter extends BaseRecyclerAdapter<TimelineViewHolder> {
    private Cursor cursor;
    /**
     * Maps a row index to its year labels; a row with no entry shows no year.
     */
    private HashMap<Integer, YearMarker> yearMarkers;
    private SimpleDateFormat dateFormat;

    public TimelineAdapter(CompositeAdapter host, Cursor cursor) {
        super(host);
        this.cursor = cursor;
        yearMarkers = new HashMap<>();
        // Must match the text format of Event times; a time that fails to parse gets no marker and
        // does not count toward year tracking.
        dateFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss aaa", Locale.US);
    }

    @Override
    public void bindViewHolder(TimelineViewHolder holder, int position) {
        // 0 means first row, 2 means last row and 1 means any other; a one-row list gets 0 because
        // the first test wins. pickLineDrawable reads these codes.
        int positionType;
        if (position == 0) {
            positionType = 0;
        } else if (position == getItemCount() - 1) {
            positionType = 2;
        } else {
            positionType = 1;
        }
        holder.setTimeline(getTimeline(position), positionType, yearMarkers.get(position));
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public TimelineViewHolder newViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timeline, viewGroup, false);
        return new TimelineViewHolder(view, host.getOnItemClickListener());
    }

    public Event getTimeline(int position) {
        // Moves the shared cursor, and the Event is read from whatever row it now points at.
        cursor.moveToPosition(position);
        return EventDao.getEvent(cursor);
    }

    public void setEventData(Cursor cursor) {
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
        // Clears the static tracker so the topmost highlighted row is chosen afresh for the new
        // data.
        TimelineViewHolder.firstPosition = -1;
        yearMarkers.clear();
        if (this.cursor != null) {
            Calendar calendar = Calendar.getInstance();
            int position = 0;
            int tempYear = -1;
            // Starts from the cursor's current position; a cursor fresh from a query sits before
            // its first row, so every row is visited and position matches its index.
            while (cursor.moveToNext()) {
                Event timeline = EventDao.getEvent(cursor);
                try {
                    calendar.setTime(dateFormat.parse(timeline.getTime()));
                    int year = calendar.get(Calendar.YEAR);
                    // The first parsed row only seeds the running year; it gets no marker.
                    if (tempYear == -1) {
                        tempYear = year;
                    }
                    // Example with years A, A, B: at position 2 the year changes, so row 1 gets
                    // bottomYear A and row 2 gets topYear B.
                    if (tempYear != year) {
                        // Reuses any existing marker because a row that is alone in its year gets
                        // both a topYear and, at the next change, a bottomYear.
                        YearMarker markerForHeader = yearMarkers.get(position - 1);
                        if (markerForHeader == null) {
                            markerForHeader = new YearMarker();
                        }
                        markerForHeader.hasBottomYear = true;
                        markerForHeader.bottomYear = String.valueOf(tempYear);
                        yearMarkers.put(position - 1, markerForHeader);

                        YearMarker markerForPosition = yearMarkers.get(position);
                        if (markerForPosition == null) {
                            markerForPosition = new YearMarker();
                        }
                        markerForPosition.hasTopYear = true;
                        markerForPosition.topYear = String.valueOf(year);
                        yearMarkers.put(position, markerForPosition);
                        tempYear = year;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ++position;
            }
        }
    }

    /**
     * Year labels for one row: topYear is the year that starts at this row, and bottomYear is the
     * year that ends at it.
     */
    public class YearMarker {
        public boolean hasBottomYear;
        public String bottomYear;
        public boolean hasTopYear;
        public String topYear;
    }
}
