/*
 * Decodes a PaydayloanApplication: the shared application fields first, then loan length, monthly
 * payment and marketing text.
 */
package im.fenqi.android.api.parser;

import im.fenqi.android.model.PaydayloanApplication;

import org.json.JSONObject;

public class PaydayloanApplicationParser extends ApplicationJsonParser<PaydayloanApplication> {

    @Override
    public void DecodeFromJson(JSONObject jObj, PaydayloanApplication obj) {
        super.DecodeFromJson(jObj, obj);
        obj.setLoanDay(jObj.optInt("loanDay"));
        // A missing monthlyPay gives NaN and a missing loanDay gives 0.
        obj.setMonthlyPay(jObj.optDouble("monthlyPay"));
        obj.setMarketingDec(jObj.optString("marketingDec", null));
    }

    @Override
    public PaydayloanApplication getT() {
        return new PaydayloanApplication();
    }
}
