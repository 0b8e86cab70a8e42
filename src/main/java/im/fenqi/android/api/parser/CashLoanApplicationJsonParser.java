/*
 * Decodes a CashLoanApplication: the shared application fields come from the parent, plus
 * repayments.
 */
package im.fenqi.android.api.parser;

import im.fenqi.android.model.CashLoanApplication;

import org.json.JSONObject;

public class CashLoanApplicationJsonParser extends ApplicationJsonParser<CashLoanApplication> {
    @Override
    public void DecodeFromJson(JSONObject jsonObject, CashLoanApplication app) {
        super.DecodeFromJson(jsonObject, app);
        // repayments becomes 0 when it is missing or not a number.
        app.setRepayments(jsonObject.optInt("repayments"));
    }

    @Override
    public CashLoanApplication getT() {
        return new CashLoanApplication();
    }
}
