/*
 * An event record with ids, time, message, type, status, action flags and a data string, carried
 * between components as a Parcelable. Static helpers decide whether an event can be cancelled,
 * turn a cancellable event into the matching Application subclass with its id taken from data, and
 * read re-upload reasons out of data. buildApplication relies on CheckCanCancel and getAppId, so
 * the type and status rules live in one place.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class Event implements Parcelable {
    private long id;
    /**
     * time is kept as text while timestamp is a separate long; neither is derived from the other
     * here.
     */
    private String time;
    private String message;
    private String detail;
    private String data;
    private int type;
    private int action;
    private int status;
    private long timestamp;

    public Event() {

    }

    protected Event(Parcel in) {
        id = in.readLong();
        time = in.readString();
        timestamp = in.readLong();
        message = in.readString();
        detail = in.readString();
        type = in.readInt();
        status = in.readInt();
        action = in.readInt();
        data = in.readString();
    }

    /**
     * True when action shares any bit with flag. Example: action 6 and flag 2 give 6 & 2 = 2,
     * true; flag 1 gives 0, false. The equality test only adds the case where flag and action are
     * both 0.
     */
    public static boolean CheckAction(int action, int flag) {
        return (action & flag) != 0 || action == flag;
    }

    /**
     * A null event, empty data, a status outside 0, 10, 23, 29 and 30, or a type outside 0, 1 and
     * 8 gives false.
     */
    public static boolean CheckCanCancel(Event event) {
        boolean result = false;
        if (event != null) {
            int status = event.getStatus();
            result = (!TextUtils.isEmpty(event.getData())) && (status == 10 || status == 0 || status == 23 || status == 29 || status == 30)
                    && (event.getType() == 0 || event.getType() == 1 || event.getType() == 8);
        }
        return result;
    }

    public static Application buildApplication(Event event) {
        Application app = null;
        // Type 0 becomes PosApplication, 1 PaydayloanApplication and 8 CashLoanApplication; an
        // event that fails CheckCanCancel returns null, and the switch has no default because
        // CheckCanCancel already limits the type.
        if (CheckCanCancel(event)) {
            switch (event.getType()) {
                case 0:
                    app = new PosApplication();
                    app.setId(getAppId(event));
                    break;
                case 1:
                    app = new PaydayloanApplication();
                    app.setId(getAppId(event));
                    break;
                case 8:
                    app = new CashLoanApplication(getAppId(event));
                    break;
            }
        }
        return app;
    }

    /**
     * Reads data as a JSON object and takes its appId, which optString returns as an empty string
     * when the key is absent. If data is not a JSON object, say the plain text 42, parsing throws
     * and the raw data itself is used as the id.
     */
    public static String getAppId(Event event) {
        String appId;
        try {
            JSONObject result = new JSONObject(event.data);
            appId = result.optString("appId");
        } catch (Exception ex) {
            ex.printStackTrace();
            appId = event.data;
        }
        return appId;
    }

    /**
     * Expects data to be a JSON object whose data member holds the ReUploadReasons JSON, parsed
     * with fastjson; any parse failure is printed and leaves reasons null.
     */
    public static ReUploadReasons getReUploadReasons(Event event) {
        ReUploadReasons reasons = null;
        try {
            JSONObject result = new JSONObject(event.data);
            reasons = JSON.parseObject(result.getString("data"), ReUploadReasons.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An object whose reason list is null or empty is treated the same as none found.
        if (reasons != null && (reasons.getReuploadReason() == null || reasons.getReuploadReason().size() == 0)) {
            reasons = null;
        }
        return reasons;
    }

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public long get_id() {
        return id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void set_id(long _id) {
        this.id = _id;
    }

    /**
     * Leaves out timestamp, so two events that differ only there print alike.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("_id:");
        builder.append(id);
        builder.append(" time:");
        builder.append(time);
        builder.append(" message:");
        builder.append(message);
        builder.append(" detail:");
        builder.append(detail);
        builder.append(" type:");
        builder.append(type);
        builder.append(" status:");
        builder.append(status);
        builder.append(" action:");
        builder.append(action);
        builder.append(" data:");
        builder.append(data);
        return builder.toString();
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // timestamp is written right after time, not in declaration order; the protected
        // constructor reads the same sequence.
        dest.writeLong(id);
        dest.writeString(time);
        dest.writeLong(timestamp);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(action);
        dest.writeString(data);
    }
}
