/*
 * Pairs an integer value with a text description, passes through a Parcel and prints as its
 * description.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EnumType implements Parcelable {
    private int value;
    private String description;

    public EnumType() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeString(description);
    }

    private EnumType(Parcel in) {
        value = in.readInt();
        description = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The parameter is named key but it sets value.
     */
    public void setValue(int key) {
        this.value = key;
    }

    public static final Creator<EnumType> CREATOR = new Creator<EnumType>() {
        @Override
        public EnumType createFromParcel(Parcel in) {
            return new EnumType(in);
        }

        @Override
        public EnumType[] newArray(int size) {
            return new EnumType[size];
        }
    };

    /**
     * Returns description directly, so an unset description yields null; any code that renders
     * this object through toString shows the description and not the value.
     */
    @Override
    public String toString() {
        return description;
    }

}
