/*
 * Decodes a bank check result with bankName and buckleFlag, both required.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.ValidateBank;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateBankJsonParser extends BaseJsonParser<ValidateBank> {
    @Override
    public ValidateBank getT() {
        return new ValidateBank();
    }

    @Override
    public void DecodeFromString(String s, ValidateBank validateBank) {

    }

    @Override
    public String EncodeToString(ValidateBank validateBank) {
        return null;
    }

    @Override
    public void DecodeFromJson(JSONObject jsonObject, ValidateBank validateBank) throws JSONException {

        // getString and getBoolean throw JSONException when a key is missing. getBoolean also
        // accepts the strings "true" and "false" in any case.
        validateBank.setBankName(jsonObject.getString("bankName"));
        validateBank.setBuckleFlag(jsonObject.getBoolean("buckleFlag"));
    }

    @Override
    public String EncodeToJson(ValidateBank validateBank, JsonWriter jsonWriter) {
        return null;
    }
}
