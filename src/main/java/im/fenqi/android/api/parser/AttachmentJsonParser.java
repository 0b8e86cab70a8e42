/*
 * Builds an Attachment from a JSON object that has a required name and an integer type.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentJsonParser extends BaseJsonParser<Attachment> {
    @Override
    public Attachment getT() {
        return new Attachment();
    }

    @Override
    public void DecodeFromString(String s, Attachment attachment) {

    }

    @Override
    public String EncodeToString(Attachment attachment) {
        return null;
    }

    @Override
    public void DecodeFromJson(JSONObject jsonObject, Attachment attachment) throws JSONException {
        // Both keys are required: getString and getInt throw JSONException when a key is absent,
        // and getInt also throws on text that is not a number, such as "jpg".
        attachment.setName(jsonObject.getString("name"));
        attachment.setType(jsonObject.getInt("type"));
    }

    @Override
    public String EncodeToJson(Attachment attachment, JsonWriter jsonWriter) {
        return null;
    }
}
