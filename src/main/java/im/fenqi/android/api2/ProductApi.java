/*
 * Fetches several cash-loan products in one GET, letting the CashLoanScanner supply both the query
 * suffix and the per-item parsing, and wraps the parsed items in one CashLoanProduct.
 */
package im.fenqi.android.api2;

import im.fenqi.android.model.CLMultiProduct;
import im.fenqi.android.model.CashLoanProduct;
import im.fenqi.android.model.CashLoanScanner;
import im.fenqi.android.model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductApi extends BaseApi {

    public void getMulti(HttpClient client,
                         final CashLoanScanner scanner,
                         final ResponseCallback<Product> callback) {
        // The scanner's suffix is appended directly after "clProduct/multi", so any separator must
        // come from buildGetProductUrl itself.
        client.get(String.format("clProduct/multi%s", scanner.buildGetProductUrl()),
                null,
                new CallbackHandler(callback) {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        JSONArray jsonArray = response.getJSONArray("items");
                        int len = jsonArray.length();

                        CLMultiProduct[] clMultiProducts = new CLMultiProduct[len];

                        for (int i = 0; i < len; ++i) {
                            JSONObject productJsonObject = jsonArray.getJSONObject(i);
                            // The cast requires parseProduct to return a CLMultiProduct for every
                            // item, otherwise a ClassCastException is thrown; an empty items array
                            // gives a product with zero entries.
                            CLMultiProduct clMultiProduct = (CLMultiProduct) scanner.parseProduct(productJsonObject);
                            clMultiProducts[i] = clMultiProduct;
                        }

                        Product product = new CashLoanProduct(clMultiProducts);

                        if (callback != null)
                            callback.onSuccess(product);
                    }
                });
    }
}
