/*
 * Holds a purpose id, a title and a message, and carries them between Android components as a
 * Parcel. toString returns only the message, so string conversion shows just that text.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Purpose implements Parcelable {
    private String purposeId;
    private String message;
    private String title;

    /**
     * Reads id, title, message: not the field declaration order, but the order writeToParcel uses.
     */
    private Purpose(Parcel in) {
        purposeId = in.readString();
        title = in.readString();
        message = in.readString();
    }

    public static final Parcelable.Creator<Purpose> CREATOR = new Parcelable.Creator<Purpose>() {
        @Override
        public Purpose createFromParcel(Parcel in) {
            return new Purpose(in);
        }

        @Override
        public Purpose[] newArray(int size) {
            return new Purpose[size];
        }
    };

    public Purpose() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public String getPurposeId() {
        return purposeId;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPurposeId(String purposeId) {
        this.purposeId = purposeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Returns null when no message was set.
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(purposeId);
        dest.writeString(title);
        dest.writeString(message);
    }
}
