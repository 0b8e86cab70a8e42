/*
 * Models touch start, move and end events, each holding a Touch sample together with the page, uid
 * and appid where it occurred. The three factories go through create, which fills a TouchEvent and
 * attaches it to an IEvent typed touch_start, touch_move or touch_end. Parcelling writes the
 * nested Touch as a parcelable between the page and uid strings. The Parcel constructor reads it
 * back with Touch's class loader.
 */
package im.fenqi.android.ubt.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.ubt.IEvent;

public class TouchEvent implements Parcelable {
    private Touch value;
    private String page;
    private String uid;
    private String appid;

    /**
     * The single builder for the three factories; value is stored as given, so a null Touch stays
     * null.
     */
    private static IEvent create(String eventType, String page, Touch value, String uid, String appid) {
        TouchEvent event = new TouchEvent();
        event.setPage(page);
        event.setValue(value);
        event.setUid(uid);
        event.setAppid(appid);

        IEvent base = new IEvent(eventType);
        base.setValue(event);
        return base;
    }

    /**
     * Accepts the three touch types; eventType must not be null.
     */
    public static boolean check(String eventType) {
        return eventType.equals("touch_start") || eventType.equals("touch_end")
                || eventType.equals("touch_move");
    }

    public static ClassLoader classLoader() {
        return TouchEvent.class.getClassLoader();
    }

    /**
     * 触摸释放事件，记录触摸结束时的屏幕坐标
     */
    public static IEvent touchEnd(String page, Touch value, String uid, String appid) {
        return create("touch_end", page, value, uid, appid);
    }

    /**
     * 触摸滑动事件，记录触摸后滑动屏幕的坐标
     */
    public static IEvent touchMove(String page, Touch value, String uid, String appid) {
        return create("touch_move", page, value, uid, appid);
    }

    /**
     * 触摸开始事件
     */
    public static IEvent touchStart(String page, Touch value, String uid, String appid) {
        return create("touch_start", page, value, uid, appid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppid() {
        return appid;
    }

    public String getPage() {
        return page;
    }

    public String getUid() {
        return uid;
    }

    public Touch getValue() {
        return value;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setValue(Touch value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.page);
        // writeParcelable also records the Touch class name, so the read side needs a class loader
        // that can resolve it.
        dest.writeParcelable(this.value, flags);
        dest.writeString(this.uid);
        dest.writeString(this.appid);
    }

    public static final Creator<TouchEvent> CREATOR = new Creator<TouchEvent>() {
        @Override
        public TouchEvent createFromParcel(Parcel source) {
            return new TouchEvent(source);
        }

        @Override
        public TouchEvent[] newArray(int size) {
            return new TouchEvent[size];
        }
    };


    public TouchEvent() {
        super();
    }
    
    /**
     * Reads page, value, uid and appid in the order that writeToParcel wrote them.
     */
    protected TouchEvent(Parcel source) {
        this.page = source.readString();
        this.value = source.readParcelable(Touch.class.getClassLoader());
        this.uid = source.readString();
        this.appid = source.readString();
    }
}
