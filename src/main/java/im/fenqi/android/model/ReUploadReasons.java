/*
 * Holds a string-to-string map of re-upload reasons and a remaining count, and carries both
 * between Android components as a Parcel, map first, then count.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ReUploadReasons implements Parcelable {


    private HashMap<String, String> reuploadReason;

    private int restCount;

    public ReUploadReasons() {
    }

    public static final Creator<ReUploadReasons> CREATOR = new Creator<ReUploadReasons>() {
        @Override
        public ReUploadReasons createFromParcel(Parcel in) {
            return new ReUploadReasons(in);
        }

        @Override
        public ReUploadReasons[] newArray(int size) {
            return new ReUploadReasons[size];
        }
    };

    public ReUploadReasons(Parcel in) {
        // readHashMap rebuilds the map written by writeMap, using HashMap's class loader for its
        // entries. The map must be read before restCount to match the write order.
        reuploadReason = in.readHashMap(HashMap.class.getClassLoader());
        restCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRestCount() {
        return restCount;
    }

    public HashMap<String, String> getReuploadReason() {
        return reuploadReason;
    }

    public void setRestCount(int restCount) {
        this.restCount = restCount;
    }

    public void setReuploadReason(HashMap<String, String> reuploadReason) {
        this.reuploadReason = reuploadReason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(reuploadReason);
        dest.writeInt(restCount);
    }
}
