/*
 * Reads a JuxinliResponse from JSON: token and website are required and throw JSONException when
 * missing, while account and captcha are optional.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.JuxinliResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JuxinliResponseDecoder extends BaseJsonParser<JuxinliResponse> {

    @Override
    public void DecodeFromJson(JSONObject jObj, JuxinliResponse obj) throws JSONException {
        obj.setToken(jObj.getString("token"));
        obj.setWebsite(jObj.getString("website"));
        // optString without a fallback gives an empty string, not null, when account or captcha is
        // missing.
        obj.setAccount(jObj.optString("account"));
        obj.setCaptcha(jObj.optString("captcha"));
    }

    @Override
    public void DecodeFromString(String data, JuxinliResponse obj) {

    }

    @Override
    public String EncodeToJson(JuxinliResponse obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(JuxinliResponse obj) {
        return null;
    }

    @Override
    public JuxinliResponse getT() {
        return new JuxinliResponse();
    }


}
