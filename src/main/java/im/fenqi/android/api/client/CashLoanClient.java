/*
 * Routes the cash-loan calls to the server stored under "host_cal". These are the application,
 * agreement and product calls that FenqiApi dispatches by application or scanner class, plus
 * user-detail, contact, white-list and head-photo calls. Every method passes the inherited client,
 * which carries the saved access token and app version, into one of three api2 helpers that build
 * the request and report to the ResponseCallback. Construction registers this client with FenqiApi
 * for CashLoanApplication and CashLoanScanner, so those classes are dispatched here.
 */
package im.fenqi.android.api.client;

import android.content.Context;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.ApplicationApi2;
import im.fenqi.android.api2.ProductApi;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.api2.UserApi2;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.CLContact;
import im.fenqi.android.model.CalUserDetail;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.model.CashLoanScanner;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;

import java.util.List;

import org.json.JSONArray;

/**
 * Client of the cash-loan server (host key "host_cal").
 */
public class CashLoanClient extends LoanClient {

    /**
     * Each method hands the shared client to these helpers, so every request uses the cash-loan
     * host and its headers.
     */
    private final ApplicationApi2 applicationApi = new ApplicationApi2();
    private final ProductApi productApi = new ProductApi();
    private final UserApi2 userApi = new UserApi2();

    /**
     * Registers through the reference it is given: FenqiApi is still being constructed.
     */
    public CashLoanClient(Context context, FenqiApi api) {
        // The superclass builds the host client and adds the saved token before registration, so
        // the client is ready before FenqiApi can route a call to it.
        super(context, "host_cal");
        api.registerApplication(CashLoanApplication.class, this);
        api.registerScanner(CashLoanScanner.class, this);
    }

    @Override
    public void addApplication(Application application, ResponseCallback<String> callback) {
        // The cast accepts only a CashLoanApplication, which is the class this client registered
        // for; any other Application makes it throw ClassCastException.
        applicationApi.addApplication(client, (CashLoanApplication) application, callback);
    }

    @Override
    public void cancelApplication(Application application, ResponseCallback<String> callback) {
        // Only the application's id is sent.
        applicationApi.cancelApplication(client, application.getId(), callback);
    }

    /**
     * The cash-loan server has one agreement per application, whatever the type.
     */
    @Override
    public void getAgreement(Application application, String type, ResponseCallback<Agreement> callback) {
        applicationApi.getAgreement(client, application.getId(), callback);
    }

    @Override
    public void putAgreement(Application application, User user, String password, ResponseCallback<String> callback) {
        // The signing user's id and the password go with the application id.
        applicationApi.putAgreement(client, application.getId(), user.getId(), password, callback);
    }

    @Override
    public void getProduct(Scanner scanner, ResponseCallback<Product> callback) {
        // Same cast rule as addApplication, here for CashLoanScanner; the product comes from
        // ProductApi.getMulti.
        productApi.getMulti(client, (CashLoanScanner) scanner, callback);
    }

    public void getApplications(User user, ResponseCallback<JSONArray> callback) {
        userApi.getApplications(client, user, callback);
    }

    public void getUserDetail(String userId, ResponseCallback<CalUserDetail> callback) {
        userApi.getUserDetail(client, userId, callback);
    }

    public void whiteList(User user, ResponseCallback<Boolean> callback) {
        userApi.whiteList(client, user, callback);
    }

    /**
     * Contacts and user details are written against an application id, not a user.
     */
    public void updateContact(String applicationId, List<CLContact> contacts, ResponseCallback<Boolean> callback) {
        applicationApi.updateContact(client, applicationId, contacts, callback);
    }

    public void updateUserDetail(String applicationId, CalUserDetail detail, ResponseCallback<Boolean> callback) {
        applicationApi.updateUserDetail(client, applicationId, detail, callback);
    }

    public void uploadHeadPhoto(CashLoanApplication application, String path, ResponseCallback<String> callback) {
        applicationApi.uploadHeadPhoto(client, application.getId(), path, callback);
    }
}
