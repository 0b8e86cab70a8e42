/*
 * Fetches the list of purposes. Each entry of the response's "items" array is decoded by
 * PurposeConverter into a new Purpose, keeping server order. The array is handed to the callback
 * if one is set.
 */
package im.fenqi.android.api2;

import com.loopj.android.http.RequestParams;

import im.fenqi.android.api.parser.PurposeConverter;
import im.fenqi.android.model.Purpose;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurposeApi extends BaseApi {
    public void get(HttpClient client, final ResponseCallback<Purpose[]> callback) {
        get2(client, "purpose", (RequestParams) null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject jsonResp) throws JSONException {
                // A missing "items" throws a JSONException; an empty array delivers an empty
                // result.
                JSONArray jsonArray = jsonResp.getJSONArray("items");
                Purpose[] result = new Purpose[jsonArray.length()];
                PurposeConverter converter = new PurposeConverter();
                // The loop is bounded by the result length, which equals the JSON array's length,
                // so each slot is filled once.
                for (int i = 0; i < result.length; i++) {
                    JSONObject retItem = jsonArray.getJSONObject(i);
                    Purpose purpose = new Purpose();
                    converter.DecodeFromJson(retItem, purpose);
                    result[i] = purpose;
                }
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
    }
}
