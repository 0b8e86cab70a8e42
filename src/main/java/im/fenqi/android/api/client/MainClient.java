/*
 * Sends the platform calls: login and sign-up, SMS codes, profile updates, timeline, applications,
 * scanning, bank checks, photo uploads and juxinli data collection. Every request goes through one
 * HostHttpClient for key "host" that carries the saved access token. Some methods delegate to api2
 * helpers (LoginApi, EnumTypeApi, GpsApi, JuxinliApi, PhotoUploader). The others build a fastjson
 * body and send it through postJson or putJson, or issue a GET. Replies reach the ResponseCallback
 * through CallbackHandler subclasses. MessageHandler passes the reply's "message", UserHandler a
 * parsed User, and SignUpHandler first saves the new account and user in DataManager; the timeline
 * call also replaces the stored server events.
 */
package im.fenqi.android.api.client;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api.parser.AccountJsonParser;
import im.fenqi.android.api.parser.EventFactory;
import im.fenqi.android.api.parser.InstalmentParser;
import im.fenqi.android.api.parser.UserJsonParser;
import im.fenqi.android.api.parser.ValidateBankJsonParser;
import im.fenqi.android.api2.BaseApi;
import im.fenqi.android.api2.CallbackHandler;
import im.fenqi.android.api2.EnumTypeApi;
import im.fenqi.android.api2.GpsApi;
import im.fenqi.android.api2.HttpClient;
import im.fenqi.android.api2.JuxinliApi;
import im.fenqi.android.api2.LoginApi;
import im.fenqi.android.api2.PhotoUploader;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.Contact;
import im.fenqi.android.model.ContactInfo;
import im.fenqi.android.model.EnumType;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.GPS;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.JuxinliApply;
import im.fenqi.android.model.JuxinliResponse;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.model.ValidateBank;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.PhotoPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the platform server (host key "host"): accounts, validation codes, the user's
 * profile and photos, the timeline and scanning.
 */
public class MainClient {

    /**
     * Content type of every JSON body this class sends.
     */
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /**
     * One client serves every call here, so a header added or removed through addHeader or
     * removeHeader applies to all later requests.
     */
    private final HttpClient client;
    private final LoginApi loginApi = new LoginApi();
    private final EnumTypeApi enumTypeApi = new EnumTypeApi();
    private final GpsApi gpsApi = new GpsApi();
    private final JuxinliApi juxinliApi = new JuxinliApi();
    /**
     * A bare BaseApi, used only as the first argument of PhotoUploader.scanner.
     */
    private final BaseApi scannerApi = new BaseApi();

    public MainClient(Context context) {
        // HostHttpClient reads the "host" value from DataManager on each request, so a changed
        // host applies to the next call.
        client = new LoanClient.HostHttpClient(context, "host");
        // When an account is saved, its token is attached at once, so requests after a restart
        // carry it without a new login.
        LoanClient.addStoredAccessToken(client);
    }

    public void addHeader(String name, String value) {
        client.addHeader(name, value);
    }

    public void removeHeader(String name) {
        client.removeHeader(name);
    }

    /**
     * A page served by the platform host under /html.
     */
    public String getHtmlUrl(String page) {
        // Built directly from the host value without a request; for page "help" this gives
        // "<host>/html/help".
        return DataManager.getInstance().getBuildConfigValue("host") + "/html/" + page;
    }

    // ---- account ----

    public void login(String mobile, String password, ResponseCallback<User> callback) {
        loginApi.LoginByPhoneNumber(client, mobile, password, callback);
    }

    public void loginBySmsCode(String mobile, String code, ResponseCallback<User> callback) {
        loginApi.LoginBySmsCode(client, mobile, code, callback);
    }

    public void signUp(String mobile, String password, String code, final ResponseCallback<User> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("mobile", mobile);
        request.put("password", password);
        request.put("code", code);
        // Posted as {"mobile", "password", "code"} to "user"; SignUpHandler stores the account
        // before the callback receives the User.
        client.post("user", JSON.toJSONString(request), JSON_TYPE, new SignUpHandler(callback));
    }

    public void getUser(String userId, ResponseCallback<User> callback) {
        // GET with no query parameters; UserHandler parses the reply into a User.
        client.get(String.format("user/%s", userId), null, new UserHandler(callback));
    }

