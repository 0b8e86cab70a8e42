/*
 * Decodes a PaydayloanProduct: the base product fields, then loan-day bounds, their defaults and a
 * list of monthly payments.
 */
package im.fenqi.android.api.parser;

import im.fenqi.android.model.PaydayloanProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaydayloanProductConverter extends BaseProductJsonParser<PaydayloanProduct> {

    @Override
    public void DecodeFromJson(JSONObject jObj, PaydayloanProduct obj) throws JSONException {
        // Must run first: the default principal below falls back to the max principal that this
        // call sets.
        super.DecodeFromJson(jObj, obj);
        obj.setDefaultPrincipal(jObj.optDouble("defaultPrincipal", obj.getMaxPrincipal()));
        obj.setMinLoanDays(jObj.getInt("minLoanDays"));
        obj.setMaxLoanDays(jObj.getInt("maxLoanDays"));
        // Read after maxLoanDays so the fallback works; e.g. no defaultLoanDays and maxLoanDays 30
        // gives 30.
        obj.setDefaultLoanDays(jObj.optInt("defaultLoanDays", obj.getMaxLoanDays()));
        JSONArray monthlyPay = jObj.getJSONArray("monthlyPay");
        int[] array = new int[monthlyPay.length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = monthlyPay.getInt(i);
        }
        obj.setMonthlyPay(array);
    }

    @Override
    public PaydayloanProduct getT() {
        return new PaydayloanProduct();
    }
}
