/*
 * Point-of-sale product requests. get lets the scanner build the path and parse the product,
 * stamps the scanner's product id into the JSON first, and delivers the product only if checkValid
 * passes. proviso fetches the terms for a known product and converts them with ProvisoConverter.
 */
package im.fenqi.android.api2;

import com.loopj.android.http.RequestParams;

import im.fenqi.android.api.parser.ProvisoConverter;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.Proviso;
import im.fenqi.android.model.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class PosProductApi extends BaseApi {
    public void get(HttpClient client, final Scanner scanner, final ResponseCallback<Product> callback) {
        get2(client, String.format("pos-product/%s", scanner.buildGetProductUrl()), (RequestParams) null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // Replaces any id in the response with the scanner's product id before parsing.
                json.put("id", scanner.getProductId());
                Product product = (Product) scanner.parseProduct(json);
                if (product.checkValid()) {
                    if (callback != null)
                        callback.onSuccess(product);
                } else {
                    // An invalid product is not delivered; the JSONException leaves the success
                    // handler instead.
                    throw new JSONException("product invalid!");
                }
            }
        });
    }

    public void proviso(HttpClient client, Product product, final ResponseCallback<Proviso> callback) {
        // The path uses the product's id, so the product must already have one.
        get2(client, String.format("pos-product/%s/proviso", product.getId()), (RequestParams) null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                Proviso proviso = new ProvisoConverter().Create(json);
                if (callback != null)
                    callback.onSuccess(proviso);
            }
        });
    }
}
