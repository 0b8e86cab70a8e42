/*
 * Builds a FreezingInfo from an error response: the nested error message becomes the title and its
 * list of sub-messages becomes the content lines.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.FreezingInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreezingInfoParser extends BaseJsonParser<FreezingInfo> {

    @Override
    public void DecodeFromJson(JSONObject jObj, FreezingInfo obj) throws JSONException {
        // error, message and subMessage are all required; any missing one throws JSONException
        // before the object is fully set.
        JSONObject e = jObj.getJSONObject("error");
        obj.setTitle(e.getString("message"));
        JSONArray subMsgs = e.getJSONArray("subMessage");
        // Contents keep the array order; an empty subMessage array gives an empty array, not null.
        String[] contents = new String[subMsgs.length()];
        for (int i = 0; i < subMsgs.length(); i++) {
            contents[i] = subMsgs.getString(i);
        }
        obj.setContents(contents);
    }

    @Override
    public void DecodeFromString(String data, FreezingInfo obj) {
    }

    @Override
    public String EncodeToJson(FreezingInfo obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(FreezingInfo obj) {
        return null;
    }

    @Override
    public FreezingInfo getT() {
        return new FreezingInfo();
    }
}
