/*
 * Converts Contact to and from JSON, reading with org.json and writing with fastjson's
 * JSON.toJSONString.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.model.Contact;

import org.json.JSONObject;

public class ContactJsonParser extends BaseJsonParser<Contact> {

    @Override
    public Contact getT() {
        return new Contact();
    }

    @Override
    public void DecodeFromString(String json, Contact contact) {

    }

    @Override
    public String EncodeToString(Contact contact) {
        return JSON.toJSONString(contact);
    }

    @Override
    public void DecodeFromJson(JSONObject json, Contact contact) {
        // All keys are optional. Strings fall back to null, and relationship and contactPersonType
        // fall back to -1, so -1 rather than 0 marks an absent value.
        contact.setContactId(json.optString("contactId", null));
        contact.setRelationship(json.optInt("relationship", -1));
        contact.setName(json.optString("name", null));
        contact.setMobile(json.optString("mobile", null));
        contact.setContactPersonType(json.optInt("contactPersonType", -1));
    }

    @Override
    public String EncodeToJson(Contact contact, JsonWriter writer) {
        return null;
    }
}