    /**
     * Sends the identity and profile fields with the grade that says which of them are filled.
     */
    public void updateUser(User user, ResponseCallback<String> callback) {
        // The info map is copied, so adding "grade" leaves the map returned by the User unchanged.
        Map<String, Object> request = new HashMap<>(user.getInfoMap());
        request.put("grade", user.getGrade());
        putJson(String.format("user/%s", user.getId()), request, callback);
    }

    /**
     * Only the profile fields of User.FILTER go out, with the grade.
     */
    public void updateUserWithoutIdInfo(User user, ResponseCallback<String> callback) {
        // Serializing through User.FILTER and parsing back yields a map of only the filtered
        // fields, to which the grade is then added.
        Map<String, Object> request = new HashMap<>(JSON.parseObject(JSON.toJSONString(user, User.FILTER())));
        request.put("grade", user.getGrade());
        putJson(String.format("user/%s", user.getId()), request, callback);
    }

    public void changePassword(String mobile, String password, String code, ResponseCallback<String> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("mobile", mobile);
        request.put("password", password);
        request.put("code", code);
        // PUT on "password" with the SMS code that proves ownership of the mobile number.
        putJson("password", request, callback);
    }

    public void validateAccount(String mobile, String idNumber, ResponseCallback<String> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("mobile", mobile);
        request.put("idNumber", idNumber);
        // MessageHandler hands the server's "message" to the callback, or null when there is none.
        postJson("validateAccount", request, callback);
    }

    // ---- validation codes ----

    /**
     * SMS code for sign-up and for a new password.
     */
    public void requestValidationCode(String mobile, ResponseCallback<String> callback) {
        // Body is just {"mobile": ...}, as for the two auth code requests.
        postJson("validationCode", mobileBody(mobile), callback);
    }

    /**
     * SMS code for logging in.
     */
    public void requestAuthValidationCode(String mobile, ResponseCallback<String> callback) {
        postJson("validationCode/auth", mobileBody(mobile), callback);
    }

    public void requestAuthValidationVoiceCode(String mobile, ResponseCallback<String> callback) {
        postJson("validationCode/auth/voice", mobileBody(mobile), callback);
    }

