/*
 * Decodes one full RepaymentTable row: period count, principal, rate, base monthly payment, fee
 * and how many times the fee is paid.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.RepaymentTable;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentTableParser extends BaseJsonParser<RepaymentTable> {

    @Override
    public void DecodeFromJson(JSONObject jObj, RepaymentTable obj) throws JSONException {
        // All six keys are required; getInt and getDouble throw JSONException when a key is
        // missing or cannot be read as a number.
        obj.setTotalPeriods(jObj.getInt("totalPeriods"));
        obj.setPrincipal(jObj.getDouble("principal"));
        obj.setRate(jObj.getDouble("rate"));
        obj.setBaseMonthPay(jObj.getDouble("baseMonthPay"));
        obj.setFee(jObj.getDouble("fee"));
        obj.setFeePayTimes(jObj.getInt("feePayTimes"));
    }

    @Override
    public void DecodeFromString(String data, RepaymentTable obj) {
    }

    @Override
    public String EncodeToJson(RepaymentTable obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(RepaymentTable obj) {
        return null;
    }

    @Override
    public RepaymentTable getT() {
        // Creates the blank row that the decode fills.
        return new RepaymentTable();
    }

}
