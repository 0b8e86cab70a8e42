/*
 * Decodes a ZeroFeesScanner with a required productId and an optional merchantStoreId.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.ZeroFeesScanner;

import org.json.JSONException;
import org.json.JSONObject;

public class  ZeroFeesScannerJsonParser extends BaseJsonParser<ZeroFeesScanner>{
    @Override
    public ZeroFeesScanner getT() {
        return new ZeroFeesScanner();
    }

    @Override
    public void DecodeFromString(String jsonStr, ZeroFeesScanner scanner) {

    }

    @Override
    public String EncodeToString(ZeroFeesScanner zeroFeesScanner) {
        return null;
    }

    @Override
    public void DecodeFromJson(JSONObject json, ZeroFeesScanner scanner) throws JSONException {
        // A missing productId throws JSONException out of Create, while a missing merchantStoreId
        // becomes "" through optString.
        scanner.setProductId(json.getString("productId"));
        scanner.setMerchantStoreId(json.optString("merchantStoreId"));
    }

    @Override
    public String EncodeToJson(ZeroFeesScanner zeroFeesScanner, JsonWriter writer) {
        return null;
    }
}
