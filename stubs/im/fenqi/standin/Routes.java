// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. What the route classes of each area share: the Store, the product
// data, the login check on the access-token header, and reading profile fields and Base64 photos
// out of what the app sent.
package im.fenqi.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Routes {

    /** Thrown by a handler to answer at once with the reply it carries (401, 403, 400...). */
    public static class Fail extends Exception {
        final Reply reply;

        public Fail(Reply reply) {
            super(reply.status() + " " + reply.bodyText());
            this.reply = reply;
        }
    }

    /** The profile fields the app sends (User.getInfoMap, User.FILTER, bank card calls). */
    static final String[] PROFILE_FIELDS = {"idNumber", "idName", "bankCardAccount", "bankName", "qq",
            "companyName", "companyPhone", "livingAddress", "dateJoined", "leaderPhone"};
    static final String[] PROFILE_INT_FIELDS = {"marriageStatus", "jobPositionType"};

    protected final Store store;
    protected final ProductData data;

    protected Routes(Store store, ProductData data) {
        this.store = store;
        this.data = data;
    }

    public abstract void register(Router router);

    // ---- login

    /** The user of the request's access-token; 401 when the header is missing or unknown. */
    protected Store.UserRecord auth(Request request) throws Fail {
        Store.UserRecord user = store.userForToken(request.accessToken());
        if (user == null) {
            throw new Fail(Reply.unauthorized());
        }
        return user;
    }

    /**
     * The user of the access-token, who must be the user the path names (by id or mobile); 403
     * for another user's resource.
     */
    protected Store.UserRecord authSelf(Request request, String idOrMobile) throws Fail {
        Store.UserRecord user = auth(request);
        if (idOrMobile != null && !idOrMobile.equals(user.id) && !idOrMobile.equals(user.mobile)) {
            throw new Fail(Reply.error(403, "FORBIDDEN", "无权访问其他用户的数据"));
        }
        return user;
    }

    /** The application the path names, which must belong to the logged-in user and be of the type. */
    protected Store.ApplicationRecord ownApplication(Request request, String appId, int type) throws Fail {
        Store.UserRecord user = auth(request);
        Store.ApplicationRecord app = store.application(appId);
        if (app == null || app.type != type) {
            throw new Fail(Reply.notFound("申请不存在"));
        }
        if (!app.userId.equals(user.id)) {
            throw new Fail(Reply.error(403, "FORBIDDEN", "无权访问其他用户的申请"));
        }
        return app;
    }

    // ---- applications

    /**
     * One open application at a time: another one not cancelled and not yet signed refuses a new
     * one with GCAC0001, whose "subMessage" lines the app shows in its FreezingDialog
     * (FreezingInfoParser).
     */
    protected void checkNoOpenApplication(Store.UserRecord user) throws Fail {
        for (Store.ApplicationRecord a : store.applications(user.id, null)) {
            if (!a.cancelled && !a.agreementSigned) {
                JSONArray sub = new JSONArray();
                sub.add("申请编号 " + a.id + " 正在处理中");
                sub.add("请等待处理完成，或在时间轴中取消该申请后再试");
                throw new Fail(Reply.error(400, "GCAC0001", "您有一笔申请正在处理中", values("subMessage", sub)));
            }
        }
    }

    /** The application's user id must be the logged-in user's (or absent). */
    protected static void checkApplicant(Store.UserRecord user, JSONObject fields) throws Fail {
        String userId = text(fields, "userId");
        if (userId != null && !userId.equals(user.id)) {
            throw new Fail(Reply.error(403, "FORBIDDEN", "不能替其他用户申请"));
        }
    }

    /** Principal within the product's bounds, in whole steps. */
    protected static double checkPrincipal(JSONObject fields, JSONObject product) throws Fail {
        Double principal = fields.getDouble("principal");
        double min = product.getDoubleValue("minPrincipal");
        double max = product.getDoubleValue("maxPrincipal");
        int step = product.getIntValue("step");
        if (principal == null || principal < min || principal > max
                || (step > 0 && Math.abs((principal - min) % step) > 1e-6)) {
            throw bad("PRINCIPAL_INVALID", "借款金额需在" + (int) min + "到" + (int) max + "元之间");
        }
        return principal;
    }

    /** The password that signs an agreement or a money transfer is the account password. */
    protected static void checkPassword(Store.UserRecord user, String password) throws Fail {
        if (user.password == null) {
            throw bad("PASSWORD_NOT_SET", "请先设置密码");
        }
        if (password == null || !password.equals(user.password)) {
            throw bad("PASSWORD_INVALID", "密码错误");
        }
    }

    /**
     * The agreement text of the kind (products.json "agreements"), filled with the application's
     * fields and the user's name; a signed one carries the signing line.
     */
    protected String agreementText(String kind, Store.ApplicationRecord app) {
        Store.UserRecord user = store.user(app.userId);
        Map<String, Object> values = new LinkedHashMap<>();
        values.putAll(app.fields);
        values.put("id", app.id);
        values.put("mobile", user == null ? "" : user.mobile);
        values.put("idName", user == null ? "" : user.profile.getString("idName"));
        values.put("idNumber", user == null ? "" : user.profile.getString("idNumber"));
        values.put("signature", app.agreementSigned ? "已由借款人以密码签署" : "");
        return ProductData.fill(data.agreementTemplate(kind), values);
    }

    /** Marks the agreement signed and changes the application's timeline event. */
    protected void sign(Store.ApplicationRecord app, String message) {
        store.signApplication(app.id, message);
    }

    protected static Fail bad(String code, String message) {
        return new Fail(Reply.badRequest(code, message));
    }

    protected static String text(JSONObject fields, String key) {
        String value = fields.getString(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    protected static String required(JSONObject fields, String key) throws Fail {
        String value = text(fields, key);
        if (value == null) {
            throw bad("MISSING_" + key.toUpperCase(), "缺少参数 " + key);
        }
        return value;
    }

    protected static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    // ---- replies

    /** {"data": {"message": message}}: MainClient and PhotoUploader hand the message on. */
    protected static Reply message(String message) {
        JSONObject data = new JSONObject(true);
        data.put("message", message);
        return Reply.ok(data);
    }

    /** The user as UserJsonParser reads it. */
    protected static JSONObject userJson(Store.UserRecord user) {
        JSONObject json = new JSONObject(true);
        json.put("id", user.id);
        json.put("mobile", user.mobile);
        json.put("userType", user.profile.containsKey("userType") ? user.profile.getString("userType") : "Normal");
        for (String key : PROFILE_FIELDS) {
            if (user.profile.containsKey(key)) {
                json.put(key, user.profile.get(key));
            }
        }
        for (String key : PROFILE_INT_FIELDS) {
            json.put(key, user.profile.containsKey(key) ? user.profile.getIntValue(key) : -1);
        }
        json.put("grade", user.grade);
        return json;
    }

    // ---- what the app sent

    /** Copies the profile fields present in what the app sent, and ORs in its grade bits. */
    protected static void applyProfile(Store.UserRecord user, JSONObject fields) {
        for (String key : PROFILE_FIELDS) {
            String value = text(fields, key);
            if (value != null) {
                user.profile.put(key, value);
            }
        }
        for (String key : PROFILE_INT_FIELDS) {
            String value = text(fields, key);
            if (value != null) {
                try {
                    user.profile.put(key, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    user.profile.put(key, value);
                }
            }
        }
        String grade = text(fields, "grade");
        if (grade != null) {
            try {
                user.grade |= Integer.parseInt(grade);
            } catch (NumberFormatException e) {
                // not a number: no grade bits
            }
        }
    }

    /** Base64 text (PhotoPayload writes NO_WRAP Base64) to bytes; null when it is not Base64. */
    protected static byte[] decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The photo sent under the key (PhotoPayload: the map's fields, then the photo in Base64
     * under its key), decoded into target; 400 when it is missing or not Base64.
     */
    protected static byte[] takePhoto(JSONObject payload, String key, Map<String, byte[]> target, String storeAs) throws Fail {
        byte[] bytes = decodeBase64(payload.getString(key));
        if (bytes == null || bytes.length == 0) {
            throw bad("PHOTO_MISSING", "照片上传失败，请重新拍摄");
        }
        target.put(storeAs, bytes);
        return bytes;
    }

    /** The JSON object of an upload body; 400 when the body is no JSON object. */
    protected static JSONObject jsonBody(Request request) throws Fail {
        Object json = request.json();
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        if (json instanceof JSONArray && ((JSONArray) json).size() == 1 && ((JSONArray) json).get(0) instanceof JSONObject) {
            return ((JSONArray) json).getJSONObject(0);
        }
        throw bad("BAD_BODY", "请求数据有误");
    }

    /** "http://host:port" as the app addressed this server. */
    protected static String baseUrl(Request request) {
        String host = request.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    protected static Map<String, Object> values(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return map;
    }
}
