/*
 * Decodes a Purpose and reshapes its title for vertical display by putting a newline between each
 * pair of characters.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Purpose;

import org.json.JSONException;
import org.json.JSONObject;

public class PurposeConverter extends BaseJsonParser<Purpose> {

    @Override
    public void DecodeFromJson(JSONObject jObj, Purpose obj) throws JSONException {
        // purposeId, message and title are required strings.
        obj.setPurposeId(jObj.getString("purposeId"));
        obj.setMessage(jObj.getString("message"));
        String title = jObj.getString("title");
        int len = title.length();
        // lays the title out vertically: one character per line
        char[] titleArr = new char[len * 2 - 1];
        for (int i = 0, j = 0; j < len; ) {
            titleArr[i++] = title.charAt(j++);
            if (j < len) {
                titleArr[i++] = '\n';
            }
        }
        obj.setTitle(new String(titleArr));
    }

    @Override
    public void DecodeFromString(String data, Purpose obj) {
    }

    @Override
    public String EncodeToJson(Purpose obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(Purpose obj) {
        return null;
    }

    @Override
    public Purpose getT() {
        return new Purpose();
    }

}
