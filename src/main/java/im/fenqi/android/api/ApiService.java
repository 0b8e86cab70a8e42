/*
 * Declares the app's client API: accounts and login, photo and document uploads, loan
 * applications, product lookups and repayment queries. Most methods return void and pass their
 * decoded result to a ResponseCallback typed for that result, so callers get data only through the
 * callback. The methods without a callback are the header and registration setters, the four
 * client getters, getPdlUrl, uploadAddressBook and putGPSData. Several calls chain by type:
 * scanner yields a Scanner, getProduct takes a Scanner and yields a Product, and getProviso takes
 * that Product.
 */
package im.fenqi.android.api;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public interface ApiService {

    /**
     * 获取用户
     */
    void getUser(String userId, ResponseCallback<User> callback);

    /**
     * Keyed by a uuid string rather than a User. The CalUserDetail it delivers is the model
     * CalUserDetailJsonParser fills from userId, purpose, company, income and the living address
     * fields.
     */
    void getUserDetail(String uuid, ResponseCallback<CalUserDetail> callback);

    /**
     * 上传用户大头贴
     */
    void uploadHeadPhoto(User user, String path, ResponseCallback<String> callback);

    /**
     * 上传CashLoan用户大头贴
     */
    void uploadHeadPhoto(CashLoanApplication cashLoan, String path, ResponseCallback<String> callback) ;

    /**
     * 获取验证码
     */
    void getValidationCode(String mobile, ResponseCallback<String> callback);

    /**
     * Has the same (mobile, callback) signature as getValidationCode and the two auth variants
     * below, so calling the wrong one still compiles.
     */
    void requestValidationCode(String mobile, ResponseCallback<String> callback);

    void requestAuthValidationCode(String mobile, ResponseCallback<String> callback);

    void requestAuthValidationVoiceCode(String mobile, ResponseCallback<String> callback);

    /**
     * 验证验证码
     */
    void validationCode(String mobile, String password, String smsCode, ResponseCallback<String> callback);

    /**
     * 重置密码
     */
    void changePassword(String mobile, String password, String validationCode, ResponseCallback<String> callback);

    /**
     * Unlike validationCode above, this takes no password, only the mobile and the code.
     */
    void verifyValidationCode(String mobile, String validationCode, ResponseCallback<String> callback);

    void login(String mobile, String password, ResponseCallback<User> callback);

    void loginBySmsCode(String mobile, String password, ResponseCallback<User> callback);

    /**
     * Takes the same three strings as changePassword but yields a User instead of a String.
     */
    void signUp(String mobile, String password, String validationCode, ResponseCallback<User> callback);

    /**
     * Header names are plain strings. RestResponseHandler removes "access-token" through FenqiApi
     * after a 401 or 403, so that is the name the logout path clears.
     */
    void addHeader(String header, String value);

    void removeHeader(String header);

    /**
     * Takes a Class object rather than an instance, so registration is per Application subclass
     * and paired with a LoanClient; registerScanner does the same for Scanner subclasses.
     */
    void registerApplication(Class<? extends Application> application, LoanClient loanClient);

    void registerScanner(Class<? extends Scanner> scanner, LoanClient loanClient);

    /**
     * Returns its client directly rather than through a callback, as do the three getters after
     * it.
     */
    MainClient getPlatformServer();

    PosClient getPosServer();

    CashLoanClient getCashLoanServer();

    PaydayLoanClient getPdlServer();

    /**
     * 我的申请时间线
     */
    void getTimeline(User user, String id, ResponseCallback<Event[]> callback);

    /**
     * 申请分期
     */
    void addApplication(Application application, ResponseCallback<String> callback);

    /**
     * 读取用户申请列表
     */
    void getApplications(int pageNo, User user, ResponseCallback<JSONArray> callback);

    /**
     * 取消分期申请
     */
    void cancelApplication(Application application, ResponseCallback<String> callback);

    /**
     * 上传图片接口
     */
    void uploadIdPhotoWithUser(User user, String path, ResponseCallback<String> callback);

    /**
     * Has the same signature as uploadIdPhotoWithUser and the reUpload variants, so only the
     * method chosen separates these calls.
     */
    void uploadIdPhoto(User user, String path, ResponseCallback<String> callback);

    /**
     * The only photo upload that also passes a card number as a separate String.
     */
    void uploadBankPhoto(User user, String path, String cardNumber, ResponseCallback<String> callback);

    void reUploadIdPhoto(User user, String path, ResponseCallback<String> callback);

    void reUploadHeadPhoto(User user, String path, ResponseCallback<String> callback);

    void reUploadBankPhoto(User user, String path, ResponseCallback<String> callback);

    void uploadBankCard(User user, String path, ResponseCallback<String> callback);

    /**
     * Sends a whole ArrayList of Attachment in one call; Attachment is the model
     * AttachmentJsonParser fills from name and type.
     */
    void uploadAttachments(User user, ArrayList<Attachment> attachment, ResponseCallback<String> callback);

    void uploadBucklePhoto(User user, String path, ResponseCallback<String> callback);

    void uploadWorkingCardPhoto(User user, String path, ResponseCallback<String> callback);

    void updateUser(User user, ResponseCallback<String> callback);

    void updateUserWithoutIdInfo(User user, ResponseCallback<String> callback);

    /**
     * Keyed by a userId string and reports a Boolean, whereas updateUser and
     * updateUserWithoutIdInfo take a User and report a String.
     */
    void updateUserDetail(String userId, CalUserDetail detail, ResponseCallback<Boolean> callback);

    /**
     * 获取产品目的
     */
    void getPurposes(ResponseCallback<Purpose[]> callback);

    /**
     * 获取指定类型的枚举
     */
    void getEnumTypes(String type, ResponseCallback<ArrayList<EnumType[]>> callback);

    /**
     * 通过二维码 获取 产品信息
     */
    void scanner(String code, String deviceId, ResponseCallback<Scanner> callback);

    /**
     * Takes a productId and a device number instead of a scanned code, but yields the same Scanner
     * type as scanner.
     */
    void zeroFeesScanner(String productId, String deviceNum, ResponseCallback<Scanner> callback);

    /**
     * 获取个人申请列表中的产品
     */
    void getProduct(Scanner scanner, ResponseCallback<Product> callback);

    /**
     * 获取协议
     */
    void getProviso(Product product, ResponseCallback<Proviso> callback);

    /**
     * 获取使用协议
     */
    void getAgreement(Application product, String applicationId, ResponseCallback<Agreement> callback);

    /**
     * Its first parameter is named product but is an Application, as in getAgreement; the User is
     * passed separately.
     */
    void putAgreement(Application product, User user, String applicationId, ResponseCallback<String> callback);

    /**
     * 上传地址列表
     */
    void uploadAddressBook(User user, ContactInfo[] addressArray);

    void uploadNoticePicture(User user, String path, ResponseCallback<String> callback);

    void uploadWeChatInfo(User user, String info, ResponseCallback<String> callback);

    /**
     * 获取借款列表状态 可以刷新列表
     */
    void getUserInstalment(User user, ResponseCallback<Instalment> callback);

    void getUserQRCode(User user, ResponseCallback<String> callback);

    void getDefaultProduct(ResponseCallback<PaydayloanProduct> callback);

    void putPaydayloanProduct(User user, PaydayloanApplication application, ResponseCallback<String> callback);

    void getPDLRepaymentInfo(User user, ResponseCallback<RepaymentInfo> callback);

    /**
     * Returns a String synchronously, with no callback.
     */
    String getPdlUrl();

    void putMoneyTransfer(String payment_code, String money_transfer_photo, ResponseCallback<String> callback);

    void juxinliRequestCollect(JuxinliResponse juxinliResponse, ResponseCallback<String> callback);

    void juxinliRequestRestPassword(JuxinliResponse juxinliResponse, ResponseCallback<Boolean> callback);

    /**
     * The JuxinliResponse it yields is the same type that juxinliRequestCollect and
     * juxinliRequestRestPassword take as input.
     */
    void juxinliRequestRestCaptcha(JuxinliApply juxinliApply, ResponseCallback<JuxinliResponse> callback);

    void changeRepaymentSum(User u, String s, ResponseCallback<String> callback);

    void getAttachmentsList(User user, ResponseCallback<Attachment[]> callback);

    /**
     * Takes no callback, so neither success nor failure reaches the caller through this interface.
     */
    void putGPSData(GPS gps);

    /**
     * ValidateBank carries bankName and buckleFlag, which ValidateBankJsonParser requires.
     */
    void validateBank(String bank, User user, ResponseCallback<ValidateBank> callback);

    /**
     * Takes a uuid and a List of CLContact and reports a Boolean, unlike addContacts, which takes
     * a User and Contact objects and reports a String.
     */
    void updateContact(String uuid, List<CLContact> contacts, ResponseCallback<Boolean> callback);

    void uploadIOUPicture(String applicationId, String path, ResponseCallback<String> callback);

    void validateAccount(String idName, String idNumber, ResponseCallback<String> callback);

    void addContacts(User currentUser, ArrayList<Contact> contacts, ResponseCallback<String> callback);

    void whiteList(User currentUser, ResponseCallback<Boolean> callback);

    void uploadGroupPhoto(User currentUser, String path, ResponseCallback<String> callback);

}
