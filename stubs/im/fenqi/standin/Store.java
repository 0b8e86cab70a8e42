// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. The in-memory state of the stand-in: what the app sent is kept here
// and later calls answer from it. Tests reach it through StandInBackend.store().
package im.fenqi.standin;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    /** Event and application types, as the app's Event reads them (0 POS, 1 payday loan, 8 cash loan). */
    public static final int TYPE_POS = 0;
    public static final int TYPE_PDL = 1;
    public static final int TYPE_CAL = 8;

    /** Event status: waiting for review (cancelable, Event.CheckCanCancel), and cancelled. */
    public static final int STATUS_SUBMITTED = 10;
    /** Event status once the agreement is signed (no longer cancelable). */
    public static final int STATUS_SIGNED = 20;
    public static final int STATUS_CANCELLED = 50;

    public static class UserRecord {
        public final String id;
        public final String mobile;
        /**
         * The account password. The app sets the payment password through the same call as a new
         * login password (PdlSetPassword and ForgotPwdChangePwd both call changePassword), so the
         * password that signs agreements and money transfers is this one.
         */
        public String password;
        public final long dateCreated = System.currentTimeMillis();
        /** Profile fields as the app sent them (idNumber, idName, qq, companyName, ...). */
        public final JSONObject profile = new JSONObject(true);
        /** The OR of the UserGrade bits of every profile update and upload. */
        public int grade;
        /** Photos by the key they were sent under, decoded from Base64. */
        public final Map<String, byte[]> photos = new LinkedHashMap<>();
        /** Ids of photos the app referred to by id (OCR ids, file ids), by kind. */
        public final Map<String, String> photoRefs = new LinkedHashMap<>();
        public final List<JSONObject> contacts = new ArrayList<>();
        public final List<JSONObject> addressBook = new ArrayList<>();
        public final List<JSONObject> bankCards = new ArrayList<>();
        public final List<JSONObject> attachments = new ArrayList<>();
        /** Cash-loan supplementary material (purpose, company, income, livingAddress...). */
        public final JSONObject calDetail = new JSONObject(true);
        public boolean cashLoanWhiteList;
        /** The WeChat authorisation code the app sent (user/{id}/wechat). */
        public String wechatCode;
        /** The payday-loan product of the last payday-loan QR code the user scanned. */
        public String pdlProductId;
        /** The factory of that QR code. */
        public String pdlFactoryName;
        /** The text of the user's own QR code. */
        public String qrCode;
        public Double customizedRepayment;

        UserRecord(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }

        public String getString(String key) {
            return profile.getString(key);
        }
    }

    public static class ApplicationRecord {
        public final String id;
        public final int type;
        public final String userId;
        public final long created = System.currentTimeMillis();
        /** Every field the app sent with the application. */
        public final JSONObject fields;
        public int status = STATUS_SUBMITTED;
        public boolean cancelled;
        public boolean agreementSigned;
        public boolean moneyTransferred;
        public final Map<String, byte[]> photos = new LinkedHashMap<>();
        public final List<JSONObject> contacts = new ArrayList<>();
        public final JSONObject supplement = new JSONObject(true);
        public long eventId;

        ApplicationRecord(String id, int type, String userId, JSONObject fields) {
            this.id = id;
            this.type = type;
            this.userId = userId;
            this.fields = fields;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject(true);
            json.putAll(fields);
            json.put("id", id);
            json.put("userId", userId);
            json.put("status", statusName());
            json.put("created", created);
            json.put("type", type);
            return json;
        }

        public String statusName() {
            return cancelled ? "CANCELLED" : (agreementSigned ? "SIGNED" : "SUBMITTED");
        }
    }

    public static class EventRecord {
        public final long id;
        public final String userId;
        public long time = System.currentTimeMillis();
        public String message;
        public String detail;
        public int type;
        public int status;
        public int appAction;
        /** The other fields, which the app keeps as the event's data (appId, ...). */
        public final JSONObject data = new JSONObject(true);

        EventRecord(long id, String userId) {
            this.id = id;
            this.userId = userId;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject(true);
            json.put("id", id);
            json.put("time", time);
            // Strings go out as "" rather than null: org.json's optString reads null as "null".
            json.put("message", message == null ? "" : message);
            json.put("detail", detail == null ? "" : detail);
            json.put("type", type);
            json.put("status", status);
            json.put("appAction", appAction);
            json.putAll(data);
            return json;
        }
    }

    public static class SmsCode {
        public final String mobile;
        public final String code;
        public final long issued = System.currentTimeMillis();
        public boolean voice;

        SmsCode(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    public static class JuxinliSession {
        public final String token;
        public final String userId;
        public final JSONObject apply;
        public String website;
        public String account;
        public String captcha;
        public boolean passwordReset;
        public boolean collected;

        JuxinliSession(String token, String userId, JSONObject apply) {
            this.token = token;
            this.userId = userId;
            this.apply = apply;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(100000);
    private final AtomicLong eventIds = new AtomicLong(1);

    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    private final Map<String, ApplicationRecord> applications = new LinkedHashMap<>();
    private final Map<String, List<EventRecord>> events = new LinkedHashMap<>();
    private final Map<String, JuxinliSession> juxinli = new LinkedHashMap<>();
    private final List<JSONObject> gps = new ArrayList<>();
    private final List<Object> ubtEvents = new ArrayList<>();

    private final boolean whiteListByDefault;

    public Store(boolean cashLoanWhiteListByDefault) {
        this.whiteListByDefault = cashLoanWhiteListByDefault;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ---- users and sessions

    public synchronized UserRecord addUser(String mobile, String password) {
        UserRecord user = new UserRecord(newId(), mobile);
        user.password = password;
        user.cashLoanWhiteList = whiteListByDefault;
        users.put(user.id, user);
        return user;
    }

    public synchronized UserRecord user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized UserRecord userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (UserRecord u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized String openSession(UserRecord user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.id);
        return token;
    }

    public synchronized UserRecord userForToken(String token) {
        return token == null ? null : users.get(sessions.get(token));
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    public synchronized Map<String, String> sessions() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sessions));
    }

    // ---- SMS codes

    /** Issues a new random six-digit code for the mobile; it replaces any earlier one. */
    public synchronized SmsCode issueSmsCode(String mobile, boolean voice) {
        String code = String.format("%06d", random.nextInt(1000000));
        SmsCode sms = new SmsCode(mobile, code);
        sms.voice = voice;
        smsCodes.put(mobile, sms);
        return sms;
    }

    /** The code last issued for the mobile, or null. */
    public synchronized String smsCode(String mobile) {
        SmsCode sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    public synchronized boolean checkSmsCode(String mobile, String code) {
        SmsCode sms = smsCodes.get(mobile);
        return sms != null && code != null && sms.code.equals(code.trim());
    }

    /** Checks the code and, when it matches, uses it up. */
    public synchronized boolean useSmsCode(String mobile, String code) {
        boolean ok = checkSmsCode(mobile, code);
        if (ok) {
            smsCodes.remove(mobile);
        }
        return ok;
    }

    // ---- applications and the timeline

    public synchronized ApplicationRecord addApplication(int type, String userId, JSONObject fields, String message) {
        ApplicationRecord app = new ApplicationRecord(newId(), type, userId, fields);
        applications.put(app.id, app);
        EventRecord event = addEvent(userId, type, STATUS_SUBMITTED, message, null);
        event.data.put("appId", app.id);
        app.eventId = event.id;
        return app;
    }

    public synchronized ApplicationRecord application(String id) {
        return id == null ? null : applications.get(id);
    }

    public synchronized List<ApplicationRecord> applications(String userId, Integer type) {
        List<ApplicationRecord> list = new ArrayList<>();
        for (ApplicationRecord a : applications.values()) {
            if ((userId == null || userId.equals(a.userId)) && (type == null || type == a.type)) {
                list.add(a);
            }
        }
        return list;
    }

    /** Cancels the application and changes its timeline event to say so. */
    public synchronized boolean cancelApplication(String id, String message) {
        ApplicationRecord app = applications.get(id);
        if (app == null || app.cancelled) {
            return false;
        }
        app.cancelled = true;
        app.status = STATUS_CANCELLED;
        EventRecord event = event(app.userId, app.eventId);
        if (event != null) {
            event.status = STATUS_CANCELLED;
            event.message = message;
            event.time = System.currentTimeMillis();
        }
        return true;
    }

    /** The agreement is signed: the application's event says so and can no longer be cancelled. */
    public synchronized void signApplication(String id, String message) {
        ApplicationRecord app = applications.get(id);
        if (app == null) {
            return;
        }
        app.agreementSigned = true;
        app.status = STATUS_SIGNED;
        EventRecord event = event(app.userId, app.eventId);
        if (event != null) {
            event.status = STATUS_SIGNED;
            event.message = message;
            event.time = System.currentTimeMillis();
        }
    }

    public synchronized EventRecord addEvent(String userId, int type, int status, String message, String detail) {
        EventRecord event = new EventRecord(eventIds.getAndIncrement(), userId);
        event.type = type;
        event.status = status;
        event.message = message;
        event.detail = detail;
        List<EventRecord> list = events.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            events.put(userId, list);
        }
        list.add(event);
        return event;
    }

    /**
     * A photo asked for again (appAction bit) has come: the bit is cleared on the user's events of
     * the type (null: every type).
     */
    public synchronized void clearAction(String userId, Integer type, int bit) {
        for (EventRecord e : events(userId)) {
            if ((type == null || e.type == type) && (e.appAction & bit) != 0) {
                e.appAction &= ~bit;
            }
        }
    }

    public synchronized EventRecord event(String userId, long id) {
        for (EventRecord e : events(userId)) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    public synchronized List<EventRecord> events(String userId) {
        List<EventRecord> list = events.get(userId);
        return list == null ? Collections.<EventRecord>emptyList() : new ArrayList<>(list);
    }

    // ---- GPS, behaviour events, juxinli

    public synchronized void addGps(JSONObject point) {
        gps.add(point);
    }

    public synchronized List<JSONObject> gps() {
        return new ArrayList<>(gps);
    }

    public synchronized void addUbtEvent(Object event) {
        ubtEvents.add(event);
    }

    public synchronized List<Object> ubtEvents() {
        return new ArrayList<>(ubtEvents);
    }

    public synchronized JuxinliSession openJuxinli(String userId, JSONObject apply) {
        JuxinliSession s = new JuxinliSession(UUID.randomUUID().toString().replace("-", ""), userId, apply);
        juxinli.put(s.token, s);
        return s;
    }

    public synchronized JuxinliSession juxinli(String token) {
        return token == null ? null : juxinli.get(token);
    }

    public synchronized List<JuxinliSession> juxinliSessions() {
        return new ArrayList<>(juxinli.values());
    }
}
