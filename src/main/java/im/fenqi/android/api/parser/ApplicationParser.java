/*
 * Decodes a PosApplication by running the shared application decode first and then reading three
 * extra fields from the same JSON object.
 */
package im.fenqi.android.api.parser;

import im.fenqi.android.model.PosApplication;

import org.json.JSONObject;

public class ApplicationParser extends ApplicationJsonParser<PosApplication> {

    @Override
    public void DecodeFromJson(JSONObject jObj, PosApplication obj) {
        super.DecodeFromJson(jObj, obj);

        // A missing repayments key gives 0 here, and the two string keys below give null when
        // missing.
        obj.setRepayments(jObj.optInt("repayments"));
        obj.setInstalmentPurposeId(jObj.optString("instalmentPurposeId", null));
        obj.setProductName(jObj.optString("productName", null));
    }

    @Override
    public PosApplication getT() {
        return new PosApplication();
    }
}
