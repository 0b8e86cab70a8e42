// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. One answer of the stand-in server, in the envelope that
// api/RestResponseHandler and api2/CallbackHandler read:
//   success: HTTP 200 {"data": <object | array | scalar | null>}
//            RestResponseHandler hands a non-empty data object on as it is, a non-empty array as
//            {"items": [...]}, an empty array or null as the no-content success, and a scalar or
//            an empty object as the whole envelope (so {"data": true} is read by getBoolean("data")).
//   failure: HTTP 4xx {"error": {"code": ..., "message": ...}} (api2/ApiResult reads code and
//            message under "error"); 401 when the access-token is missing or unknown.
// A header "access-token" on a success is copied by RestResponseHandler into the data object.
package im.fenqi.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    private final int status;
    private final byte[] body;
    private final String contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    private static Reply json(int status, Object value) {
        String text = JSON.toJSONString(value, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /**
     * {"data": data}; data may be an object, an array, a scalar or null.
     */
    public static Reply ok(Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("data", data);
        return json(200, envelope);
    }

    /**
     * {"data": null}: the no-content success (CallbackHandler.onSuccess() -> onSuccess(null)).
     */
    public static Reply empty() {
        return ok(null);
    }

    public static Reply error(int status, String code, String message) {
        return error(status, code, message, null);
    }

    /**
     * {"error": {"code": code, "message": message, ...extra}}.
     */
    public static Reply error(int status, String code, String message, Map<String, Object> extra) {
        JSONObject error = new JSONObject(true);
        error.put("code", code);
        error.put("message", message);
        if (extra != null) {
            error.putAll(extra);
        }
        JSONObject envelope = new JSONObject(true);
        envelope.put("error", error);
        return json(status, envelope);
    }

    public static Reply badRequest(String code, String message) {
        return error(400, code, message);
    }

    public static Reply unauthorized() {
        return error(401, "UNAUTHORIZED", "请先登录");
    }

    public static Reply notFound(String message) {
        return error(404, "NOT_FOUND", message);
    }

    public static Reply html(String html) {
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    public static Reply file(byte[] data, String contentType) {
        return new Reply(200, data, contentType);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public int status() {
        return status;
    }

    public byte[] body() {
        return body;
    }

    public String contentType() {
        return contentType;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
