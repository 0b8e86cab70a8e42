/*
 * Reads per-user data through direct client.get calls on paths built from the user id: the
 * application list as a raw JSON array, the supplemental detail decoded into CalUserDetail, and
 * the white-list flag.
 */
package im.fenqi.android.api2;

import im.fenqi.android.api.parser.CalUserDetailJsonParser;
import im.fenqi.android.model.CalUserDetail;
import im.fenqi.android.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi2 extends BaseApi {

    /**
     * Passes the "items" array on undecoded, so callers parse each application themselves;
     * user.getId() fills the path.
     */
    public void getApplications(HttpClient client, User user, ResponseCallback<JSONArray> callback) {
        client.get(String.format("clUser/%s/application", user.getId()), null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONArray items = response.getJSONArray("items");
                if (callback != null)
                    callback.onSuccess(items);
            }
        });
    }

    public void getUserDetail(HttpClient client, String userId, ResponseCallback<CalUserDetail> callback) {
        // Takes the id as a string, unlike the other two methods, and fills a fresh CalUserDetail
        // from the whole reply with CalUserDetailJsonParser.
        client.get(String.format("clUser/%s/supplymental/material", userId), null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) {
                CalUserDetail calUserDetail = new CalUserDetail();
                CalUserDetailJsonParser parser = new CalUserDetailJsonParser();
                parser.DecodeFromJson(response, calUserDetail);
                if (callback != null)
                    callback.onSuccess(calUserDetail);
            }
        });
    }

    /**
     * Reports the reply's "inWhiteList" value through onSuccess, so false is a normal result and
     * not a failure.
     */
    public void whiteList(HttpClient client, User user, ResponseCallback<Boolean> callback) {
        client.get(String.format("clUser/%s/inWhiteList", user.getId()), null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean inWhiteList = response.getBoolean("inWhiteList");
                if (callback != null) {
                    callback.onSuccess(inWhiteList);
                }
            }
        });
    }
}
