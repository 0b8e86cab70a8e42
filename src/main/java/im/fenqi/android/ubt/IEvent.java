package im.fenqi.android.ubt;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.ubt.model.AppEvent;
import im.fenqi.android.ubt.model.ControlEvent;
import im.fenqi.android.ubt.model.DeviceEvent;
import im.fenqi.android.ubt.model.LogEvent;
import im.fenqi.android.ubt.model.PageEvent;
import im.fenqi.android.ubt.model.TouchEvent;

/**
 * One tracked event: its type, the time it happened and its payload. fastjson writes it through
 * the getters as {"type":..., "time":..., "value":{...}} into the ubt table, and that JSON is what
 * gets uploaded. Across the service binder the payload is rebuilt with the class loader of the
 * model that the type names.
 */
public class IEvent implements Parcelable {

    private String type;
    private long time;
    private Parcelable value;

    /**
     * The time is taken now, in milliseconds since the epoch.
     */
    public IEvent(String type) {
        this.type = type;
        this.time = System.currentTimeMillis();
    }

    protected IEvent(Parcel source) {
        this.type = source.readString();
        this.time = source.readLong();
        this.value = source.readParcelable(classLoaderFor(this.type));
    }

    /**
     * The class loader of the payload model that accepts this type; this class's own loader for a
     * type no model accepts.
     */
    private static ClassLoader classLoaderFor(String type) {
        if (type != null) {
            if (PageEvent.check(type)) {
                return PageEvent.classLoader();
            } else if (ControlEvent.check(type)) {
                return ControlEvent.classLoader();
            } else if (TouchEvent.check(type)) {
                return TouchEvent.classLoader();
            } else if (LogEvent.check(type)) {
                return LogEvent.classLoader();
            } else if (DeviceEvent.check(type)) {
                return DeviceEvent.classLoader();
            } else if (AppEvent.check(type)) {
                return AppEvent.classLoader();
            }
        }
        return IEvent.class.getClassLoader();
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public Parcelable getValue() {
        return value;
    }

    public void setValue(Parcelable value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is type, time, value; the Parcel constructor reads it back the same way.
        dest.writeString(this.type);
        dest.writeLong(this.time);
        dest.writeParcelable(this.value, flags);
    }

    public static final Creator<IEvent> CREATOR = new Creator<IEvent>() {
        @Override
        public IEvent createFromParcel(Parcel source) {
            return new IEvent(source);
        }

        @Override
        public IEvent[] newArray(int size) {
            return new IEvent[size];
        }
    };
}
