/*
 * Shared base for product decoders that reads the id and principal range every product carries;
 * subclasses call it first and then add their own fields.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductJsonParser<T extends Product> extends BaseJsonParser<T> {


    @Override
    public void DecodeFromJson(JSONObject jObj, T obj) throws JSONException {
        // id is required and throws JSONException if absent; missing principals become NaN and a
        // missing step becomes 0.
        obj.setId(jObj.getString("id"));
        obj.setMinPrincipal(jObj.optDouble("minPrincipal"));
        obj.setMaxPrincipal(jObj.optDouble("maxPrincipal"));
        obj.setStep(jObj.optInt("step"));
    }

    @Override
    public void DecodeFromString(String data, T obj) {
    }

    @Override
    public String EncodeToJson(T obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(T obj) {
        return null;
    }
}
