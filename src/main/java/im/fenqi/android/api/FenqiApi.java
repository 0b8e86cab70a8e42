/*
 * Acts as a single process-wide entry point for every backend call and forwards each one to one of
 * four clients created together in the constructor. Most methods always go to one fixed client:
 * the platform client for account, identity, photo and validation calls, the POS, payday-loan or
 * cash-loan client for calls specific to those products. Calls that act on an Application, plus
 * getProduct for a Scanner, are instead looked up by the argument's runtime class in two maps
 * filled through registerApplication and registerScanner. If no client is registered, the callback
 * receives onFinish and then onFailed with code 0, and no request is made. Header changes are
 * applied to all four clients so that they send the same headers.
 */
package im.fenqi.android.api;

import android.content.Context;

import im.fenqi.android.App;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.api.client.CashLoanClient;
import im.fenqi.android.api.client.LoanClient;
import im.fenqi.android.api.client.MainClient;
import im.fenqi.android.api.client.PaydayLoanClient;
import im.fenqi.android.api.client.PosClient;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Attachment;
import im.fenqi.android.model.CLContact;
import im.fenqi.android.model.CalUserDetail;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.model.Contact;
import im.fenqi.android.model.ContactInfo;
import im.fenqi.android.model.EnumType;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.GPS;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.JuxinliApply;
import im.fenqi.android.model.JuxinliResponse;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.PaydayloanProduct;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.Proviso;
import im.fenqi.android.model.Purpose;
import im.fenqi.android.model.RepaymentInfo;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.model.ValidateBank;
import im.fenqi.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FenqiApi implements ApiService {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile FenqiApi instance;

    private MainClient platformServer;
    private PosClient posServer;
    private PaydayLoanClient pdlServer;
    private CashLoanClient cashLoanServer;

    /**
     * Keys are matched by exact class through getClass(), so a subclass of a registered class
     * finds no client unless it is registered itself. A later put for the same class replaces the
     * earlier client.
     */
    private Map<Class<? extends Scanner>, LoanClient> scannerHandlers = new HashMap<>();
    private Map<Class<? extends Application>, LoanClient> applicationHandlers = new HashMap<>();

    /**
     * The three loan clients receive this instance while the constructor is still running, and the
     * clients are assigned in order. Anything a client calls on it from its own constructor sees
     * only the clients created before it, although both maps already exist through their field
     * initializers.
     */
    private FenqiApi(Context context) {
        platformServer = new MainClient(context);
        posServer = new PosClient(context, this);
        pdlServer = new PaydayLoanClient(context, this);
        cashLoanServer = new CashLoanClient(context, this);
    }

    /**
     * Double-checked locking: the unsynchronized first test avoids taking the lock once the
     * instance exists, and the second test inside the lock stops two threads that both saw null
     * from each building an instance. The application context from App is used, so the instance
     * outlives any activity.
     */
    public static FenqiApi getInstance() {
        if (instance == null) {
            synchronized (FenqiApi.class) {
                if (instance == null) {
                    instance = new FenqiApi(App.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void addApplication(Application application, ResponseCallback<String> callback) {
        // Routing is by the concrete model class, so the same call reaches the POS, payday-loan or
        // cash-loan client depending on which client registered that Application type.
        LoanClient client = applicationHandlers.get(application.getClass());
        if (client != null) {
            client.addApplication(application, callback);
        } else {
            LogUtils.e("Api", "addApplication error!");
            // A null callback is allowed, and the failure is then only logged. Otherwise onFinish
            // runs before onFailed, so a caller that hides progress in onFinish has already done
            // so when the error arrives.
            if (callback != null) {
                callback.onFinish();
                callback.onFailed(0, "addApplication error!", null, null);
            }
        }
    }

    @Override
    public void addContacts(User user, ArrayList<Contact> contactList, ResponseCallback<String> callback) {
        getPlatformServer().addContacts(user, contactList, callback);
    }

    @Override
    public void addHeader(String name, String value) {
        // Applied to every client, since any one of them may serve a later call. Leaving one out
        // would make that client send different headers from the others.
        getPlatformServer().addHeader(name, value);
        getPosServer().addHeader(name, value);
        getPdlServer().addHeader(name, value);
        getCashLoanServer().addHeader(name, value);
    }

    @Override
    public void cancelApplication(Application application, ResponseCallback<String> callback) {
        LoanClient client = applicationHandlers.get(application.getClass());
        if (client != null) {
            client.cancelApplication(application, callback);
        } else {
            LogUtils.e("Api", "cancelApplication error!");
            if (callback != null) {
                callback.onFinish();
                callback.onFailed(0, "cancelApplication error!", null, null);
            }
        }
    }

    @Override
    public void changePassword(String password, String newPassword, String repeatPassword, ResponseCallback<String> callback) {
        getPlatformServer().changePassword(password, newPassword, repeatPassword, callback);
    }

    @Override
    public void changeRepaymentSum(User user, String customizedRepaymentSum, ResponseCallback<String> callback) {
        // The repayment-sum change is specific to payday loans and always goes to that client,
        // whatever the user's other products are.
        getPdlServer().changeRepaymentSum(user, customizedRepaymentSum, callback);
    }

    @Override
    public void getAgreement(Application application, String url, ResponseCallback<Agreement> callback) {
        // Uses the same class-based routing and the same failure path as cancelApplication,
        // including its log tag and error text.
        LoanClient client = applicationHandlers.get(application.getClass());
        if (client != null) {
            client.getAgreement(application, url, callback);
        } else {
            LogUtils.e("Api", "cancelApplication error!");
            if (callback != null) {
                callback.onFinish();
                callback.onFailed(0, "cancelApplication error!", null, null);
            }
        }
    }

    /**
     * Type 1 lists applications from the platform client and type 2 from the cash-loan client,
     * which matches the values UserApplicationsActivity passes. Any other type fails locally with
     * code 0 without a network call.
     */
    @Override
    public void getApplications(int type, User user, ResponseCallback<JSONArray> callback) {
        switch (type) {
            case 1:
                getPlatformServer().getApplications(user, callback);
                break;
            case 2:
                getCashLoanServer().getApplications(user, callback);
                break;
            default:
                LogUtils.e("Api", "getApplications error!");
                if (callback != null) {
                    callback.onFinish();
                    callback.onFailed(0, "getApplications error!", null, null);
                }
        }
    }

    @Override
    public void getAttachmentsList(User user, ResponseCallback<Attachment[]> callback) {
        getPdlServer().getAttachmentsList(user, callback);
    }

    /**
     * The four getters return the fields set in the constructor, and the other methods in this
     * class reach the clients only through them.
     */
    @Override
    public CashLoanClient getCashLoanServer() {
        return cashLoanServer;
    }

    @Override
    public void getDefaultProduct(ResponseCallback<PaydayloanProduct> callback) {
        getPdlServer().getDefaultProduct(callback);
    }

    @Override
    public void getEnumTypes(String type, ResponseCallback<ArrayList<EnumType[]>> callback) {
        getPlatformServer().getEnumTypes(type, callback);
    }

    @Override
    public void getPDLRepaymentInfo(User user, ResponseCallback<RepaymentInfo> callback) {
        getPdlServer().getPDLRepaymentinfo(user, callback);
    }

    @Override
    public PaydayLoanClient getPdlServer() {
        return pdlServer;
    }

    @Override
    public String getPdlUrl() {
        // The penalty page is not fetched here: the platform client's HTML base URL is combined
        // with the file name "pdl_penalty.html".
        return getPlatformServer().getHtmlUrl("pdl_penalty.html");
    }

    @Override
    public MainClient getPlatformServer() {
        return platformServer;
    }

    @Override
    public PosClient getPosServer() {
        return posServer;
    }

    @Override
    public void getProduct(Scanner scanner, ResponseCallback<Product> callback) {
        // Scanner results are routed by their runtime class through scannerHandlers, just as
        // applications are, and share the same code-0 failure path.
        LoanClient client = scannerHandlers.get(scanner.getClass());
        if (client != null) {
            client.getProduct(scanner, callback);
        } else {
            LogUtils.e("Api", "getProduct error!");
            if (callback != null) {
                callback.onFinish();
                callback.onFailed(0, "getProduct error!", null, null);
            }
        }
    }

    @Override
    public void getProviso(Product product, ResponseCallback<Proviso> callback) {
        // Terms and loan purposes are specific to POS products, so both calls always go to the POS
        // client.
        getPosServer().getProviso(product, callback);
    }

    @Override
    public void getPurposes(ResponseCallback<Purpose[]> callback) {
        getPosServer().getPurposes(callback);
    }

    @Override
    public void getTimeline(User user, String orderId, ResponseCallback<Event[]> callback) {
        getPlatformServer().getTimeline(user, orderId, callback);
    }

    @Override
    public void getUser(String phone, ResponseCallback<User> callback) {
        getPlatformServer().getUser(phone, callback);
    }

    @Override
    public void getUserDetail(String phone, ResponseCallback<CalUserDetail> callback) {
        // The cash-loan user detail is keyed by phone number, not by a User object, just as
        // updateUserDetail and updateContact are.
        getCashLoanServer().getUserDetail(phone, callback);
    }

    @Override
    public void getUserInstalment(User user, ResponseCallback<Instalment> callback) {
        getPlatformServer().getUserInstalment(user, callback);
    }

    @Override
    public void getUserQRCode(User user, ResponseCallback<String> callback) {
        getPlatformServer().getUserQRCode(user, callback);
    }

    @Override
    public void getValidationCode(String contact, ResponseCallback<String> callback) {
        getPlatformServer().getValidationCode(contact, callback);
    }

    @Override
    public void juxinliRequestCollect(JuxinliResponse juxinliResponse, ResponseCallback<String> callback) {
        getPlatformServer().juxinliRequestCollect(juxinliResponse, callback);
    }

    @Override
    public void juxinliRequestRestCaptcha(JuxinliApply juxinliApply, ResponseCallback<JuxinliResponse> callback) {
        getPlatformServer().juxinliRequestRestCaptcha(juxinliApply, callback);
    }

    @Override
    public void juxinliRequestRestPassword(JuxinliResponse juxinliResponse, ResponseCallback<Boolean> callback) {
        getPlatformServer().juxinliRequestRestPassword(juxinliResponse, callback);
    }

    @Override
    public void login(String mobile, String password, ResponseCallback<User> callback) {
        getPlatformServer().login(mobile, password, callback);
    }

    @Override
    public void loginBySmsCode(String mobile, String code, ResponseCallback<User> callback) {
        getPlatformServer().loginBySmsCode(mobile, code, callback);
    }

    @Override
    public void putAgreement(Application application, User user, String type, ResponseCallback<String> callback) {
        // Agreement updates also carry the user and a type string, and these are passed through
        // unchanged to whichever client is registered for the application's class.
        LoanClient client = applicationHandlers.get(application.getClass());
        if (client != null) {
            client.putAgreement(application, user, type, callback);
        } else {
            LogUtils.e("Api", "putAgreement error!");
            if (callback != null) {
                callback.onFinish();
                callback.onFailed(0, "putAgreement error!", null, null);
            }
        }
    }

    @Override
    public void putGPSData(GPS gps) {
        // No callback is accepted, so the caller gets no result or error for the GPS upload.
        getPlatformServer().putGPSData(gps);
    }

    @Override
    public void putMoneyTransfer(String accountNo, String amount, ResponseCallback<String> callback) {
        getPdlServer().putMoneyTransfer(accountNo, amount, callback);
    }

    @Override
    public void putPaydayloanProduct(User user, PaydayloanApplication application, ResponseCallback<String> callback) {
        getPdlServer().putPaydayloanProduct(user, application, callback);
    }

    @Override
    public void reUploadBankPhoto(User user, String bankId, ResponseCallback<String> callback) {
        getPlatformServer().reUploadBankPhoto(user, bankId, callback);
    }

    @Override
    public void reUploadHeadPhoto(User user, String fileId, ResponseCallback<String> callback) {
        getPlatformServer().reUploadHeadPhoto(user, fileId, callback);
    }

    @Override
    public void reUploadIdPhoto(User user, String idPics, ResponseCallback<String> callback) {
        getPlatformServer().reUploadIdPhoto(user, idPics, callback);
    }

    @Override
    public void registerApplication(Class<? extends Application> applicationClass, LoanClient client) {
        applicationHandlers.put(applicationClass, client);
    }

    @Override
    public void registerScanner(Class<? extends Scanner> scannerClass, LoanClient client) {
        scannerHandlers.put(scannerClass, client);
    }

    @Override
    public void removeHeader(String name) {
        getPlatformServer().removeHeader(name);
        getPosServer().removeHeader(name);
        getPdlServer().removeHeader(name);
        getCashLoanServer().removeHeader(name);
    }

    @Override
    public void requestAuthValidationCode(String contact, ResponseCallback<String> callback) {
        getPlatformServer().requestAuthValidationCode(contact, callback);
    }

    @Override
    public void requestAuthValidationVoiceCode(String contact, ResponseCallback<String> callback) {
        getPlatformServer().requestAuthValidationVoiceCode(contact, callback);
    }

    @Override
    public void requestValidationCode(String contact, ResponseCallback<String> callback) {
        getPlatformServer().requestValidationCode(contact, callback);
    }

    @Override
    public void scanner(String str, String qrcode, ResponseCallback<Scanner> callback) {
        getPlatformServer().scanner(str, qrcode, callback);
    }

    @Override
    public void signUp(String mobile, String password, String code, ResponseCallback<User> callback) {
        getPlatformServer().signUp(mobile, password, code, callback);
    }

    @Override
    public void updateContact(String phone, List<CLContact> clContacts, ResponseCallback<Boolean> callback) {
        getCashLoanServer().updateContact(phone, clContacts, callback);
    }

    @Override
    public void updateUser(User user, ResponseCallback<String> callback) {
        getPlatformServer().updateUser(user, callback);
    }

    @Override
    public void updateUserDetail(String phone, CalUserDetail calUserDetail, ResponseCallback<Boolean> callback) {
        getCashLoanServer().updateUserDetail(phone, calUserDetail, callback);
    }

    @Override
    public void updateUserWithoutIdInfo(User user, ResponseCallback<String> callback) {
        getPlatformServer().updateUserWithoutIdInfo(user, callback);
    }

    @Override
    public void uploadAddressBook(User user, ContactInfo[] contactInfos) {
        // Like putGPSData this returns no result, so an address book upload cannot be awaited or
        // checked.
        getPlatformServer().uploadAddressBook(user, contactInfos);
    }

    @Override
    public void uploadAttachments(User user, ArrayList<Attachment> attachmentList, ResponseCallback<String> callback) {
        getPdlServer().uploadAttachments(user, attachmentList, callback);
    }

    @Override
    public void uploadBankCard(User user, String ocrIds, ResponseCallback<String> callback) {
        getPlatformServer().uploadBankCard(user, ocrIds, callback);
    }

    @Override
    public void uploadBankPhoto(User user, String pic, String page, ResponseCallback<String> callback) {
        getPlatformServer().uploadBankPhoto(user, pic, page, callback);
    }

    @Override
    public void uploadBucklePhoto(User user, String pic, ResponseCallback<String> callback) {
        getPlatformServer().uploadBucklePhoto(user, pic, callback);
    }

    @Override
    public void uploadGroupPhoto(User user, String userPic, ResponseCallback<String> callback) {
        getPlatformServer().uploadGroupPhoto(user, userPic, callback);
    }

    /**
     * Java picks between the two uploadHeadPhoto overloads by the static type of the first
     * argument: a CashLoanApplication goes to the cash-loan client and a User to the platform
     * client.
     */
    @Override
    public void uploadHeadPhoto(CashLoanApplication application, String photoId, ResponseCallback<String> callback) {
        getCashLoanServer().uploadHeadPhoto(application, photoId, callback);
    }

    @Override
    public void uploadHeadPhoto(User user, String pic, ResponseCallback<String> callback) {
        getPlatformServer().uploadHeadPhoto(user, pic, callback);
    }

    @Override
    public void uploadIOUPicture(String appId, String photoRealPath, ResponseCallback<String> callback) {
        // The IOU picture is linked to an application id and goes to the POS client, while
        // uploadNoticePicture below goes to the payday-loan client.
        getPosServer().uploadIOUPicture(appId, photoRealPath, callback);
    }

    @Override
    public void uploadIdPhoto(User user, String pic, ResponseCallback<String> callback) {
        getPlatformServer().uploadIdPhoto(user, pic, callback);
    }

    @Override
    public void uploadIdPhotoWithUser(User user, String pic, ResponseCallback<String> callback) {
        getPlatformServer().uploadIdPhotoWithUser(user, pic, callback);
    }

    @Override
    public void uploadNoticePicture(User user, String realPath, ResponseCallback<String> callback) {
        getPdlServer().uploadNoticePicture(user, realPath, callback);
    }

    @Override
    public void uploadWeChatInfo(User user, String pic, ResponseCallback<String> callback) {
        getPlatformServer().uploadWeChatInfo(user, pic, callback);
    }

    @Override
    public void uploadWorkingCardPhoto(User user, String pic, ResponseCallback<String> callback) {
        getPlatformServer().uploadWorkingCardPhoto(user, pic, callback);
    }

    @Override
    public void validateAccount(String account, String password, ResponseCallback<String> callback) {
        getPlatformServer().validateAccount(account, password, callback);
    }

    @Override
    public void validateBank(String bankCard, User user, ResponseCallback<ValidateBank> callback) {
        getPlatformServer().validateBank(bankCard, user, callback);
    }

    @Override
    public void validationCode(String phone, String repaymentSum, String code, ResponseCallback<String> callback) {
        // Takes phone, repayment sum and code, and belongs to the payday-loan repayment flow, not
        // to the platform's verifyValidationCode.
        getPdlServer().validationCode(phone, repaymentSum, code, callback);
    }

    @Override
    public void verifyValidationCode(String mobile, String validateCode, ResponseCallback<String> callback) {
        getPlatformServer().verifyValidationCode(mobile, validateCode, callback);
    }

    @Override
    public void whiteList(User user, ResponseCallback<Boolean> callback) {
        // The whitelist check uses the cash-loan client even though it takes a platform User.
        getCashLoanServer().whiteList(user, callback);
    }

    @Override
    public void zeroFeesScanner(String str, String qrcode, ResponseCallback<Scanner> callback) {
        getPosServer().zeroFeesScanner(str, qrcode, callback);
    }
}
