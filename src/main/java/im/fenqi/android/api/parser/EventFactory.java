/*
 * Decodes an Event from JSON, turns its millisecond timestamp into display text, and packs every
 * field it does not map into a raw JSON string; encoding to a string is done with fastjson.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.model.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class EventFactory extends BaseJsonParser<Event> {

    /**
     * SimpleDateFormat is not thread-safe, and this one instance serves every decode on the
     * factory; the US locale fixes English month names and AM/PM markers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss aaa", Locale.US);

    private String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    @Override
    public void DecodeFromJson(JSONObject jObj, Event obj) {
        // A missing time becomes 0, which still formats, as the epoch in the default time zone.
        long time = jObj.optLong("time", 0);
        obj.setTimestamp(time);
        obj.setTime(formatTime(time));
        obj.setMessage(jObj.optString("message"));
        obj.setDetail(jObj.optString("detail"));
        obj.setType(jObj.optInt("type"));
        obj.setStatus(jObj.optInt("status"));
        obj.setAction(jObj.optInt("appAction"));

        // whatever fields remain are kept as the event's raw data
        jObj.remove("time");
        jObj.remove("message");
        jObj.remove("detail");
        jObj.remove("type");
        jObj.remove("status");
        jObj.remove("appAction");

        // The caller's JSONObject is changed in place; e.g. {"time":5,"type":1,"orderId":"a"}
        // leaves {"orderId":"a"} as the data.
        String data = jObj.toString();
        obj.setData(data);
    }

    @Override
    public void DecodeFromString(String data, Event obj) {

    }

    @Override
    public String EncodeToJson(Event obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(Event obj) {
        return JSON.toJSONString(obj);
    }

    @Override
    public Event getT() {
        return new Event();
    }
}
