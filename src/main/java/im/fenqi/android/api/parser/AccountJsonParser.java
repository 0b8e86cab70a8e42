/*
 * Decodes an Account from a JSON object, with id required and access-token optional.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Account;
import im.fenqi.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsonParser extends BaseJsonParser<Account> {
    @Override
    public String EncodeToString(Account account) {
        return null;
    }

    @Override
    public void DecodeFromString(String json, Account account) {

    }

    @Override
    public void DecodeFromJson(JSONObject json, Account account) throws JSONException {
        LogUtils.debug("AccountJsonParser", "description: id=" + json.optString("id"));
        // getString throws JSONException when id is absent, and Create passes that to its caller.
        // optString gives "" for a missing access-token. That key is the one RestResponseHandler
        // copies from the response header into the data.
        account.setUid(json.getString("id"));
        account.setAccessToken(json.optString("access-token"));
    }

    @Override
    public String EncodeToJson(Account account, JsonWriter writer) {
        return null;
    }

    @Override
    public Account getT() {
        return new Account();
    }
}
