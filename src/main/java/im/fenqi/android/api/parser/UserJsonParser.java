/*
 * Decodes a User from a JSON object using only opt lookups, so a missing key never raises
 * JSONException.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.User;

import org.json.JSONObject;

public class UserJsonParser extends BaseJsonParser<User> {

    @Override
    public User getT() {
        return new User();
    }

    @Override
    public void DecodeFromString(String json, User user) {

    }

    @Override
    public String EncodeToString(User user) {
        return null;
    }

    @Override
    public void DecodeFromJson(JSONObject json, User user) {
        // id, userType, dateJoined and leaderPhone use optString without a default and become ""
        // when absent. The other strings become null, and marriageStatus and jobPositionType
        // become -1. A caller that checks id for null will not detect a missing id.
        user.setId(json.optString("id"));
        user.setUserType(json.optString("userType"));
        user.setMobile(json.optString("mobile", null));
        user.setIdNumber(json.optString("idNumber", null));
        user.setIdName(json.optString("idName", null));
        user.setBankCardAccount(json.optString("bankCardAccount", null));
        user.setQq(json.optString("qq", null));
        user.setCompanyName(json.optString("companyName", null));
        user.setCompanyPhone(json.optString("companyPhone", null));
        user.setMarriageStatus(json.optInt("marriageStatus", -1));
        user.setLivingAddress(json.optString("livingAddress", null));
        user.setJobPositionType(json.optInt("jobPositionType", -1));
        user.setDateJoined(json.optString("dateJoined"));
        user.setLeaderPhone(json.optString("leaderPhone"));
    }

    @Override
    public String EncodeToJson(User user, JsonWriter writer) {
        return null;
    }
}
