// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. The behaviour-tracking host ("host_ubt", ubt/UbtClient + api2/UbtApi,
// which post to <host_ubt>/rest/events): the batches of events are kept as they came.
package im.fenqi.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class UbtRoutes extends Routes {

    public UbtRoutes(Store store, ProductData data) {
        super(store, data);
    }

    @Override
    public void register(Router router) {
        router.post("rest/events", this::events);
    }

    /**
     * The JSON text UbtEventService builds: an array of events. Each event is kept; the answer
     * says how many came (UbtApi hands its text on).
     */
    private Reply events(Request r) throws Fail {
        Object json = r.json();
        int count = 0;
        if (json instanceof JSONArray) {
            for (Object event : (JSONArray) json) {
                store.addUbtEvent(event);
                count++;
            }
        } else {
            throw bad("BAD_BODY", "events must be a JSON array");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("received", count);
        return Reply.ok(reply);
    }
}
