/*
 * Central local storage for the app. A lazily created singleton holds the databases from
 * DatabaseHelper and the private "local" preferences, and also reads and writes the "setting" and
 * "dev" preference files. It keeps a single account row and turns its JSON into a User, appends
 * and clears event rows, and seeds and queries the place table from a bundled CSV. It resolves
 * server endpoints and keys from "dev" overrides, built-in defaults or manifest meta-data. Account
 * changes fan out to push registration, analytics and the event bus, and isAcceptHost tells the
 * pinned trust manager which hosts are pinned.
 */
package im.fenqi.android.session;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.collection.GrowingIO;

import im.fenqi.android.App;
import im.fenqi.android.holder.AccountHolder;
import im.fenqi.android.holder.ScannerHolder;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.Places;
import im.fenqi.android.model.User;
import im.fenqi.android.push.PushManager;
import im.fenqi.android.database.AccountReader;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.ubt.model.UbtConfig;
import im.fenqi.android.utils.CsvUtils;
import im.fenqi.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private SQLiteDatabase writeDb = null;
    private SQLiteDatabase readDb = null;
    private SharedPreferences prefs;

    private static DataManager instance = null;

    /**
     * Created on first call, which opens the databases and so runs DatabaseHelper's create or
     * upgrade step if one is pending.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    DatabaseHelper helper = DatabaseHelper.getInstance();
                    instance = new DataManager(helper);
                }
            }
        }
        return instance;
    }

    private DataManager(DatabaseHelper helper) {
        writeDb = helper.getWritableDatabase();
        readDb = helper.getReadableDatabase();
        prefs = App.getInstance().getSharedPreferences("local", Context.MODE_PRIVATE);
    }

    public Cursor getEventCursor() {
        // Orders rows newest first by timestamp, with _id breaking ties so later inserts come
        // first; rows that addEvents reset to timestamp 0 sort after every positive timestamp. The
        // caller must close the cursor.
        return readDb.query("event", null, null, null, null, null, "timestamp DESC,_id DESC");
    }

    /**
     * With firstLevel true, returns all rows of type 0 and ignores code; otherwise returns the
     * rows whose parentcode equals code, passed as a bound argument. A null code is bound as the
     * text "null" by String.valueOf. Every column is read as a string.
     */
    public List<Places> getPlaceValue(boolean firstLevel,String code) {
        List<Places> placesList = new ArrayList<Places>();
        StringBuilder builder = new StringBuilder();
        String[] args = null;
        if (firstLevel) {
            builder.append("SELECT * FROM place WHERE type=0");
        }else {
            builder.append("SELECT * FROM place WHERE parentcode=?");
            args = new String[] {
                    String.valueOf(code)
            };
        }

        Cursor cursor = readDb.rawQuery(builder.toString(),args);
        while (cursor.moveToNext()) {
            Places places = new Places();
            places.setId(cursor.getString(cursor.getColumnIndex("_id")));
            places.setCode(cursor.getString(cursor.getColumnIndex("code")));
            places.setName(cursor.getString(cursor.getColumnIndex("name")));
            places.setParentCode(cursor.getString(cursor.getColumnIndex("parentcode")));
            places.setType(cursor.getString(cursor.getColumnIndex("type")));
            placesList.add(places);
        }
        if (cursor != null) {
            cursor.close();
        }
        return  placesList;
    }

    public SQLiteDatabase getWritableDatabase() {
        return writeDb;
    }

    public SQLiteDatabase getReadableDatabase() {
        return readDb;
    }


    public Boolean getBooleanValue(String key, Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public Boolean contains(String key) {
        return prefs.contains(key);
    }

    public int getIntValue(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getStringValue(String key) {
        return prefs.getString(key, null);
    }

    public String getLastUpdateTime() {
        return prefs.getString("last_update_time", null);
    }

    /**
     * Inserts all events in one transaction. A row whose insert returns -1 is only logged, and the
     * remaining rows continue. Any exception, including one from a null array, rolls the batch
     * back and returns false; an empty array changes nothing and returns true.
     */
    public boolean addEvents(Event[] events) {
        ContentValues values = new ContentValues();
        writeDb.beginTransaction();
        try {
            for (Event event : events) {
                values.clear();
                values.put("time", event.getTime());
                values.put("timestamp", event.getTimestamp());
                values.put("message", event.getMessage());
                values.put("detail", event.getDetail());
                values.put("type", event.getType());
                values.put("status", event.getStatus());
                values.put("action", event.getAction());
                values.put("data", event.getData());

                long eventId = writeDb.insert("event", "_id", values);
                if (eventId == -1) {
                    LogUtils.e("DataManager", "addEvents size -1");
                }
            }

            // When the first new event has a positive type, every row with a negative type gets
            // that event's time and a timestamp of 0, which moves those rows to the end of
            // getEventCursor's order. The update runs after the inserts, so negative-type rows
            // from this same batch are reset as well.
            if (events.length > 0 && events[0].getType() > 0) {
                values.clear();
                values.put("time", events[0].getTime());
                values.put("timestamp", 0);
                writeDb.update("event", values, "type < 0", null);
            }

            writeDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            writeDb.endTransaction();
        }
        return true;
    }

    /**
     * Does nothing unless an account row exists. The user is read first because its id is still
     * needed to unregister push after the account row is deleted. Events of type -100 and -101 are
     * kept, the "local" and "setting" preferences are wiped, and listeners receive a null
     * ScannerHolder and a null AccountHolder.
     */
    public void clearAccount() {
        User user = getUser();
        if (user != null) {
            writeDb.delete("account_table", null, null);
            clearEventsExceptLocal();
            prefs.edit().clear().apply();
            savePaydayloanScanner(null);

            App.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear()
                    .apply();
            PushManager.getInstance().unregister(user.getId());

            GrowingIO.getInstance().setCS1("userId", null);
            UbtTracker.getInstance().setUser(null);
            App.getEventBus().post(new AccountHolder(null));

            try {
                // CookieSyncManager.getInstance throws IllegalStateException if it was never
                // created; catching it lets the rest of the logout stand.
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    public void clearEvents() {
        writeDb.delete("event", null, null);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int clearEventsExceptLocal() {
        return writeDb.delete("event", "type NOT IN (?, ?)", new String[] {
                String.valueOf(-100),
                String.valueOf(-101)
        });
    }

    public void clearUBTEvents() {
        writeDb.delete("ubt", null, null);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Deletes any existing row and inserts this one, so the table holds at most one account. The
     * delete and insert are separate statements, so a failed insert leaves the table empty and
     * returns false. Analytics, push registration and the AccountHolder post happen only after a
     * successful insert.
     */
    public boolean setAccount(Account account) {
        boolean ret = false;
        if (account != null) {
            ContentValues values = new ContentValues();
            values.put("uid", account.getUid());
            values.put("access_token", account.getAccessToken());
            values.put("json", account.getJsonInfo());
            writeDb.delete("account_table", null, null);
            if (writeDb.insert("account_table", "uid", values) != -1) {
                ret = true;
            }
            if (ret) {
                GrowingIO.getInstance().setCS1("userId", account.getUid());
                PushManager.getInstance().register(account.getUid(), null);
                App.getEventBus().post(new AccountHolder(account));
            }
        }
        return ret;
    }

    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Seeds the place table from the CSV only when it has no type-0 rows. Each row is read as _id,
     * code, name, parentcode, type, and an empty parentcode is stored as 0. A SQLiteException is
     * logged and rolls the whole import back. A non-numeric field throws NumberFormatException out
     * of the method after finally has ended the transaction without committing it.
     */
    public void setPlaceValue(Context context) {
        if (!isTableDataExists("place")) {
            List<String[]> data = CsvUtils.readCSVFromAssets(context, "cn_area.csv");

            String sql = "insert into place(_id,code,name,parentcode,type) values(?,?,?,?,?)";
            SQLiteStatement statement = writeDb.compileStatement(sql);
            writeDb.beginTransaction();
            try{
                for (String[] param : data) {
                    statement.bindLong(1,Integer.parseInt(param[0]));
                    statement.bindLong(2,Integer.parseInt(param[1]));
                    statement.bindString(3,param[2]);
                    statement.bindLong(4,"".equals(param[3])?0:Integer.parseInt(param[3]));
                    statement.bindLong(5,Integer.parseInt(param[4]));
                    statement.executeInsert();
                }
                writeDb.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                writeDb.endTransaction();
                statement.close();
            }
        }

    }

    public void setIntValue(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setLongValue(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setLastUpdateTime(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_update_time", value);
        editor.apply();
    }

    public Account getAccount() {
        Account result = null;
        Cursor cursor = readDb.rawQuery("SELECT * FROM account_table LIMIT 1", null);
        result = AccountReader.getAccount(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public PaydayloanScanner getPaydayloanScanner() {
        String json = App.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getString("scanner", null);
        PaydayloanScanner scanner = JSON.parseObject(json, PaydayloanScanner.class);
        return scanner;
    }

    /**
     * Stores the scanner as JSON filtered by PaydayloanScanner.JsonFilter, or removes the key when
     * given null. In both cases it posts a ScannerHolder carrying the same value.
     */
    public void savePaydayloanScanner(PaydayloanScanner scanner) {
        SharedPreferences prefs = App.getInstance().getSharedPreferences("setting",
                Context.MODE_PRIVATE);

        if (scanner != null) {
            String json = JSON.toJSONString(scanner, PaydayloanScanner.JsonFilter());
            prefs.edit().putString("scanner", json).apply();
        } else {
            prefs.edit().remove("scanner").apply();
        }

        App.getEventBus().post(new ScannerHolder(scanner));
    }

    /**
     * If the JSON yields no user, or a user without an id, a User holding only the account uid is
     * returned instead. Null is returned only when no account row exists.
     */
    public User getUser() {
        User user = null;
        Account account = getAccount();
        if (account != null) {
            user = JSON.parseObject(account.getJsonInfo(), User.class);
            if (user == null || user.getId() == null) {
                user = new User();
                user.setId(account.getUid());
            }
        } else {
            LogUtils.e("DataManager", "getUser account is null");
        }
        return user;
    }

    /**
     * Needs a stored account. The user JSON replaces the account's JSON, and setAccount rewrites
     * the row, which also registers push again and posts a new AccountHolder.
     */
    public void saveUser(User user) {
        Account account = getAccount();
        account.setJsonInfo(JSON.toJSONString(user));
        setAccount(account);
        UbtTracker.getInstance().setUser(user);
    }

    /**
     * A value in the "dev" preferences overrides everything else. Otherwise the endpoint keys get
     * built-in URLs, the push and social keys are read from manifest meta-data, and any other key
     * returns null.
     */
    private String lookupBuildConfig(String key) {
        String value = App.getInstance().getSharedPreferences("dev", Context.MODE_PRIVATE).getString(key, null);
        if (value != null) {
            return value;
        }
        switch (key) {
            case "host":
                value = "https://common-mobile.lender.example:8443";
                break;
            case "host_pos":
                value = "https://psl-mobile.lender.example:8441";
                break;
            case "host_pdl":
                value = "https://pdl-mobile.lender.example:8442";
                break;
            case "host_cal":
                value = "https://cl-mobile.lender.example:8292";
                break;
            case "host_ubt":
                value = "https://ubt.analytics.example:8433";
                break;
            case "internal_download_path":
                value = "http://www.pgyer.com/apiv1/app/install?aId=YOUR_APP_ID&_api_key=YOUR_API_KEY";
                break;
            case "push_id":
            case "push_key":
            case "wx_id":
            case "wx_secret":
            case "mipush_id":
            case "mipush_key":
                value = getMetaValue(key);
                break;
        }
        return value;
    }

    /**
     * Returns null when the package lookup fails or when the manifest has no meta-data bundle; the
     * second case surfaces as the caught NullPointerException.
     */
    public String getMetaValue(String key) {
        try {
            ApplicationInfo appInfo = App
                    .getInstance()
                    .getPackageManager()
                    .getApplicationInfo(App.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("DataManager", "Failed to load meta-data, NameNotFound: "
                    + e.getMessage());
        } catch (NullPointerException e) {
            LogUtils.e("DataManager", "Failed to load meta-data, NullPointer: "
                    + e.getMessage());
        }
        return null;
    }

    public String getBuildConfigValue(String key) {
        return lookupBuildConfig(key);
    }

    /**
     * Returns true only for a non-null host that equals, ignoring case, the host part of one of
     * the five endpoint URLs, including "dev" overrides. Uri.getHost drops the scheme and port, so
     * only the name is compared.
     */
    public boolean isAcceptHost(String host) {
        boolean ret = false;
        if (host != null) {
            if (isConfiguredHost("host", host)
                    || isConfiguredHost("host_ubt", host)
                    || isConfiguredHost("host_pos", host)
                    || isConfiguredHost("host_cal", host)
                    || isConfiguredHost("host_pdl", host)) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean isConfiguredHost(String key, String host) {
        String url = getBuildConfigValue(key);
        return url != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Compares against the effective value, defaults included, so setting a key to its built-in
     * default writes nothing. Writing null removes the key from the "dev" preferences, so lookups
     * fall back to the default.
     */
    public void setBuildConfigValue(String key, String value) {
        String old = getBuildConfigValue(key);
        if (old == null || !old.equals(value)) {
            SharedPreferences.Editor editor = App.getInstance()
                    .getSharedPreferences("dev", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public String getUbtConfig() {
        SharedPreferences prefs = App.getInstance().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return prefs.getString("ubt_config", null);
    }

    public void saveUbtConfig(UbtConfig config) {
        SharedPreferences prefs = App.getInstance().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        if (config != null) {
            prefs.edit().putString("ubt_config", JSON.toJSONString(config)).apply();
        } else {
            prefs.edit().remove("ubt_config").apply();
        }

    }

    /**
     * Counts rows whose type is 0 in the named table, which must have a type column; setPlaceValue
     * uses this to skip seeding once top-level places exist.
     */
    public boolean isTableDataExists(String tablename) {
        boolean ret = false;

        String sql = "select count(*) as c from "+ tablename + " where type ='0';";
        Cursor cursor = readDb.rawQuery(sql,null);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                ret = true;
            }
        }
        cursor.close();
        return ret;
    }
}
