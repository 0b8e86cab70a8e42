/*
 * Reads and writes the system address book through ContentResolver. DeletePhone and InsertPhone
 * look up the first raw contact with the given display name and compare its phone numbers with the
 * given list. DeletePhone then may delete that contact, and InsertPhone may replace it;
 * InsertPhone also records the new raw contact id in DataManager under "Contact." plus the name.
 * writeContact adds a contact in one batch, getContactsCount counts phone rows, and
 * isContactNameLegal filters names against resource lists and CJK characters. Permission errors
 * surface as false or -1, and most other failures as true.
 */
package im.fenqi.android.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUtils {
    private static final Uri RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
    private static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;

    /**
     * Returns false only on SecurityException. A null context, empty name, empty list, no matching
     * contact, numbers that differ or any other exception all return true, so true does not prove
     * that a delete happened.
     */
    public static boolean DeletePhone(Context context, String name, List<String> phone) {
        if (context == null) {
            return true;
        }
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        if (phone == null || phone.size() == 0) {
            return true;
        }
        long lContactId = -1;
        // 只有联系人号码与给定号码一致时才删除
        boolean isSame = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // Raw contacts are matched exactly on their primary display name, and only the first
            // row is examined.
            Cursor myContact = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[]{name}, null);
            if (myContact != null) {
                if (myContact.getCount() > 0) {
                    if (myContact.moveToFirst()) {
                        lContactId = myContact.getLong(0);
                        // Builds the entity URI of that raw contact so that its data rows can be
                        // filtered down to phone entries.
                        Uri dataUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, lContactId), ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY);
                        Cursor myPhones = cr.query(dataUri, new String[]{ContactsContract.RawContacts.Data.DATA1},
                                ContactsContract.RawContacts.Data.MIMETYPE + "=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                                null);
                        if (myPhones != null) {
                            try {
                                List<String> phones = new ArrayList<>();
                                while (myPhones.moveToNext()) {
                                    String _num = myPhones.getString(myPhones.getColumnIndex(ContactsContract.RawContacts.Data.DATA1));
                                    phones.add(_num);
                                }
                                // Keeps only the stored numbers that are in the given list, then
                                // compares counts. Contact numbers A, B, C with given A, B keep A,
                                // B; size 2 equals 2, so the contact counts as the same. Given A,
                                // D keeps only A; size 1 against 2, so nothing is deleted.
                                phones.retainAll(phone);
                                if (phones.size() == phone.size()) {
                                    isSame = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                myPhones.close();
                            }
                        }

                    }
                    // A contact whose numbers differ is left alone, and the call still reports
                    // true.
                    if (!isSame) {
                        myContact.close();
                        return true;
                    }
                    if (myContact.moveToFirst()) {
                        lContactId = myContact.getLong(0);
                        // Only the first raw contact with this name is deleted, together with
                        // its data rows.
                        cr.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + "=?", new String[]{lContactId + ""});
                        // Data rows are removed by raw contact id as a second step, after the raw
                        // contact itself.
                        cr.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.RawContacts.Data.RAW_CONTACT_ID + "=?", new String[]{lContactId + ""});
                    }

                }

                myContact.close();
            }
        } catch (SecurityException s) {
            LogUtils.error("Contact", s.toString());
            return false;
        } catch (Exception ex) {
            LogUtils.error("Contact", ex.toString());
            return true;
        }
        return true;
    }

    /**
     * Follows the same return rule as DeletePhone: false only for SecurityException. An existing
     * contact whose numbers match is kept as it is. One whose numbers differ is deleted and
     * written again with the given name, numbers and optional photo.
     */
    public static boolean InsertPhone(Context context, String name, List<String> phone, Bitmap bitmap) {
        if (context == null) {
            return true;
        }
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        if (phone == null || phone.size() == 0) {
            return true;
        }
        boolean isDiffrent = false;
        try {
            // Starts from the id saved by an earlier insert for this name, or -1 if there is none.
            long lContactId = DataManager.getInstance().getLongValue("Contact." + name, -1);
            ContentResolver cr = context.getContentResolver();
            Cursor myContact = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[]{name}, null);
            if (myContact != null) {
                if (myContact.getCount() > 0) {
                    if (myContact.moveToFirst()) {
                        long existingId = myContact.getLong(0);
                        Uri dataUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, existingId), ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY);
                        Cursor myPhones = cr.query(dataUri, new String[]{ContactsContract.RawContacts.Data.DATA1},
                                ContactsContract.RawContacts.Data.MIMETYPE + "=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                                null);
                        if (myPhones != null) {
                            try {
                                List<String> phones = new ArrayList<>();
                                while (myPhones.moveToNext()) {
                                    String _num = myPhones.getString(myPhones.getColumnIndex(ContactsContract.RawContacts.Data.DATA1));
                                    phones.add(_num);
                                }
                                phones.retainAll(phone);
                                // Uses the same retain-and-count comparison as DeletePhone,
                                // inverted: a count mismatch marks the contact as different.
                                if (phones.size() != phone.size()) {
                                    isDiffrent = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                myPhones.close();
                            }
                        }

                    }
                    if (!isDiffrent) {
                        LogUtils.debug("Contact", "InsertPhone ignore!");
                        myContact.close();
                        return true;
                    }
                    if (myContact.moveToFirst()) {
                        lContactId = myContact.getLong(0);
                        cr.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + "=?", new String[]{lContactId + ""});
                        cr.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.RawContacts.Data.RAW_CONTACT_ID + "=?", new String[]{lContactId + ""});
                        // Resetting to -1 forces the insert branch below even if an id had been
                        // saved.
                        lContactId = -1;
                    }

                }

                myContact.close();
            }

            // When no contact with this name was found, an id saved by an earlier call makes this
            // return without inserting.
            if (lContactId > 0) {
                return true;
            } else {
                ContentValues values = new ContentValues();
                //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
                Uri uri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                // The empty insert into RawContacts gives the new row's id, and each data row
                // below is attached to it.
                long rawContactId = ContentUris.parseId(uri);
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                // Each given number becomes its own phone row typed as work, so a number listed
                // twice is inserted twice.
                for (String phoneItem : phone) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneItem);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The photo is stored as a PNG at quality 100, and the bitmap is recycled
                    // afterwards, so callers must not draw it again.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray());
                    context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // 回收
                        bitmap.recycle();
                    }
                }
                // Saving the id here is what lets the saved-id check above skip inserting for this
                // name later.
                DataManager.getInstance().setLongValue("Contact." + name, rawContactId);
            }
        } catch (SecurityException s) {
            LogUtils.error("Contact", s.toString());
            return false;
        } catch (Exception ex) {
            LogUtils.error("Contact", ex.toString());
            return true;
        }
        return true;
    }

    /**
     * Counts rows of the phone data table, so a contact with two numbers counts twice. Returns -1
     * when the permission is missing and 0 when the query gives no cursor.
     */
    public static int getContactsCount(Context context) {
        int count = 0;
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone._ID},
                    null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (SecurityException s) {
            LogUtils.error("Contact", s.toString());
            count = -1;
        }
        return count;
    }

    /**
     * A name is legal only when it has at least two characters, equals no entry of the five
     * relation lists in resources, and consists entirely of characters from the CJK ideograph
     * ranges U+4E00–U+9FA5 and U+F900–U+FA2D.
     */
    public static boolean isContactNameLegal(String name) {
        boolean ret = Boolean.FALSE;
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return ret;
        }
        // List entries are compared by exact equality, so a name that only contains a listed word
        // still passes this stage.
        String[] fatherBackList = App.getInstance().getResources().getStringArray(R.array.father_back_list);
        for (String family : fatherBackList) {
            if (family.equals(name)) {
                return ret;
            }
        }
        String[] motherBackList = App.getInstance().getResources().getStringArray(R.array.mother_back_list);
        for (String family : motherBackList) {
            if (family.equals(name)) {
                return ret;
            }
        }
        String[] husbandAndWifeBackList = App.getInstance().getResources().getStringArray(R.array.husband_and_wife_back_list);
        for (String family : husbandAndWifeBackList) {
            if (family.equals(name)) {
                return ret;
            }
        }
        String[] brotherBackList = App.getInstance().getResources().getStringArray(R.array.brother_back_list);
        for (String family : brotherBackList) {
            if (family.equals(name)) {
                return ret;
            }
        }
        String[] relativeBackList = App.getInstance().getResources().getStringArray(R.array.relative_back_list);
        for (String family : relativeBackList) {
            if (family.equals(name)) {
                return ret;
            }
        }
        // For example, a two-character name made only of ideographs matches, while a name
        // containing a Latin letter or a digit does not.
        Pattern p = Pattern.compile("[\\u4E00-\\u9FA5\\uF900-\\uFA2D]*");
        Matcher m = p.matcher(name);
        ret = m.matches();
        return ret;
    }

    /**
     * Adds a contact with a display name and one work-type number in a single applyBatch call.
     * Returns true only when the provider returns results, and false on RemoteException or
     * OperationApplicationException.
     */
    public static boolean writeContact(Context context, String name, String mobile) {
        boolean ret = false;
        // 创建操作列表
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // 向RawContacts.CONTENT_URI空值插入，
        // 先获取Android系统返回的rawContactId
        // 后面要基于此id插入值
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RAW_CONTACTS_URI);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
        operations.add(builder.build());
        // 向data表插入姓名数据
        builder = ContentProviderOperation.newInsert(DATA_URI);
        // The back reference to operation 0 fills RAW_CONTACT_ID with the id produced by the first
        // insert, so the raw contact insert must stay first in the list.
        builder.withValueBackReference(
                ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Contacts.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                name);
        operations.add(builder.build());
        // 向data表插入电话数据
        builder = ContentProviderOperation.newInsert(DATA_URI);
        builder.withValueBackReference(
                ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Contacts.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                mobile);
        operations.add(builder.build());
        ContentResolver resolver = context.getContentResolver();
        try {
            ContentProviderResult[] contentProviderResults = resolver.applyBatch(
                    ContactsContract.AUTHORITY, operations);
            if (contentProviderResults != null) {
                for (ContentProviderResult contentProviderResult : contentProviderResults) {
                    LogUtils.debug("Contact", contentProviderResult.uri.toString());
                }
                ret = true;
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
