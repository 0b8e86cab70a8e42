/*
 * Sends a concessional scan by handing this API object, the path, the scanner string and the date
 * to PhotoUploader.scanner.
 */
package im.fenqi.android.api2;

import im.fenqi.android.model.Scanner;

public class PosScannerApi extends BaseApi {

    public void zeroFeesScanner(HttpClient client, String scanner, String appDate, final ResponseCallback<Scanner> callback) {
        PhotoUploader.scanner(this, client, "pos-scanner/concessional", scanner, appDate, callback);
    }

}
