/*
 * Serializes the width and height as two ints so that CREATOR can rebuild an equal Screen from a
 * Parcel.
 */
package im.fenqi.android.ubt.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Display size in pixels, carried inside a DeviceEvent.
 */
public class Screen implements Parcelable {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width first, then height; the Parcel constructor reads them in the same order.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<Screen> CREATOR = new Creator<Screen>() {
        @Override
        public Screen createFromParcel(Parcel source) {
            return new Screen(source);
        }

        @Override
        public Screen[] newArray(int size) {
            // Elements start null.
            return new Screen[size];
        }
    };

    /**
     * Both fields start at 0 until the setters run.
     */
    public Screen() {
        super();
    }

    /**
     * Both values are plain ints, so reading them in another order would swap width and height
     * without any error.
     */
    protected Screen(Parcel source) {
        this.width = source.readInt();
        this.height = source.readInt();
    }
}
