package im.fenqi.android.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.model.ContactInfo;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Background work started once a cash-loan applicant picks a contact: the device address book
 * (name and number of every phone entry) is read off the main thread and uploaded for the current
 * user through FenqiApi.uploadAddressBook.
 */
public class BackgroundServer {

    private static final String TAG = "BackgroundServer";

    public static void start(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ContactInfo[] contacts = readContacts(appContext);
                // The request is made on the main thread, whose looper delivers its answer.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        User user = DataManager.getInstance().getUser();
                        if (user != null && contacts.length > 0) {
                            FenqiApi.getInstance().uploadAddressBook(user, contacts);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * One entry per phone row, so a contact with two numbers gives two entries. Empty when the
     * address book cannot be read (no permission or no provider).
     */
    static ContactInfo[] readContacts(Context context) {
        List<ContactInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactInfo info = new ContactInfo();
                    info.setName(cursor.getString(0));
                    info.setMobile(cursor.getString(1));
                    result.add(info);
                }
            }
        } catch (SecurityException e) {
            LogUtils.error(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result.toArray(new ContactInfo[result.size()]);
    }
}
