/*
 * Decodes a PosScanner holding the product id, product type and merchant store id; string decoding
 * is empty and both encoders return null.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.PosScanner;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileCreditScannerParser extends BaseJsonParser<PosScanner> {

    @Override
    public void DecodeFromJson(JSONObject jObj, PosScanner obj) throws JSONException {
        // Each key is required; a missing one throws JSONException, leaving any earlier fields
        // already set on obj.
        obj.setProductId(jObj.getString("productId"));
        obj.setProductType(jObj.getString("productType"));
        obj.setMerchantStoreId(jObj.getString("merchantStoreId"));
    }

    @Override
    public void DecodeFromString(String data, PosScanner obj) {
    }

    @Override
    public String EncodeToJson(PosScanner obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(PosScanner obj) {
        return null;
    }

    @Override
    public PosScanner getT() {
        return new PosScanner();
    }

}
