/*
 * Fetches payday-loan products. One is addressed through a scanner and parsed by it; the other is
 * the default product, built by a converter. Both stamp an id into the response, then deliver the
 * product only if checkValid passes. Otherwise they throw a JSONException from the success
 * handler. isDefaultProduct recognizes the fixed id given to the default product.
 */
package im.fenqi.android.api2;

import com.loopj.android.http.RequestParams;

import im.fenqi.android.api.parser.PaydayloanProductConverter;
import im.fenqi.android.model.PaydayloanProduct;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

public class PaydayloanProductApi extends BaseApi {
    public void get(HttpClient client, final PaydayloanScanner scanner, final ResponseCallback<Product> callback) {
        // The scanner builds the path segment after pdl-product/.
        get2(client, String.format("pdl-product/%s", scanner.buildGetProductUrl()), (RequestParams) null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // Writes the scanner's product id into the JSON before parsing, replacing any id
                // sent by the server, so the parsed product carries it.
                json.put("id", scanner.getProductId());
                Product product = (Product) scanner.parseProduct(json);
                if (product.checkValid()) {
                    if (callback != null)
                        callback.onSuccess(product);
                } else {
                    // An invalid product is never delivered; the exception leaves the success
                    // handler instead.
                    throw new JSONException("product invalid!");
                }
            }
        });
    }

    public void getDefaultProduct(HttpClient client, final ResponseCallback<PaydayloanProduct> callback) {
        get2(client, "pdl-product", (RequestParams) null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // Gives the default product the fixed id that isDefaultProduct checks for.
                json.put("id", "default_paydayloan");
                PaydayloanProduct product = new PaydayloanProductConverter().Create(json);
                if (product.checkValid()) {
                    if (callback != null)
                        callback.onSuccess(product);
                } else {
                    throw new JSONException("product invalid!");
                }
            }
        });
    }

    /**
     * Throws NullPointerException if the product's id is null.
     */
    public static boolean isDefaultProduct(Product paydayloanProduct) {
        if (paydayloanProduct.getId().equals("default_paydayloan")) {
            return true;
        } else
            return false;
    }
}
