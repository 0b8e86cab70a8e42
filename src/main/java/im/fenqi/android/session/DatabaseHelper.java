/*
 * Opens and versions the app's SQLite database. A fresh install runs onCreate, which builds every
 * table in its current shape and then lets EventDao add its own. An older database runs onUpgrade,
 * which maps each version step to one schema change and applies those changes in a fixed order.
 * Each upgrade step catches SQLException, so a table or column that already exists does not stop
 * the upgrade.
 */
package im.fenqi.android.session;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import im.fenqi.android.App;
import im.fenqi.android.database.EventDao;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing installs; a new number changes nothing unless the
     * loop in onUpgrade gains a branch for it.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "lender.db";

    private static DatabaseHelper instance = null;

    /**
     * Uses the App instance as the context, so it works only once App.getInstance returns it.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(App.getInstance());
                }
            }
        }
        return instance;
    }

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both date columns default to the current time in milliseconds at whole-second precision,
        // because strftime('%s') yields seconds.
        db.execSQL("create table ubt("
                + "_id integer primary key autoincrement,"
                + "status integer default 0,"
                + "data text,"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000)"
                + ");");

        db.execSQL("create table account_table("
                + "_id integer primary key autoincrement,"
                + "uid text not null,"
                + "access_token text,"
                + "refresh_token text,"
                + "token_expires_time text,"
                + "json text"
                + ");");

        db.execSQL("create table event("
                + "_id integer primary key autoincrement,"
                + "time text,"
                + "timestamp integer,"
                + "message text,"
                + "detail text,"
                + "type integer,"
                + "status integer,"
                + "action integer default 0,"
                + "data text"
                + ");");

        //行政地区表
        db.execSQL("create table place("
                + "_id integer primary key autoincrement,"
                + "code integer,"
                + "name text,"
                + "parentcode integer,"
                + "type integer"
                + ");");

        EventDao.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean alterTableEvent = false;
        boolean alterTableEventDetail = false;
        boolean alterTableUbt = false;
        boolean alterTableEventTimestamp = false;
        boolean alterPlace = false;

        // Sets one flag for each step from oldVersion+1 to newVersion. For example, upgrading from
        // 3 to 6 visits 4, 5 and 6, so it creates ubt, adds the event timestamp column and creates
        // place.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            if (i == 2) {
                alterTableEvent = true;
            } else if (i == 3) {
                alterTableEventDetail = true;
            } else if (i == 4) {
                alterTableUbt = true;
            }else if (i == 5) {
                alterTableEventTimestamp = true;
            }else if (i == 6) {
                alterPlace = true;
            }
        }

        // Steps run in version order. Upgrading from 1 creates event with detail and timestamp
        // already present, so the later ALTER TABLE steps fail on the duplicate column and their
        // catch blocks absorb the error.
        if (alterTableEvent) {
            createEventTable(db);
        }

        if (alterTableEventDetail) {
            addEventDetailColumn(db);
        }

        if (alterTableUbt) {
            createUbtTable(db);
        }

        if (alterTableEventTimestamp) {
            addEventTimestampColumn(db);
        }

        if (alterPlace) {
            createPlaceTable(db);
        }
    }

    /**
     * Matches the event table in onCreate; the two must stay identical so upgraded and fresh
     * databases have the same layout.
     */
    private void createEventTable(SQLiteDatabase db) {
        String sql = "create table event(" + "_id integer primary key autoincrement,"
                + "time text,"
                + "timestamp integer,"
                + "message text,"
                + "detail text,"
                + "type integer,"
                + "status integer,"
                + "action integer default 0,"
                + "data text"
                + ");";

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void createPlaceTable(SQLiteDatabase db) {
        String sql = "create table place("
                + "_id integer primary key autoincrement,"
                + "code integer,"
                + "name text,"
                + "parentcode integer,"
                + "type integer"
                + ");";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void addEventTimestampColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE event ADD COLUMN timestamp integer;";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void addEventDetailColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE event ADD COLUMN detail text;";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void createUbtTable(SQLiteDatabase db) {
        String sql = "create table ubt("
                + "_id integer primary key autoincrement,"
                + "status integer default 0,"
                + "data text,"
                + "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000),"
                + "modified_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000)"
                + ");";
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
