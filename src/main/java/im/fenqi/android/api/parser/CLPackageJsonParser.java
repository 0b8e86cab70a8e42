/*
 * Decodes one CLPackage, including its inline repayment rows, which it reads directly rather than
 * through RepaymentTableJsonParser.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.CLPackage;
import im.fenqi.android.model.RepaymentTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLPackageJsonParser extends BaseJsonParser<CLPackage> {
    @Override
    public CLPackage getT() {
        return new CLPackage();
    }

    @Override
    public void DecodeFromString(String s, CLPackage clPackage) {

    }

    @Override
    public String EncodeToString(CLPackage clPackage) {
        return null;
    }

    @Override
    public void DecodeFromJson(JSONObject jsonObject, CLPackage clp) throws JSONException {
        // id, name, groupId and calculateType are required and throw JSONException when missing.
        // desc and groupName default to "", priority to 0, select to false and amount to NaN.
        clp.setId(jsonObject.getString("id"));
        clp.setName(jsonObject.getString("name"));

        clp.setDesc(jsonObject.optString("desc"));
        clp.setGroupId(jsonObject.getString("groupId"));
        clp.setGroupName(jsonObject.optString("groupName"));
        clp.setPriority(jsonObject.optInt("priority"));
        clp.setSelect(jsonObject.optBoolean("select"));
        clp.setCalculateType(jsonObject.getInt("calculateType"));
        clp.setAmount(jsonObject.optDouble("amount"));

        // Rows read "repayment" into baseMonthPay and carry no fee. They read principal with
        // getDouble, where RepaymentTableJsonParser uses getInt and expects baseMonthPay and fee.
        // A missing or empty table leaves setRepaymentTable uncalled.
        JSONArray jsonArray = jsonObject.optJSONArray("repaymentTable");
        if (jsonArray != null && jsonArray.length() > 0) {
            RepaymentTable[] tables = new RepaymentTable[jsonArray.length()];
            for (int i = 0; i < tables.length; ++i) {
                tables[i] = new RepaymentTable();
                tables[i].setPrincipal(jsonArray.getJSONObject(i).getDouble("principal"));
                tables[i].setBaseMonthPay(jsonArray.getJSONObject(i).getDouble("repayment"));
            }
            clp.setRepaymentTable(tables);
        }
    }

    @Override
    public String EncodeToJson(CLPackage clPackage, JsonWriter jsonWriter) {
        return null;
    }
}
