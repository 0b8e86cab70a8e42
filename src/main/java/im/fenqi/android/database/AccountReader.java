/*
 * Builds an Account from the first row of a cursor, reading the access_token, uid and json
 * columns. It returns null for a null or empty cursor.
 */
package im.fenqi.android.database;

import android.database.Cursor;

import im.fenqi.android.model.Account;

public class AccountReader {

    public static Account getAccount(Cursor cursor) {
        Account account = null;
        if (cursor != null && cursor.moveToFirst()) {
            account = new Account();
            // All three columns must be in the query's projection, since getColumnIndex returns -1
            // for an absent one.
            int access_token_index = cursor.getColumnIndex("access_token");
            int uid_index = cursor.getColumnIndex("uid");
            int json_index = cursor.getColumnIndex("json");
            account.setAccessToken(cursor.getString(access_token_index));
            account.setUid(cursor.getString(uid_index));
            account.setJsonInfo(cursor.getString(json_index));
        }
        return account;
    }

}
