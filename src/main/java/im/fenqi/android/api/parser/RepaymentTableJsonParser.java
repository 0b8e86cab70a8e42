/*
 * Decodes one repayment row with baseMonthPay, principal and fee, all required.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.RepaymentTable;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentTableJsonParser extends BaseJsonParser<RepaymentTable> {

    @Override
    public RepaymentTable getT() {
        return new RepaymentTable();
    }

    @Override
    public void DecodeFromString(String jsonStr, RepaymentTable repaymentTable) {

    }

    @Override
    public String EncodeToString(RepaymentTable repaymentTable) {
        return null;
    }

    @Override
    public void DecodeFromJson(JSONObject json, RepaymentTable rt) throws JSONException {
        // A missing key throws JSONException, which aborts the whole table in
        // CLMultiProductJsonParser. getInt truncates principal, so 1000.9 is read as 1000.
        rt.setBaseMonthPay(json.getDouble("baseMonthPay"));
        rt.setPrincipal(json.getInt("principal"));
        rt.setFee(json.getDouble("fee"));
    }

    @Override
    public String EncodeToJson(RepaymentTable repaymentTable, JsonWriter jsonWriter) {
        return null;
    }
}
