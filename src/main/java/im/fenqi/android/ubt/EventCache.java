/*
 * Stores events as fastjson text in the SQLite table ubt from DataManager, tracking each row by an
 * integer status column. addEvent inserts a row. getCount and getEvents read only rows whose
 * status is neither 1 nor 2. setEventsStatus stamps a status on the given rows, resetSendingEvent
 * turns status-1 rows into status 3 so they are read again, and clearSentEvents deletes status-2
 * rows. The shared instance keeps no state, so every call goes to the database.
 */
package im.fenqi.android.ubt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.model.DataItem;
import im.fenqi.android.ubt.model.UbtConfig;
import im.fenqi.android.utils.LogUtils;

public class EventCache {

    /**
     * Double-checked lazy singleton; volatile lets threads that skip the lock see the fully built
     * instance.
     */
    private static volatile EventCache instance;


    private EventCache() {

    }

    public static EventCache getInstance() {
        if (instance == null) {
            synchronized (EventCache.class) {
                if (instance == null) {
                    instance = new EventCache();
                }
            }
        }
        return instance;
    }


    public void addEvent(IEvent event) {
        SQLiteDatabase db = DataManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("data", JSON.toJSONString(event));
        // insert returns -1 on failure instead of throwing, so the failure is only logged and the
        // event is not stored.
        long rowId = db.insert("ubt", "_id", values);
        if (rowId == -1) {
            LogUtils.e("CacheManager", "add event failed!");
        }
    }

    public int getCount() {
        String query = "SELECT _id FROM ubt WHERE status != 2 AND status != 1";
        int count = 0;
        Cursor cursor = DataManager.getInstance().getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public DataItem[] getEvents(boolean isLimit) {
        // With isLimit true and cache_max at 50 the query ends in " LIMIT 50"; with isLimit false
        // every readable row is returned.
        String query = "SELECT * FROM ubt WHERE status != 2 AND status != 1" + (isLimit ? " LIMIT " + UbtConfig.getInstance().getCache_max() : "");
        Cursor cursor = DataManager.getInstance().getReadableDatabase().rawQuery(query, null);
        // Stays null only when rawQuery gives no cursor; zero matching rows yield an empty array.
        DataItem[] dataItems = null;
        if (cursor != null) {
            dataItems = new DataItem[cursor.getCount()];
            int columnIndex = cursor.getColumnIndex("data");
            int columnIndex1 = cursor.getColumnIndex("_id");
            int index = 0;
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(columnIndex1);
                String data = cursor.getString(columnIndex);
                dataItems[index++] = new DataItem(_id, data);
            }
            cursor.close();
        }
        return dataItems;
    }

    public void setEventsStatus(DataItem[] dataItems, int status) {
        ContentValues values = new ContentValues();
        SQLiteDatabase database = DataManager.getInstance().getWritableDatabase();
        database.beginTransaction();
        try {
            // Each item updates the single row with its _id; an empty array commits a transaction
            // that changes nothing.
            for (DataItem dataItem : dataItems) {
                values.put("status", status);
                database.update("ubt", values, "_id = " + dataItem.getId(), null);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LogUtils.e("CacheManager", e.toString());
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back, so an SQLiteException
            // on any row undoes every update in the batch.
            database.endTransaction();
        }
    }

    public void resetSendingEvent() {
        SQLiteDatabase database = DataManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 3);
        database.beginTransaction();
        try {
            database.update("ubt", values, "status = 1", null);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LogUtils.e("CacheManager", e.toString());
        } finally {
            database.endTransaction();
        }
    }

    public void clearSentEvents() {
        SQLiteDatabase database = DataManager.getInstance().getWritableDatabase();
        try {
            database.delete("ubt", "status = 2", null);
        } catch (SQLiteException e) {
            LogUtils.e("CacheManager", e.toString());
        }
    }
}
