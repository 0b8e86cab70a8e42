/*
 * Decodes an Instalment's state from JSON, with every key optional and a JSON null id mapped to a
 * Java null.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Instalment;

import org.json.JSONObject;

public class InstalmentParser extends BaseJsonParser<Instalment>{

    @Override
    public void DecodeFromJson(JSONObject jObj, Instalment obj) {
        // optString turns a JSON null into the text "null", so that text is mapped back to null;
        // e.g. "appId":null gives null, not "null".
        String appId = jObj.optString("appId", null);
        obj.setAppId(appId != null && appId.equals("null") ? null : appId);
        obj.setStepStatus(jObj.optInt("stepStatus", 0));
        obj.setProductType(jObj.optString("productType", null));
        // The factoryName value is stored as the instalment's data.
        obj.setData(jObj.optString("factoryName", null));
        String productId = jObj.optString("productId", null);
        obj.setProductId(productId != null && productId.equals("null") ? null : productId);
        obj.setBuckleFlag(jObj.optBoolean("buckleFlag", false));
    }

    @Override
    public void DecodeFromString(String data, Instalment obj) {

    }

    @Override
    public String EncodeToJson(Instalment obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(Instalment obj) {
        return null;
    }

    @Override
    public Instalment getT() {
        return new Instalment();
    }
}
