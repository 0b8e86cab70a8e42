/*
 * Decodes an Item with a name, a min and max bound and a price; ProductParser uses it for each
 * entry of a product's items.
 */
package im.fenqi.android.api.parser;

import android.util.JsonWriter;

import im.fenqi.android.model.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser extends BaseJsonParser<Item> {

    @Override
    public void DecodeFromJson(JSONObject jObj, Item obj) throws JSONException {
        // All four keys are required; a missing key or a non-numeric bound throws JSONException.
        obj.setName(jObj.getString("name"));
        obj.setMax(jObj.getDouble("max"));
        obj.setMin(jObj.getDouble("min"));
        obj.setPrice(jObj.getDouble("price"));
    }

    @Override
    public void DecodeFromString(String data, Item obj) {
    }

    @Override
    public String EncodeToJson(Item obj, JsonWriter writer) {
        return null;
    }

    @Override
    public String EncodeToString(Item obj) {
        return null;
    }

    @Override
    public Item getT() {
        return new Item();
    }
}
