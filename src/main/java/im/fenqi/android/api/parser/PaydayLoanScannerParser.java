/*
 * Decodes a PaydayloanScanner with the product id and type, factory name and marketing text, all
 * read as required strings.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.PaydayloanScanner;

import org.json.JSONException;
import org.json.JSONObject;

public class PaydayLoanScannerParser extends BaseJsonParser<PaydayloanScanner> {

    @Override
    public void DecodeFromJson(JSONObject jObj, PaydayloanScanner obj) throws JSONException {
        // getString throws JSONException for any missing key; setters before it have already run,
        // so obj may be left partly filled.
        obj.setProductId(jObj.getString("productId"));
        obj.setProductType(jObj.getString("productType"));
        obj.setFactoryName(jObj.getString("factoryName"));
        obj.setMarketingDec(jObj.getString("marketingDec"));
    }

    @Override
    public void DecodeFromString(String data, PaydayloanScanner obj) {
    }

    @Override
    public String EncodeToJson(PaydayloanScanner obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(PaydayloanScanner obj) {
        return null;
    }

    @Override
    public PaydayloanScanner getT() {
        // Creates the blank PaydayloanScanner that the decode fills.
        return new PaydayloanScanner();
    }
}
