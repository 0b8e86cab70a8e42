/*
 * Fetches enumeration lists from the "enumType" endpoint and decodes each entry into an EnumType
 * with EnumTypeDecoder, always returning an ArrayList of arrays. The type "jobPositionType" has a
 * nested reply and goes through loadEnumTypes; every other type yields a list holding exactly one
 * array.
 */
package im.fenqi.android.api2;

import com.loopj.android.http.RequestParams;

import im.fenqi.android.api.parser.EnumTypeDecoder;
import im.fenqi.android.model.EnumType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnumTypeApi extends BaseApi {

    /**
     * Handles the nested reply: each element of "items" is read with getString and parsed again as
     * its own JSON array. For example items ["[{a},{b}]","[{c}]"] gives a list of two arrays
     * holding 2 and 1 entries.
     */
    private void loadEnumTypes(HttpClient client, final ResponseCallback<ArrayList<EnumType[]>> callback) {
        RequestParams requestParams = new RequestParams("type", "jobPositionType");

        get2(client, "enumType", requestParams, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONArray items = response.getJSONArray("items");

                ArrayList<EnumType[]> types = new ArrayList<>();

                // One decoder is reused for every entry, while each entry gets a fresh EnumType to
                // fill.
                EnumTypeDecoder decoder = new EnumTypeDecoder();
                int len = items.length();
                for (int i = 0; i < len; ++i) {
                    JSONArray array = new JSONArray(items.getString(i));
                    int num = array.length();
                    EnumType[] enumTypes = new EnumType[num];

                    for(int j = 0; j < num; ++j) {
                        JSONObject category = array.getJSONObject(j);
                        EnumType enumType = new EnumType();
                        decoder.DecodeFromJson(category, enumType);
                        enumTypes[j] = enumType;
                    }
                    types.add(enumTypes);
                }

                if (callback != null)
                    callback.onSuccess(types);
            }
        });
    }

    /**
     * type must not be null, since equals is called on it. Any type other than "jobPositionType"
     * is sent as the "type" query parameter, and its flat items array becomes the single element
     * of the list.
     */
    public void get(HttpClient client, String type, final ResponseCallback<ArrayList<EnumType[]>> callback) {
        if (type.equals("jobPositionType")) {
            loadEnumTypes(client, callback);
        } else {
            RequestParams requestParams = new RequestParams("type", type);

            get2(client, "enumType", requestParams, new CallbackHandler(callback) {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    JSONArray items = response.getJSONArray("items");

                    ArrayList<EnumType[]> types = new ArrayList<>();

                    EnumTypeDecoder decoder = new EnumTypeDecoder();
                    // The array is sized to items, so an empty items array yields a list with one
                    // empty array rather than an empty list.
                    EnumType[] enumTypes = new EnumType[items.length()];

                    for(int i = 0; i < enumTypes.length; ++i) {
                        JSONObject category = items.getJSONObject(i);
                        EnumType enumType = new EnumType();
                        decoder.DecodeFromJson(category, enumType);
                        enumTypes[i] = enumType;
                    }

                    types.add(enumTypes);

                    if (callback != null)
                        callback.onSuccess(types);
                }
            });
        }
    }
}
