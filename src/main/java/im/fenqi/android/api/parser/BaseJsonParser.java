/*
 * Template for decoding JSON into Parcelable models: Create gets a fresh instance from getT, fills
 * it with DecodeFromJson and returns it. Any JSONException from decoding reaches the caller.
 */
package im.fenqi.android.api.parser;

import android.os.Parcelable;
import android.util.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class  BaseJsonParser<T extends Parcelable> {

    public abstract T getT();

    public T Create(JSONObject json) throws JSONException {
        T t = getT();
        DecodeFromJson(json, t);

        return t;
    }

    public abstract void DecodeFromString(String json, T t);

    public abstract String EncodeToString(T t);

    public abstract void DecodeFromJson(JSONObject json, T t) throws JSONException;

    public abstract String EncodeToJson(T t, JsonWriter writer);
}