    /**
     * Reads back the code last issued to the number (developer sign-up tools).
     */
    public void getValidationCode(String mobile, final ResponseCallback<String> callback) {
        client.get("validationCode", new RequestParams("mobile", mobile), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // getString throws JSONException when the reply has no "code".
                String code = response.getString("code");
                if (callback != null)
                    callback.onSuccess(code);
            }
        });
    }

    public void verifyValidationCode(String mobile, String code, ResponseCallback<String> callback) {
        Map<String, String> request = mobileBody(mobile);
        // The code is added to the same mobile body the request calls use.
        request.put("code", code);
        postJson("validationCode/verify", request, callback);
    }

    // ---- user data ----

    public void getTimeline(User user, String time, final ResponseCallback<Event[]> callback) {
        // "time" is sent as a query parameter next to the user's event path.
        client.get(String.format("timeline/%s/events", user.getId()), new RequestParams("time", time), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // optJSONArray gives null when "items" is missing, so len becomes 0 and the
                // callback gets an empty Event[0].
                JSONArray items = response.optJSONArray("items");
                int len = items != null ? items.length() : 0;
                Event[] events = new Event[len];
                EventFactory factory = new EventFactory();
                for (int i = 0; i < len; ++i) {
                    // Each item object is turned into an Event by the factory, keeping server
                    // order.
                    events[i] = factory.Create(items.getJSONObject(i));
                }
                // The timeline is the server's list: it replaces the stored server events, and
                // TimeLineFragment's local reload shows them.
                DataManager.getInstance().clearEventsExceptLocal();
                // Clearing first means a repeated fetch does not store the same server events
                // twice, while local events survive both steps.
                DataManager.getInstance().addEvents(events);
                // Events are stored even when no callback was given.
                if (callback != null)
                    callback.onSuccess(events);
            }

            @Override
            public void onSuccess() {
                // An empty list arrives without content.
                DataManager.getInstance().clearEventsExceptLocal();
                // Stored server events are cleared even when the callback is not invoked; only a
                // callback that is not canceled receives the empty array.
                if (isNotCanceled())
                    callback.onSuccess(new Event[0]);
            }
        });
    }

    public void getApplications(User user, final ResponseCallback<JSONArray> callback) {
        client.get(String.format("user/%s/application", user.getId()), null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Unlike the timeline, getJSONArray throws when "items" is missing.
                JSONArray items = response.getJSONArray("items");
                if (callback != null)
                    callback.onSuccess(items);
            }

            @Override
            public void onSuccess() {
                // A reply without content becomes an empty JSONArray, so the callback still gets
                // an array.
                if (isNotCanceled())
                    callback.onSuccess(new JSONArray());
            }
        });
    }

    public void getUserInstalment(User user, final ResponseCallback<Instalment> callback) {
        client.get(String.format("user/%s/instalment", user.getId()), null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // The parser reads the whole reply object, not a nested field.
                Instalment instalment = new InstalmentParser().Create(response);
                if (callback != null)
                    callback.onSuccess(instalment);
            }
        });
    }

    public void getUserQRCode(User user, final ResponseCallback<String> callback) {
        client.get(String.format("user/%s/qrcode", user.getId()), null, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // getString throws JSONException when "qrcode" is absent.
                String qrcode = response.getString("qrcode");
                if (callback != null)
                    callback.onSuccess(qrcode);
            }
        });
    }

    public void getEnumTypes(String type, ResponseCallback<ArrayList<EnumType[]>> callback) {
        // The type string selects which enumeration sets are fetched.
        enumTypeApi.get(client, type, callback);
    }

    public void scanner(String userId, String qrcode, ResponseCallback<Scanner> callback) {
        // The user id and scanned code are sent to the "scanner" resource through PhotoUploader.
        PhotoUploader.scanner(scannerApi, client, "scanner", userId, qrcode, callback);
    }

    public void validateBank(String cardNumber, User user, final ResponseCallback<ValidateBank> callback) {
        // Card number and user id travel as query parameters of a GET.
        RequestParams params = new RequestParams();
        params.put("cardNumber", cardNumber);
        params.put("userId", user.getId());
        client.get("validateBank", params, new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                ValidateBank validateBank = new ValidateBankJsonParser().Create(response);
                if (callback != null)
                    callback.onSuccess(validateBank);
            }
        });
    }

    /**
     * The card number and bank name, without a photo.
     */
    public void uploadBankCard(User user, String bankName, ResponseCallback<String> callback) {
        // Sends the full info map and grade, with the card account and bank name added on top.
        Map<String, Object> request = new HashMap<>(user.getInfoMap());
        request.put("grade", user.getGrade());
        request.put("bankCardAccount", user.getBankCardAccount());
        request.put("bankName", bankName);
        putJson(String.format("user/%s/bankCard", user.getId()), request, callback);
    }

    public void addContacts(User user, ArrayList<Contact> contacts, ResponseCallback<String> callback) {
        // The contact list is serialized as a JSON array body.
        postJson(String.format("user/%s/contacts", user.getId()), contacts, callback);
    }

    /**
     * Fire and forget, like putGPSData.
     */
    public void uploadAddressBook(User user, ContactInfo[] contacts) {
        postJson(String.format("user/%s/addressBook", user.getId()), contacts, null);
    }

    public void uploadWeChatInfo(User user, String code, ResponseCallback<String> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("code", code);
        // The WeChat authorization code is posted under the user's own resource.
        postJson(String.format("user/%s/wechat", user.getId()), request, callback);
    }

    public void putGPSData(GPS gps) {
        gpsApi.postData(client, gps);
    }

    // ---- juxinli ----

    public void juxinliRequestCollect(JuxinliResponse response, ResponseCallback<String> callback) {
        juxinliApi.requestCollect(client, response, callback);
    }

    public void juxinliRequestRestCaptcha(JuxinliApply apply, ResponseCallback<JuxinliResponse> callback) {
        juxinliApi.requestRestCaptcha(client, apply, callback);
    }

    public void juxinliRequestRestPassword(JuxinliResponse response, ResponseCallback<Boolean> callback) {
        juxinliApi.requestRestPassword(client, response, callback);
    }

    // ---- photos: POST uploads, PUT re-uploads; the user's fields and grade ride along ----

    public void uploadIdPhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(true, user, "idPhoto", path, null, callback);
    }

    public void uploadIdPhotoWithUser(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(true, user, "idPhoto", path, null, callback);
    }

    public void reUploadIdPhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(false, user, "idPhoto", path, null, callback);
    }

    public void uploadHeadPhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(true, user, "headPhoto", path, null, callback);
    }

    public void reUploadHeadPhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(false, user, "headPhoto", path, null, callback);
    }

    public void uploadBankPhoto(User user, String bankName, String path, ResponseCallback<String> callback) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("bankCardAccount", user.getBankCardAccount());
        extra.put("bankName", bankName);
        // Only the first bank upload sends the card account and bank name as extra fields;
        // reUploadBankPhoto passes null.
        uploadUserPhoto(true, user, "bankPhoto", path, extra, callback);
    }

    public void reUploadBankPhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(false, user, "bankPhoto", path, null, callback);
    }

    public void uploadGroupPhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(true, user, "groupPhoto", path, null, callback);
    }

    public void uploadWorkingCardPhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(true, user, "workingCardPhoto", path, null, callback);
    }

    public void uploadBucklePhoto(User user, String path, ResponseCallback<String> callback) {
        uploadUserPhoto(true, user, "bucklePhoto", path, null, callback);
    }

    /**
     * The photo goes to user/{id}/{photoKey} under the same key.
     */
    private void uploadUserPhoto(boolean post, User user, String photoKey, String path, Map<String, Object> extra,
                                 ResponseCallback<String> callback) {
        // The payload carries the photo key, file path and optional extra fields; extra may be
        // null.
        PhotoPayload payload = new PhotoPayload();
        payload.setPhotoKey(photoKey);
        payload.setFilePath(path);
        payload.setMap(extra);
        // For user id "42" and key "headPhoto" the path becomes "user/42/headPhoto".
        PhotoUploader.uploadBase64Photo(client, post, user, String.format("user/%s/%s", user.getId(), photoKey),
                payload, callback, true);
    }

    // ---- helpers ----

    private static Map<String, String> mobileBody(String mobile) {
        // A mutable map, so callers such as verifyValidationCode can add fields.
        Map<String, String> request = new HashMap<>();
        request.put("mobile", mobile);
        return request;
    }

    private void postJson(String url, Object body, ResponseCallback<String> callback) {
        // Both JSON helpers reply through MessageHandler, so their callbacks receive the server's
        // message or null.
        client.post(url, JSON.toJSONString(body), JSON_TYPE, new MessageHandler(callback));
    }

    private void putJson(String url, Object body, ResponseCallback<String> callback) {
        client.put(url, JSON.toJSONString(body), JSON_TYPE, new MessageHandler(callback));
    }

    /**
     * Hands on the reply's "message", which the screens show when it is not empty.
     */
    private static class MessageHandler extends CallbackHandler {
        MessageHandler(ResponseCallback<String> callback) {
            super(callback);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(JSONObject response) {
            // optString with a null fallback gives null when "message" is missing; a canceled
            // request gets no call.
            if (isNotCanceled())
                getCallBack().onSuccess(response.optString("message", null));
        }
    }

    /**
     * The new user is logged in as LoginApi's login callback keeps a login: a different stored
     * user cleared, the token on every client, the account and then the user saved.
     */
    private static class SignUpHandler extends UserHandler {
        SignUpHandler(ResponseCallback<User> callback) {
            super(callback);
        }

        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            Account account = new AccountJsonParser().Create(response);
            User stored = DataManager.getInstance().getUser();
            // The saved account is cleared only when a stored user exists and its id differs from
            // the new account's uid.
            if (stored != null && !stored.getId().equals(account.getUid())) {
                DataManager.getInstance().clearAccount();
            }
            // The token header is set before the account is saved, so later requests carry it.
            FenqiApi.getInstance().addHeader("access-token", account.getAccessToken());
            DataManager.getInstance().setAccount(account);
            // The user saved here is parsed from the same reply as the account.
            DataManager.getInstance().saveUser(new UserJsonParser().Create(response));
            // The superclass parses the User again from the reply and delivers it to the callback.
            super.onSuccess(response);
        }
    }

    private static class UserHandler extends CallbackHandler {
        UserHandler(ResponseCallback<User> callback) {
            super(callback);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(JSONObject response) throws JSONException {
            // Parsing happens before the cancel check, so a malformed reply fails even for a
            // canceled request.
            User user = new UserJsonParser().Create(response);
            if (isNotCanceled())
                getCallBack().onSuccess(user);
        }
    }
}
