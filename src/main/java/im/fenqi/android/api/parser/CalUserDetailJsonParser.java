/*
 * Converts CalUserDetail to and from JSON. Decoding reads six optional fields from an org.json
 * object, and encoding goes through fastjson's JSON.toJSONString.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.model.CalUserDetail;

import org.json.JSONObject;

public class CalUserDetailJsonParser extends BaseJsonParser<CalUserDetail> {

    @Override
    public CalUserDetail getT() {
        return new CalUserDetail();
    }

    @Override
    public void DecodeFromString(String json, CalUserDetail user) {

    }

    @Override
    public String EncodeToString(CalUserDetail user) {
        // fastjson serializes from the bean's getters, so the output keys follow CalUserDetail,
        // not the keys read below.
        return JSON.toJSONString(user);
    }

    @Override
    public void DecodeFromJson(JSONObject json, CalUserDetail user) {
        // Every key is optional: a missing string becomes null and a missing int 0. optInt also
        // gives 0 for text such as "abc" in income.
        user.setUserId(json.optString("userId", null));
        user.setPurpose(json.optString("purpose", null));
        user.setCompany(json.optString("company", null));
        user.setIncome(json.optInt("income", 0));
        user.setLivingAddressCode(json.optInt("livingAddressCode", 0));
        user.setLivingAddress(json.optString("livingAddress", null));
    }

    @Override
    public String EncodeToJson(CalUserDetail user, JsonWriter writer) {
        return null;
    }

}
