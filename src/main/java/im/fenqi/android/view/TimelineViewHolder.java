/*
 * Fills one timeline row from an Event. It sets the title, an optional detail line with a colored
 * termination line added when the event should launch a statement, a cancel button, and year
 * labels. It also sets a time label, a circle and line drawables, chosen by whether the date is
 * yesterday, earlier, tomorrow, later, or matches none of these. Clicks on the select and cancel
 * views go to the host's item listener with the row position. The static firstPosition is shared
 * by all holders: within the last date case, the row with the smallest adapter position seen so
 * far is styled as now, until TimelineAdapter resets the tracker to -1.
 */
package im.fenqi.android.view;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.UploadActionParser;
import im.fenqi.android.utils.DateUtils;
import im.fenqi.android.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Static and shared by all holders; setTimeline resets its pattern before each parse because
     * the branches switch it to display patterns.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy h:mm:ss aaa", Locale.US);
    /**
     * A value of -1 means no topmost row has been claimed yet.
     */
    public static int firstPosition = -1;

    private AdapterView.OnItemClickListener itemClickListener;
    private TimelineFrameLayout timelineLayout;
    private View selectView;
    private View circleView;
    private View lineUpView;
    private View lineDownView;
    private View cancelView;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;

    public TimelineViewHolder(View viewItem, AdapterView.OnItemClickListener itemClickListener) {
        super(viewItem);
        timelineLayout = (TimelineFrameLayout) viewItem;
        selectView = viewItem.findViewById(R.id.select);
        circleView = viewItem.findViewById(R.id.circle);
        lineUpView = viewItem.findViewById(R.id.line_up);
        lineDownView = viewItem.findViewById(R.id.line_down);
        cancelView = viewItem.findViewById(R.id.cancel);
        // Both the cancel and select views report through onClick, so the listener tells them
        // apart by the View it receives.
        cancelView.setOnClickListener(this);
        titleView = (TextView) viewItem.findViewById(R.id.title);
        contentView = (TextView) viewItem.findViewById(R.id.content);
        timeView = (TextView) viewItem.findViewById(R.id.time);
        this.itemClickListener = itemClickListener;
        selectView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (itemClickListener != null) {
            // The parent argument is always null; the listener gets the clicked view, this
            // holder's position and its item id.
            itemClickListener.onItemClick(null, v, getPosition(), getItemId());
        }
    }

    public void setTimeline(Event event, int positionType, TimelineAdapter.YearMarker marker) {
        titleView.setText(event.getMessage());
        String detail = event.getDetail();
        // Hides the content line only when there is neither detail text nor a termination line to
        // show.
        if (TextUtils.isEmpty(detail) && !UploadActionParser.ShouldLaunchStatement(event)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            if (UploadActionParser.ShouldLaunchStatement(event)) {
                // Gives the detail, a newline and then the termination string, or only the
                // termination string when the detail is empty.
                String val = (TextUtils.isEmpty(detail) ? "" : detail + "\n") + App.getInstance().getString(R.string
                        .pos_termination);
                Spannable text = new SpannableString(val);
                // Colors only the termination text. A five-character detail makes the span start
                // at 6, past the detail and its newline, and an empty detail makes it start at 0.
                text.setSpan(new ForegroundColorSpan(-9527840),
                        (TextUtils.isEmpty(detail) ? 0 : detail.length() + 1), text.length(), Spanned
                                .SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(text);
            } else {
                contentView.setText(detail);
            }
        }
        if (Event.CheckCanCancel(event)) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
        // Each label is set either to a value or to null, so a recycled holder never keeps year
        // labels from an earlier row.
        if (marker == null) {
            timelineLayout.setBottomYear(null);
            timelineLayout.setTopYear(null);
        } else {
            if (marker.hasTopYear) {
                timelineLayout.setTopYear(marker.topYear);
            } else {
                timelineLayout.setTopYear(null);
            }
            if (marker.hasBottomYear) {
                timelineLayout.setBottomYear(marker.bottomYear);
            } else {
                timelineLayout.setBottomYear(null);
            }
        }

        // Restores the parse pattern on the shared formatter, since the branches below replace it
        // with display patterns.
        DATE_FORMAT.applyPattern("MMM d, yyyy h:mm:ss aaa");
        String timeString = event.getTime();
        try {
            Date date = DATE_FORMAT.parse(timeString);
            String time;
            int validColor;
            int circle;
            int lineUp;
            int lineDown;
            // Clears the highlight left by a recycled holder; only the tomorrow, later and topmost
            // branches set it again.
            selectView.setSelected(false);
            timeView.setSelected(false);
            titleView.setSelected(false);
            if (DateUtils.isYesterday(date)) {
                validColor = R.color.timeline_passed;
                time = App.getInstance().getString(R.string.yesterday);
                circle = R.drawable.timeline_passed;
                lineUp = pickLineDrawable(true, validColor, positionType);
                lineDown = pickLineDrawable(false, validColor, positionType);
            } else if (DateUtils.isBeforeToday(date)) {
                validColor = R.color.timeline_passed;
                time = App.getInstance().getString(R.string.timeline_time_format);
                DATE_FORMAT.applyPattern(time);
                time = DATE_FORMAT.format(date);
                circle = R.drawable.timeline_passed;
                lineUp = pickLineDrawable(true, validColor, positionType);
                lineDown = pickLineDrawable(false, validColor, positionType);
            } else if (DateUtils.isTomorrow(date)) {
                validColor = R.color.fenqi_color;
                time = App.getInstance().getString(R.string.tomorrow);
                circle = R.drawable.timeline_later;
                lineUp = pickLineDrawable(true, validColor, positionType);
                lineDown = pickLineDrawable(false, validColor, positionType);
                timeView.setSelected(true);
            } else if (DateUtils.isAfterTomorrow(date)) {
                validColor = R.color.fenqi_color;
                time = App.getInstance().getString(R.string.timeline_time_format);
                DATE_FORMAT.applyPattern(time);
                time = DATE_FORMAT.format(date);
                circle = R.drawable.timeline_later;
                lineUp = pickLineDrawable(true, validColor, positionType);
                lineDown = pickLineDrawable(false, validColor, positionType);
                timeView.setSelected(true);
            } else if (isTopmostPosition()) {
                validColor = R.color.fenqi_color;
                time = App.getInstance().getString(R.string.today_time_format);
                DATE_FORMAT.applyPattern(time);
                time = DATE_FORMAT.format(date);
                circle = R.drawable.timeline_now;
                lineUp = pickLineDrawable(true, validColor, positionType);
                // The line below this row takes the passed color while the line above keeps the
                // highlight color.
                lineDown = pickLineDrawable(false, R.color.timeline_passed, positionType);
                selectView.setSelected(true);
                timeView.setSelected(true);
                titleView.setSelected(true);
            } else {
                validColor = R.color.timeline_passed;
                time = App.getInstance().getString(R.string.timeline_time_format);
                DATE_FORMAT.applyPattern(time);
                time = DATE_FORMAT.format(date);
                circle = R.drawable.timeline_passed;
                lineUp = pickLineDrawable(true, validColor, positionType);
                lineDown = pickLineDrawable(false, validColor, positionType);
            }
            // lineUp and lineDown hold either a color resource or a drawable from
            // pickLineDrawable, and setBackgroundResource accepts both.
            circleView.setBackgroundResource(circle);
            lineUpView.setBackgroundResource(lineUp);
            lineDownView.setBackgroundResource(lineDown);
            timeView.setText(time);
        } catch (ParseException e) {
            LogUtils.e("TimelineViewHolder", "setTimeline " + e.toString());
            timeView.setText("");
        }
    }

    /**
     * Swaps in a drawable only for the first row's upper line or the last row's lower line, and
     * otherwise returns the given color resource. For example, positionType 0 with an upper line
     * and the passed color gives up_line_passed. positionType 2 with a lower line maps only the
     * highlight color to down_line_later, and the passed color comes back unchanged.
     */
    private int pickLineDrawable(boolean isLineUp, int drawableAux, int positionType) {
        switch (positionType) {
            case 0:
                // is top first timeline position
                if (isLineUp) {
                    if (drawableAux == R.color.timeline_passed) {
                        drawableAux = R.drawable.up_line_passed;
                    } else if (drawableAux == R.color.fenqi_color) {
                        drawableAux = R.drawable.up_line_later;
                    }
                }
                break;
            case 2:
                // is bottom last timeline position
                if (!isLineUp && drawableAux == R.color.fenqi_color) {
                    drawableAux = R.drawable.down_line_later;
                }
                break;
            default:
                break;
        }
        return drawableAux;
    }

    private boolean isTopmostPosition() {
        // The first call claims its position, and later calls win at that position or above it.
        // For example, holders bound at 5 and then at 3 both return true, while a later one at 4
        // returns false.
        int position = getAdapterPosition();
        if (firstPosition == -1) {
            firstPosition = position;
        }
        if (position <= firstPosition) {
            firstPosition = position;
            return true;
        }
        return false;
    }

    /**
     * Uses INVISIBLE so the line keeps its space in the layout; showInTop shows it again.
     */
    public void showInBottom() {
        lineUpView.setVisibility(View.INVISIBLE);
    }

    public void showInTop() {
        lineUpView.setVisibility(View.VISIBLE);
    }
}
