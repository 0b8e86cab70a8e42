// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. The platform host ("host", api/client/MainClient and the api2 wrappers
// it uses: LoginApi, EnumTypeApi, GpsApi, JuxinliApi, PhotoUploader.scanner): accounts and logins,
// SMS codes, the user's profile, photos, bank card and contacts, the timeline, the current
// instalment, scanning a merchant QR code, juxinli and GPS.
package im.fenqi.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class PlatformRoutes extends Routes {

    /** The photos of user/{id}/{photoKey}, with the UserGrade bit each one stands for. */
    static final String[] USER_PHOTOS = {"idPhoto", "headPhoto", "bankPhoto", "groupPhoto", "workingCardPhoto", "bucklePhoto"};

    public PlatformRoutes(Store store, ProductData data) {
        super(store, data);
    }

    @Override
    public void register(Router router) {
        // accounts
        router.post("authentication", this::authenticate);
        router.post("user", this::signUp);
        router.get("user/{id}", this::getUser);
        router.put("user/{id}", this::updateUser);
        router.put("password", this::changePassword);
        router.post("validateAccount", this::validateAccount);
        // SMS codes
        router.post("validationCode", r -> requestCode(r, false));
        router.post("validationCode/auth", r -> requestCode(r, false));
        router.post("validationCode/auth/voice", r -> requestCode(r, true));
        router.get("validationCode", this::getValidationCode);
        router.post("validationCode/verify", this::verifyCode);
        // the user's data
        router.get("timeline/{id}/events", this::timeline);
        router.get("user/{id}/application", this::applications);
        router.get("user/{id}/instalment", this::instalment);
        router.get("user/{id}/qrcode", this::qrCode);
        router.get("enumType", this::enumType);
        router.post("scanner", this::scanner);
        router.get("validateBank", this::validateBank);
        router.put("user/{id}/bankCard", this::bankCard);
        router.post("user/{id}/contacts", this::contacts);
        router.post("user/{id}/addressBook", this::addressBook);
        router.post("user/{id}/wechat", this::wechat);
        router.post("gps", this::gps);
        // juxinli
        router.post("juxinli/reset", this::juxinliStart);
        router.put("juxinli/reset", this::juxinliCaptcha);
        router.put("juxinli/collect", this::juxinliCollect);
        // photos: POST uploads, PUT uploads again
        for (String key : USER_PHOTOS) {
            router.post("user/{id}/" + key, r -> userPhoto(r, key));
            router.put("user/{id}/" + key, r -> userPhoto(r, key));
        }
    }

    // ---- accounts

    /**
     * LoginApi: {"mobile", "password"} or {"mobile", "code"} (the code issued to the mobile). The reply carries the user id (and
     * userType, and the payday-loan product the user scanned last) and the new session's token in
     * the access-token header, which RestResponseHandler copies into the data for
     * AccountJsonParser.
     */
    private Reply authenticate(Request r) throws Fail {
        JSONObject f = r.fields();
        String mobile = required(f, "mobile");
        String password = text(f, "password");
        String code = text(f, "code");
        Store.UserRecord user = store.userByMobile(mobile);
        if (code != null) {
            if (!store.useSmsCode(mobile, code)) {
                throw bad("CODE_INVALID", "验证码错误或已过期");
            }
            if (user == null) {
                // A number that logs in by SMS code for the first time gets an account without a
                // password; the first agreement asks for one (agreement type 0).
                user = store.addUser(mobile, null);
            }
        } else {
            if (user == null || password == null || !password.equals(user.password)) {
                throw bad("LOGIN_FAILED", "手机号或密码错误");
            }
        }
        String token = store.openSession(user);
        JSONObject reply = new JSONObject(true);
        reply.put("id", user.id);
        reply.put("userType", userJson(user).getString("userType"));
        if (user.pdlProductId != null) {
            reply.put("productId", user.pdlProductId);
        }
        return Reply.ok(reply).header("access-token", token);
    }

    /**
     * MainClient.signUp: {"mobile", "password", "code"}; the code is the one issued to the mobile.
     * The new user is logged in: the user, and a session's token as authentication gives it.
     */
    private Reply signUp(Request r) throws Fail {
        JSONObject f = r.fields();
        String mobile = required(f, "mobile");
        String password = required(f, "password");
        String code = required(f, "code");
        if (!isMobile(mobile)) {
            throw bad("MOBILE_INVALID", "手机号格式不正确");
        }
        if (store.userByMobile(mobile) != null) {
            throw bad("USER_EXISTS", "该手机号已注册");
        }
        if (!store.useSmsCode(mobile, code)) {
            throw bad("CODE_INVALID", "验证码错误或已过期");
        }
        Store.UserRecord user = store.addUser(mobile, password);
        return Reply.ok(userJson(user)).header("access-token", store.openSession(user));
    }

    private Reply getUser(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        return Reply.ok(userJson(user));
    }

    /** updateUser / updateUserWithoutIdInfo: the profile fields and the grade. */
    private Reply updateUser(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        applyProfile(user, r.fields());
        return message("资料已保存");
    }

    /** A new login (and payment) password: {"mobile", "password", "code"}. */
    private Reply changePassword(Request r) throws Fail {
        JSONObject f = r.fields();
        String mobile = required(f, "mobile");
        String password = required(f, "password");
        String code = required(f, "code");
        Store.UserRecord user = store.userByMobile(mobile);
        if (user == null) {
            throw bad("USER_NOT_FOUND", "该手机号尚未注册");
        }
        if (!store.useSmsCode(mobile, code)) {
            throw bad("CODE_INVALID", "验证码错误或已过期");
        }
        user.password = password;
        return message("密码已设置");
    }

    /** Forgot password, first step: {"mobile", "idNumber"} must be a user's. */
    private Reply validateAccount(Request r) throws Fail {
        JSONObject f = r.fields();
        String mobile = required(f, "mobile");
        String idNumber = required(f, "idNumber");
        Store.UserRecord user = store.userByMobile(mobile);
        if (user == null) {
            throw bad("USER_NOT_FOUND", "该手机号尚未注册");
        }
        if (!idNumber.equalsIgnoreCase(user.profile.getString("idNumber"))) {
            throw bad("ID_MISMATCH", "身份证号与注册信息不符");
        }
        return message("身份验证通过");
    }

    // ---- SMS codes

    /**
     * Issues a new random code for the mobile and keeps it. The reply does not carry the code:
     * only GET validationCode gives it out.
     */
    private Reply requestCode(Request r, boolean voice) throws Fail {
        String mobile = required(r.fields(), "mobile");
        if (!isMobile(mobile)) {
            throw bad("MOBILE_INVALID", "手机号格式不正确");
        }
        store.issueSmsCode(mobile, voice);
        return message(voice ? "语音验证码已发送，请注意接听" : "验证码已发送");
    }

    /** The code last issued to the mobile (RegisterScriptActivity, SignUpFragment): {"code"}. */
    private Reply getValidationCode(Request r) throws Fail {
        String mobile = required(r.fields(), "mobile");
        String code = store.smsCode(mobile);
        if (code == null) {
            throw bad("CODE_NOT_FOUND", "请先获取验证码");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("mobile", mobile);
        reply.put("code", code);
        return Reply.ok(reply);
    }

    /** Checks {"mobile", "code"} without using the code up (the next step sends it again). */
    private Reply verifyCode(Request r) throws Fail {
        JSONObject f = r.fields();
        String mobile = required(f, "mobile");
        String code = required(f, "code");
        if (!store.checkSmsCode(mobile, code)) {
            throw bad("CODE_INVALID", "验证码错误或已过期");
        }
        return message("验证码正确");
    }

    // ---- the user's data

    /** The user's events as EventFactory reads them; an empty list answers as no content. */
    private Reply timeline(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONArray items = new JSONArray();
        for (Store.EventRecord e : store.events(user.id)) {
            items.add(e.toJson());
        }
        return Reply.ok(items);
    }

    /** My applications (POS and payday loan): {appId, date, productType}, for UserApplicationsActivity. */
    private Reply applications(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONArray items = new JSONArray();
        for (Store.ApplicationRecord a : store.applications(user.id, null)) {
            if (a.type == Store.TYPE_CAL) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("appId", a.id);
            item.put("date", a.created);
            item.put("productType", productType(a.type));
            item.put("status", a.statusName());
            items.add(item);
        }
        return Reply.ok(items);
    }

    static String productType(int type) {
        return type == Store.TYPE_POS ? "MobileCredit" : type == Store.TYPE_PDL ? "PaydayLoan" : "CashLoan";
    }

    /**
     * The application in progress (the newest POS or payday-loan one not cancelled and not yet
     * signed) with the steps the user has done, as InstalmentParser reads it. stepStatus bits:
     * 1 ID info and photo, 16 bank card, 32 contacts, 128 D1 group photo, 8192 address book,
     * 16384 juxinli collected.
     */
    private Reply instalment(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        Store.ApplicationRecord current = null;
        for (Store.ApplicationRecord a : store.applications(user.id, null)) {
            if (a.type != Store.TYPE_CAL && !a.cancelled && !a.agreementSigned) {
                current = a;
            }
        }
        int step = 0;
        if ((user.grade & 4) != 0 && (user.grade & 8) != 0) {
            step |= 1;
        }
        if ((user.grade & 128) != 0 || !user.bankCards.isEmpty()) {
            step |= 16;
        }
        if (!user.contacts.isEmpty()) {
            step |= 32;
        }
        if (current != null && current.photos.containsKey("d1GroupPhoto")) {
            step |= 128;
        }
        if (!user.addressBook.isEmpty()) {
            step |= 8192;
        }
        for (Store.JuxinliSession s : store.juxinliSessions()) {
            if (s.collected && user.id.equals(s.userId)) {
                step |= 16384;
            }
        }
        // Absent rather than null: InstalmentParser's optString would read null as "null".
        JSONObject reply = new JSONObject(true);
        if (current != null) {
            reply.put("appId", current.id);
            reply.put("productType", productType(current.type));
            putIfPresent(reply, "factoryName", current.fields.getString("factoryName"));
            putIfPresent(reply, "productId", current.fields.getString("productId"));
        }
        reply.put("stepStatus", step);
        JSONObject bank = user.bankCards.isEmpty() ? null : data.bank(user.bankCards.get(user.bankCards.size() - 1).getString("bankCardAccount"));
        reply.put("buckleFlag", bank != null && bank.getBooleanValue("buckleFlag"));
        return Reply.ok(reply);
    }

    private static void putIfPresent(JSONObject json, String key, Object value) {
        if (value != null) {
            json.put(key, value);
        }
    }

    /** The text of the user's own QR code, made once and kept. */
    private Reply qrCode(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        if (user.qrCode == null) {
            user.qrCode = "FQ-USER-" + user.id + "-" + UUID.randomUUID().toString().substring(0, 8);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("qrcode", user.qrCode);
        return Reply.ok(reply);
    }

    /** EnumTypeApi: ?type=...; jobPositionType comes in groups (an array of arrays). */
    private Reply enumType(Request r) throws Fail {
        String type = required(r.fields(), "type");
        JSONArray items = data.enumType(type);
        if (items == null) {
            throw new Fail(Reply.notFound("没有该类型: " + type));
        }
        return Reply.ok(items);
    }

    /**
     * A merchant QR code: {"userId", "qrcode"} -> the scanner (productId, productType,
     * merchantStoreId, or factoryName and marketingDec for a payday loan).
     */
    private Reply scanner(Request r) throws Fail {
        Store.UserRecord user = auth(r);
        String qr = required(r.fields(), "qrcode");
        JSONObject scanner = data.scanner(qr);
        if (scanner == null) {
            throw bad("QRCODE_INVALID", "无法识别的二维码");
        }
        if ("PaydayLoan".equals(scanner.getString("productType"))) {
            user.pdlProductId = scanner.getString("productId");
            user.pdlFactoryName = scanner.getString("factoryName");
        }
        return Reply.ok(scanner);
    }

    /** ?cardNumber=...&userId=... -> {bankName, buckleFlag} by the card's prefix. */
    private Reply validateBank(Request r) throws Fail {
        auth(r);
        String card = required(r.fields(), "cardNumber");
        JSONObject bank = data.bank(card);
        if (bank == null) {
            throw bad("BANK_UNSUPPORTED", "暂不支持该银行的银行卡");
        }
        return Reply.ok(bank);
    }

    /** The card number and bank name (without a photo), with the profile fields and grade. */
    private Reply bankCard(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONObject f = r.fields();
        applyProfile(user, f);
        addBankCard(user, f);
        return message("银行卡已保存");
    }

    private void addBankCard(Store.UserRecord user, JSONObject f) throws Fail {
        String account = text(f, "bankCardAccount");
        if (account == null) {
            return;
        }
        JSONObject bank = data.bank(account);
        if (bank == null) {
            throw bad("BANK_UNSUPPORTED", "暂不支持该银行的银行卡");
        }
        JSONObject card = new JSONObject(true);
        card.put("bankCardAccount", account);
        card.put("bankName", text(f, "bankName") != null ? text(f, "bankName") : bank.getString("bankName"));
        card.put("buckleFlag", bank.getBooleanValue("buckleFlag"));
        user.bankCards.removeIf(c -> account.equals(c.getString("bankCardAccount")));
        user.bankCards.add(card);
    }

    /** The contacts (Contact: contactId, relationship, name, mobile, contactPersonType), as a JSON array. */
    private Reply contacts(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONArray list = r.jsonArray();
        if (list == null) {
            throw bad("BAD_BODY", "联系人数据有误");
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (text(c, "name") == null || text(c, "mobile") == null) {
                throw bad("CONTACT_INCOMPLETE", "请填写联系人姓名和电话");
            }
            if (user.mobile.equals(text(c, "mobile"))) {
                throw bad("CONTACT_SELF", "联系人不能是本人");
            }
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            Integer type = c.getInteger("contactPersonType");
            user.contacts.removeIf(old -> (type != null && type >= 0 && type.equals(old.getInteger("contactPersonType")))
                    || (text(c, "contactId") != null && text(c, "contactId").equals(old.getString("contactId"))));
            if (text(c, "contactId") == null) {
                c.put("contactId", store.newId());
            }
            user.contacts.add(c);
        }
        return message("联系人已保存");
    }

    /** The phone's address book (ContactInfo: name, mobile); the app does not wait for the answer. */
    private Reply addressBook(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONArray list = r.jsonArray();
        if (list == null) {
            throw bad("BAD_BODY", "通讯录数据有误");
        }
        user.addressBook.clear();
        for (int i = 0; i < list.size(); i++) {
            user.addressBook.add(list.getJSONObject(i));
        }
        return message("通讯录已上传");
    }

    private Reply wechat(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        user.wechatCode = required(r.fields(), "code");
        return message("微信账号已关联");
    }

    /** GpsApi: one GPS point (userId, action, deviceId, latitude, longitude, precision). */
    private Reply gps(Request r) throws Fail {
        Object json = r.json();
        if (!(json instanceof JSONObject)) {
            throw bad("BAD_BODY", "定位数据有误");
        }
        JSONObject point = (JSONObject) json;
        point.put("received", System.currentTimeMillis());
        store.addGps(point);
        return Reply.empty();
    }

    // ---- juxinli (phone-carrier data collection)

    /**
     * JuxinliApply {name, id_card_num, cell_phone_num} -> a session {token, website, account,
     * captcha}; a first code goes to the phone (kept like every SMS code).
     */
    private Reply juxinliStart(Request r) throws Fail {
        Store.UserRecord user = auth(r);
        JSONObject f = r.fields();
        String phone = required(f, "cell_phone_num");
        required(f, "name");
        required(f, "id_card_num");
        if (!isMobile(phone)) {
            throw bad("MOBILE_INVALID", "手机号格式不正确");
        }
        Store.JuxinliSession s = store.openJuxinli(user.id, f);
        s.website = carrier(phone);
        s.account = phone;
        s.captcha = "";
        store.issueSmsCode(phone, false);
        return Reply.ok(juxinliJson(s));
    }

    /** The first code: {"finished": false} when a second code (sent now) is needed for the collection. */
    private Reply juxinliCaptcha(Request r) throws Fail {
        Store.JuxinliSession s = juxinliSession(r);
        if (!store.useSmsCode(s.account, text(r.fields(), "captcha"))) {
            throw bad("NDJX1004", "验证码错误");
        }
        s.passwordReset = true;
        store.issueSmsCode(s.account, false);
        JSONObject reply = new JSONObject(true);
        reply.put("finished", false);
        return Reply.ok(reply);
    }

    /** The second code starts the collection; JuxinliApi hands success on only for no content. */
    private Reply juxinliCollect(Request r) throws Fail {
        Store.JuxinliSession s = juxinliSession(r);
        if (!store.useSmsCode(s.account, text(r.fields(), "captcha"))) {
            throw bad("NDJX1004", "验证码错误");
        }
        s.collected = true;
        return Reply.empty();
    }

    private Store.JuxinliSession juxinliSession(Request r) throws Fail {
        Store.UserRecord user = auth(r);
        Store.JuxinliSession s = store.juxinli(text(r.fields(), "token"));
        if (s == null || !s.userId.equals(user.id)) {
            throw bad("JUXINLI_TOKEN_INVALID", "授权已过期，请重新开始");
        }
        return s;
    }

    private static JSONObject juxinliJson(Store.JuxinliSession s) {
        JSONObject json = new JSONObject(true);
        json.put("token", s.token);
        json.put("website", s.website);
        json.put("account", s.account);
        json.put("captcha", s.captcha);
        return json;
    }

    private static String carrier(String mobile) {
        String p = mobile.substring(0, 3);
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(p)) {
            return "chinaunicom";
        }
        if ("133 149 153 173 177 180 181 189 199".contains(p)) {
            return "chinatelecom";
        }
        return "chinamobile";
    }

    // ---- photos

    /**
     * PhotoUploader body: the user's profile fields and grade, any extra fields (bankCardAccount,
     * bankName for the bank photo), and the photo in Base64 under the key. A photo sent again
     * clears the matching "upload again" bit of the user's events.
     */
    private Reply userPhoto(Request r, String key) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONObject payload = jsonBody(r);
        takePhoto(payload, key, user.photos, key);
        applyProfile(user, payload);
        if ("bankPhoto".equals(key)) {
            addBankCard(user, payload);
        }
        int bit = photoBit(key);
        if (bit != 0) {
            store.clearAction(user.id, null, bit);
        }
        if ("groupPhoto".equals(key)) {
            store.clearAction(user.id, Store.TYPE_PDL, 0x80);
        } else if ("workingCardPhoto".equals(key)) {
            store.clearAction(user.id, Store.TYPE_PDL, 0x40);
        }
        return message("上传成功");
    }

    /** The appAction bit (UploadActionParser, UploadEventParser) of a photo asked for again. */
    private static int photoBit(String key) {
        switch (key) {
            case "headPhoto":
                return 0x01;
            case "idPhoto":
                return 0x02;
            case "bankPhoto":
                return 0x04;
            case "bucklePhoto":
                return 0x20;
            default:
                return 0;
        }
    }
}
