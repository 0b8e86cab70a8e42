/*
 * Decodes a PosPackage: its identity and group, display options, and a list of
 * principal-to-repayment rows built inline rather than through RepaymentTableParser.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.PosPackage;
import im.fenqi.android.model.RepaymentTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosPackageParser extends BaseJsonParser<PosPackage> {

    @Override
    public void DecodeFromJson(JSONObject jObj, PosPackage obj) throws JSONException {

        // id, name, groupId and repaymentTable are required; when missing, desc and groupName
        // become empty strings, priority 0 and select false.
        obj.setId(jObj.getString("id"));
        obj.setName(jObj.getString("name"));
        obj.setDesc(jObj.optString("desc"));
        obj.setGroupId(jObj.getString("groupId"));
        obj.setGroupName(jObj.optString("groupName"));
        obj.setPriority(jObj.optInt("priority"));
        obj.setSelect(jObj.optBoolean("select"));

        JSONArray repaymentTables = jObj.getJSONArray("repaymentTable");
        RepaymentTable[] repaymentTableArray = new RepaymentTable[repaymentTables.length()];
        // Rows keep the JSON order; an empty array gives an empty table.
        for (int i = 0; i < repaymentTableArray.length; i++) {
            RepaymentTable repaymentTable = new RepaymentTable();
            repaymentTable.setPrincipal(repaymentTables.getJSONObject(i).getDouble("principal"));
            // Here a row's base monthly payment comes from the key repayment, and only principal
            // and this field are set on each RepaymentTable.
            repaymentTable.setBaseMonthPay(repaymentTables.getJSONObject(i).getDouble("repayment"));
            repaymentTableArray[i] = repaymentTable;
        }
        obj.setRepaymentTable(repaymentTableArray);
    }

    @Override
    public void DecodeFromString(String data, PosPackage obj) {

    }

    @Override
    public String EncodeToJson(PosPackage obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(PosPackage obj) {
        return null;
    }

    @Override
    public PosPackage getT() {
        return new PosPackage();
    }

}
