/*
 * Fills an EnumType from a JSON object holding an integer value and its text description; string
 * decoding is empty and both encoders return null.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.EnumType;

import org.json.JSONException;
import org.json.JSONObject;

public class EnumTypeDecoder extends BaseJsonParser<EnumType> {

    @Override
    public void DecodeFromJson(JSONObject jObj, EnumType obj) throws JSONException {
        // Both keys are required: a missing or non-numeric value, or a missing description, throws
        // JSONException.
        obj.setValue(jObj.getInt("value"));
        obj.setDescription(jObj.getString("description"));
    }

    @Override
    public void DecodeFromString(String data, EnumType obj) {

    }

    @Override
    public String EncodeToJson(EnumType obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(EnumType obj) {
        return null;
    }

    @Override
    public EnumType getT() {
        return null;
    }
}
