/*
 * Base decoder for Application subclasses. It fills id, productId, userId and principal;
 * subclasses supply getT and add their own fields after calling super.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Application;

import org.json.JSONObject;

public abstract class ApplicationJsonParser<T extends Application> extends BaseJsonParser<T>  {

    @Override
    public void DecodeFromString(String json, T app) {

    }

    @Override
    public String EncodeToString(T app) {
        return null;
    }

    @Override
    public void DecodeFromJson(JSONObject json, T app) {
        // A missing string becomes null through the explicit default, and a missing or non-numeric
        // principal becomes NaN through optDouble.
        app.setId(json.optString("id", null));
        app.setProductId(json.optString("productId", null));
        app.setUserId(json.optString("userId", null));
        app.setPrincipal(json.optDouble("principal"));
    }

    @Override
    public String EncodeToJson(T application, JsonWriter writer) {
        return null;
    }
}
