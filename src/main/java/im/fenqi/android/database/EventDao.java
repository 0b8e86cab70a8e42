/*
 * Maps rows of the event table to Event objects and seeds that table with one welcome event.
 * getEvent reads whatever row the cursor is already on. onCreate writes through the SQLiteDatabase
 * it is given, using string resources from the App singleton.
 */
package im.fenqi.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.model.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息dao
 */
public class EventDao {

    /**
     * 将 cursor 封装成 Event 对象
     */
    public static Event getEvent(Cursor cursor) {
        // The cursor is not moved here; the caller must position it on a valid row first. All nine
        // columns must be present in the query.
        int _id_column_index = cursor
                .getColumnIndex("_id");
        int message_column_index = cursor
                .getColumnIndex("message");
        int detail_column_index = cursor
                .getColumnIndex("detail");
        int time_column_index = cursor
                .getColumnIndex("time");
        int timestamp_column_index = cursor
                .getColumnIndex("timestamp");
        int type_column_index = cursor
                .getColumnIndex("type");
        int action_column_index = cursor
                .getColumnIndex("action");
        int status_column_index = cursor
                .getColumnIndex("status");
        int data_column_index = cursor
                .getColumnIndex("data");

        Event event = new Event();
        event.set_id(cursor.getLong(_id_column_index));
        event.setMessage(cursor.getString(message_column_index));
        event.setDetail(cursor.getString(detail_column_index));
        event.setTime(cursor.getString(time_column_index));
        event.setTimestamp(cursor.getLong(timestamp_column_index));
        event.setType(cursor.getInt(type_column_index));
        event.setAction(cursor.getInt(action_column_index));
        event.setStatus(cursor.getInt(status_column_index));
        event.setData(cursor.getString(data_column_index));

        return event;
    }

    /**
     * Needs the event table to exist in db already. Each call inserts one more welcome row.
     */
    public static void onCreate(SQLiteDatabase db) {
        SimpleDateFormat eventTimeFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss aaa",
                Locale.US);
        // time and timestamp come from the same Date, so the display text and the millisecond
        // value agree.
        Date date = new Date(System.currentTimeMillis());
        // The US-locale pattern gives an abbreviated month name, the day, the year, 12-hour time
        // with seconds, and an AM/PM marker.
        String time = eventTimeFormat.format(date);
        long timestamp = date.getTime();

        // The type is fixed at -100 inside the SQL. action, status and data are left out, so they
        // take the table's column defaults.
        String sql = "insert into event (message,detail,type,time,timestamp) values (?,?,-100,?,?);";
        db.execSQL(sql, new Object[]{
                App.getInstance().getString(R.string.event_welcome_title),
                App.getInstance().getString(R.string.event_welcome_content),
                time,
                timestamp});
    }

}
