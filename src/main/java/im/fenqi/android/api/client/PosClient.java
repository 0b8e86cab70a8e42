/*
 * Sends POS instalment operations to the POS server. The constructor registers this client with
 * FenqiApi for PosApplication and for both PosScanner and ZeroFeesScanner. Application calls cast
 * to PosApplication, but getProduct passes the generic Scanner on uncast, so one product lookup
 * serves both scanner kinds. Beyond the LoanClient operations, the client adds provisos, loan
 * purposes, zero-fee QR scanning and photo checks and uploads keyed by application id.
 */
package im.fenqi.android.api.client;

import android.content.Context;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.PosApplicationApi;
import im.fenqi.android.api2.PosProductApi;
import im.fenqi.android.api2.PosScannerApi;
import im.fenqi.android.api2.PurposeApi;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.PosScanner;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.Proviso;
import im.fenqi.android.model.Purpose;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.model.ZeroFeesScanner;

/**
 * Client of the POS instalment server (host key "host_pos").
 */
public class PosClient extends LoanClient {

    /**
     * There is one api object per POS resource. Each is initialised before the constructor body
     * runs, so all of them are ready by the time the client registers itself.
     */
    private final PosApplicationApi applicationApi = new PosApplicationApi();
    private final PosProductApi productApi = new PosProductApi();
    private final PosScannerApi scannerApi = new PosScannerApi();
    private final PurposeApi purposeApi = new PurposeApi();

    /**
     * Registers through the reference it is given: FenqiApi is still being constructed.
     */
    public PosClient(Context context, FenqiApi api) {
        super(context, "host_pos");
        api.registerApplication(PosApplication.class, this);
        api.registerScanner(PosScanner.class, this);
        // Two scanner classes map to this same client, and getProduct accepts either one because
        // it does not cast.
        api.registerScanner(ZeroFeesScanner.class, this);
    }

    @Override
    public void addApplication(Application application, ResponseCallback<String> callback) {
        // The cast throws ClassCastException for any application that is not a PosApplication.
        applicationApi.addApplication(client, (PosApplication) application, callback);
    }

    @Override
    public void cancelApplication(Application application, ResponseCallback<String> callback) {
        // For id "7" the path is "pos-application/7/cancel".
        putCancel(String.format("pos-application/%s/cancel", application.getId()), callback);
    }

    /**
     * "agreement" (a signed application's agreement) is queried as a URL; any other type is the
     * agreement to be signed, as HTML.
     */
    @Override
    public void getAgreement(Application application, String type, ResponseCallback<Agreement> callback) {
        // The literal is the receiver of equals, so a null type does not throw; it falls to the
        // create branch.
        if ("agreement".equals(type)) {
            applicationApi.getQueryAgreement(client, application.getId(), callback);
        } else {
            applicationApi.getCreateAgreement(client, application.getId(), callback);
        }
    }

    @Override
    public void putAgreement(Application application, User user, String password, ResponseCallback<String> callback) {
        // Signing writes to the agreement path through the inherited helper, not through
        // applicationApi.
        putAgreementPassword(String.format("pos-application/%s/agreement", application.getId()), user, password, callback);
    }

    @Override
    public void getProduct(Scanner scanner, ResponseCallback<Product> callback) {
        // No cast happens here, so whatever Scanner arrives is passed on.
        productApi.get(client, scanner, callback);
    }

    public void getProviso(Product product, ResponseCallback<Proviso> callback) {
        // A proviso is looked up for a product, so it is typically used after getProduct has
        // returned one.
        productApi.proviso(client, product, callback);
    }

    public void getPurposes(ResponseCallback<Purpose[]> callback) {
        purposeApi.get(client, callback);
    }

    public void zeroFeesScanner(String userId, String qrcode, ResponseCallback<Scanner> callback) {
        // The user id and the raw QR text are forwarded. The result is a generic Scanner, not a
        // ZeroFeesScanner.
        scannerApi.zeroFeesScanner(client, userId, qrcode, callback);
    }

    public void uploadIOUPicture(String applicationId, String path, ResponseCallback<String> callback) {
        // The local image path and the application id are passed unchanged.
        applicationApi.uploadIOUPicture(client, applicationId, path, callback);
    }

    public void isPhotoNeeded(String applicationId, String key, ResponseCallback<Boolean> callback) {
        // The key is forwarded as given, and the answer comes back as a Boolean.
        applicationApi.isPhotoNeeded(client, applicationId, key, callback);
    }

    public void uploadD1GroupPicture(String applicationId, String path, ResponseCallback<String> callback) {
        applicationApi.uploadD1GroupPicture(client, applicationId, path, callback);
    }
}
