/*
 * Decodes a CLMultiProduct. The parent parser sets the shared product fields; this class adds a
 * required periods count, a required repayment table and an optional package table, handing each
 * row to RepaymentTableJsonParser or CLPackageJsonParser.
 */
package im.fenqi.android.api.parser;

import im.fenqi.android.model.CLMultiProduct;
import im.fenqi.android.model.CLPackage;
import im.fenqi.android.model.RepaymentTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLMultiProductJsonParser extends BaseProductJsonParser<CLMultiProduct> {
    @Override
    public void DecodeFromJson(JSONObject json, CLMultiProduct product) throws JSONException {
        // super runs first, so the shared fields are set before the product-specific ones.
        super.DecodeFromJson(json, product);
        product.setPeriods(json.getInt("periods"));

        // A missing array throws JSONException, while an empty array yields a zero-length table. A
        // bad row aborts the whole decode.
        JSONArray jsonArray = json.getJSONArray("repaymentTable");

        RepaymentTable[] tables = new RepaymentTable[jsonArray.length()];
        RepaymentTableJsonParser parser = new RepaymentTableJsonParser();
        for (int i = 0; i < tables.length; ++i) {
            tables[i] = parser.Create(jsonArray.getJSONObject(i));
        }
        product.setRepaymentTable(tables);

        JSONArray pjsonArray = json.optJSONArray("packageTable");
        // If packageTable is absent or empty, setPackages is never called and the product keeps
        // what new CLMultiProduct() holds.
        if (pjsonArray != null && pjsonArray.length() > 0) {
            CLPackage[] packages = new CLPackage[pjsonArray.length()];
            CLPackageJsonParser cLPackageJsonParser = new CLPackageJsonParser();
            for (int i = 0; i < packages.length; ++i) {
                packages[i] = cLPackageJsonParser.Create(pjsonArray.getJSONObject(i));
            }
            product.setPackages(packages);
        }
    }

    @Override
    public CLMultiProduct getT() {
        return new CLMultiProduct();
    }
}
