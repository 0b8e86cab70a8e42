/*
 * Decodes a PosProduct: base product fields, then repayment months, items, repayment tables,
 * optional principals, a down-payment flag and optional packages. Items, tables and packages are
 * handed to ItemParser, RepaymentTableParser and PosPackageParser.
 */
package im.fenqi.android.api.parser;

import im.fenqi.android.model.Item;
import im.fenqi.android.model.PosPackage;
import im.fenqi.android.model.PosProduct;
import im.fenqi.android.model.RepaymentTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser extends BaseProductJsonParser<PosProduct> {

    @Override
    public void DecodeFromJson(JSONObject jObj, PosProduct obj) throws JSONException {
        super.DecodeFromJson(jObj, obj);
        // repaymentMonths, items and repaymentTable are required arrays; a missing one throws
        // JSONException.
        JSONArray j1 = jObj.getJSONArray("repaymentMonths");
        int[] array = new int[j1.length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = j1.getInt(i);
        }
        obj.setRepaymentMonths(array);

        JSONArray items = jObj.getJSONArray("items");
        // slot 0 holds an empty item, the parsed items follow it
        Item[] itemArray = new Item[items.length() + 1];
        ItemParser itemParser = new ItemParser();
        itemArray[0] = new Item();
        // Index i reads JSON entry i - 1; e.g. two items in JSON give a three-slot array: the
        // empty item, then both parsed items.
        for (int i = 1; i < itemArray.length; i++) {
            Item item = itemParser.Create(items.getJSONObject(i - 1));
            itemArray[i] = item;
        }
        obj.setItems(itemArray);

        JSONArray repaymentTables = jObj.getJSONArray("repaymentTable");
        RepaymentTable[] repaymentTableArray = new RepaymentTable[repaymentTables.length()];

        // One parser instance serves every row.
        RepaymentTableParser repaymentTableParser = new RepaymentTableParser();
        for (int i = 0; i < repaymentTableArray.length; i++) {
            RepaymentTable repaymentTable = repaymentTableParser.Create(repaymentTables.getJSONObject(i));
            repaymentTableArray[i] = repaymentTable;
        }

        obj.setRepaymentTable(repaymentTableArray);

        // principals is optional: when it is absent, setPrincipals is not called and the product
        // keeps whatever value it had.
        JSONArray principals = jObj.optJSONArray("principals");
        if (principals != null) {
            int[] principalArray = new int[principals.length()];
            for (int i = 0; i < principalArray.length; i++) {
                principalArray[i] = principals.getInt(i);
            }
            obj.setPrincipals(principalArray);
        }

        // A missing downPayment reads as false.
        obj.setDownPayment(jObj.optBoolean("downPayment"));


        JSONArray packages = jObj.optJSONArray("packages");
        // An empty packages array is treated like a missing one, so setPackages is skipped in both
        // cases.
        if (packages != null && packages.length() > 0) {
            PosPackage[] packageArray = new PosPackage[packages.length()];
            PosPackageParser posPackageParser = new PosPackageParser();
            for (int i = 0; i < packageArray.length; i++) {
                PosPackage aPackage = posPackageParser.Create(packages.getJSONObject(i));
                packageArray[i] = aPackage;
            }
            obj.setPackages(packageArray);
        }
    }

    @Override
    public PosProduct getT() {
        return new PosProduct();
    }
}
