/*
 * Decodes a Proviso: a title and subtitle plus an ordered list of item strings.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Proviso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvisoConverter extends BaseJsonParser<Proviso> {


    @Override
    public void DecodeFromJson(JSONObject jObj, Proviso obj) throws JSONException {
        // title, subtitle and items are all required; a missing one throws JSONException.
        obj.setTitle(jObj.getString("title"));
        obj.setSubtitle(jObj.getString("subtitle"));
        JSONArray subMsgs = jObj.getJSONArray("items");
        // The strings keep the JSON order; an empty items array yields an empty array.
        String[] contents = new String[subMsgs.length()];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = subMsgs.getString(i);
        }
        obj.setItems(contents);
    }

    @Override
    public void DecodeFromString(String data, Proviso obj) {
    }

    @Override
    public String EncodeToJson(Proviso obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(Proviso obj) {
        return null;
    }

    @Override
    public Proviso getT() {
        // Creates the blank Proviso that the decode fills.
        return new Proviso();
    }
}
