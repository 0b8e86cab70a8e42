/*
 * Models an interaction with a UI control (focus, blur, click or data change) and wraps it in an
 * IEvent whose type names that interaction. Each public factory delegates to create, which fills a
 * ControlEvent and attaches it as the IEvent value. The class also implements Parcelable, writing
 * and reading its five string fields in one fixed order.
 */
package im.fenqi.android.ubt.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.ubt.IEvent;

public class ControlEvent implements Parcelable {

    private String page;
    private String control;
    private String value;
    private String uid;
    private String appid;

    /**
     * Shared by all four factories, which differ only in the type string and in whether a value is
     * passed.
     */
    private static IEvent create(String eventType, String page, String control, String value, String uid, String appid) {
        ControlEvent event = new ControlEvent();
        event.setPage(page);
        event.setControl(control);
        event.setValue(value);
        event.setUid(uid);
        event.setAppid(appid);

        IEvent base = new IEvent(eventType);
        base.setValue(event);
        return base;
    }

    /**
     * 失去焦点事件
     */
    public static IEvent blur(String page, String control, String value, String uid, String appid) {
        return create("blur", page, control, value, uid, appid);
    }

    /**
     * Matches exactly the four type strings the factories produce; eventType must not be null.
     */
    public static boolean check(String eventType) {
        return eventType.equals("focus") || eventType.equals("blur") || eventType.equals("click") || eventType.equals("datachange");
    }

    public static ClassLoader classLoader() {
        return ControlEvent.class.getClassLoader();
    }

    /**
     * 单击事件
     */
    public static IEvent click(String page, String control, String uid, String appid) {
        // Clicks carry no value, so the value field stays null.
        return create("click", page, control, null, uid, appid);
    }

    /**
     * 数据变化事件
     */
    public static IEvent dataChange(String page, String control, String value, String uid, String appid) {
        return create("datachange", page, control, value, uid, appid);
    }

    /**
     * 获得焦点事件
     */
    public static IEvent focus(String page, String control, String uid, String appid) {
        // Focus also carries no value; only blur and dataChange record the control's value.
        return create("focus", page, control, null, uid, appid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppid() {
        return appid;
    }

    public String getControl() {
        return control;
    }

    public String getPage() {
        return page;
    }

    public String getUid() {
        return uid;
    }

    public String getValue() {
        return value;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order page, control, value, uid, appid must match the reads in the Parcel
        // constructor, or the fields shift into one another.
        dest.writeString(page);
        dest.writeString(control);
        dest.writeString(value);
        dest.writeString(uid);
        dest.writeString(appid);
    }

    /**
     * Parcelable requires this static field; the framework uses it to rebuild instances and
     * arrays.
     */
    public static final Creator<ControlEvent> CREATOR = new Creator<ControlEvent>() {
        @Override
        public ControlEvent createFromParcel(Parcel source) {
            return new ControlEvent(source);
        }

        @Override
        public ControlEvent[] newArray(int size) {
            return new ControlEvent[size];
        }
    };


    public ControlEvent() {
        super();
    }

    
    /**
     * Reads the fields in the same order that writeToParcel wrote them.
     */
    protected ControlEvent(Parcel source) {
        this.page = source.readString();
        this.control = source.readString();
        this.value = source.readString();
        this.uid = source.readString();
        this.appid = source.readString();
    }
}
