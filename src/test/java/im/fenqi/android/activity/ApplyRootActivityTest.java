/*
 * Drives ApplyRootActivity under Robolectric against the backend store that AppTestBase provides,
 * with the session in DataManager and the camera in the CameraManager singleton shared between the
 * activities under test. Each test presses the root screen's button, hands it the result of
 * whatever screen it started, and then polls until PosApplyActivity is started or the server's
 * message appears. The scan helper runs a real ScanCodeActivity on one synthetic preview frame, so
 * the QR encoding and decoding both take part. The login helper must run before the result that
 * resumes the flow is delivered.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.model.PosScanner;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan to apply. ApplyRootActivity opens the scanner, whose decoded QR code goes to the
 * stand-in's scanner; its answer opens PosApplyActivity. Without a user the login comes first.
 */
public class ApplyRootActivityTest extends AppTestBase {
    /**
     * One number for every login() call, so a repeated login within a test finds the existing
     * record instead of adding a second one.
     */
    private static final String MOBILE = "13812345678";

    @Test
    public void scannedCodeOpensPosApply() throws Exception {
        Store.UserRecord user = login();
        // The intent carries no code, so the button starts the scanner for a result, as the
        // assertion below shows.
        ApplyRootActivity root = Robolectric.buildActivity(ApplyRootActivity.class, ApplyRootActivity.getNewIntent())
                .setup().get();
        root.findViewById(R.id.btn_ok).performClick();
        IntentForResult scan = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The scanner's result is then replayed into root as though ScanCodeActivity had finished.
        Intent answer = scan(scan.intent, "POS-STORE-001");
        assertEquals("POS-STORE-001", answer.getStringExtra("result"));
        shadowOf(root).receiveResult(scan.intent, Activity.RESULT_OK, answer);

        // The answer comes from an asynchronous request, so the started activity is polled for
        // rather than read at once.
        Intent apply = waitForStarted(root);
        assertEquals(PosApplyActivity.class.getName(), apply.getComponent().getClassName());
        PosScanner scanner = apply.getParcelableExtra("scanner");
        // These product and store ids are what the backend store returns for POS-STORE-001.
        assertEquals("pos-phone", scanner.getProductId());
        assertEquals("store-001", scanner.getMerchantStoreId());
        assertEquals(user.id, ((User) apply.getParcelableExtra("user")).getId());
        System.out.println("screen: PosApplyActivity for " + scanner);
    }

    @Test
    public void loggedOutAsksForLoginFirstAndKeepsTheCode() throws Exception {
        ApplyRootActivity root = Robolectric.buildActivity(ApplyRootActivity.class,
                ApplyRootActivity.getNewIntent("POS-STORE-002")).setup().get();
        root.findViewById(R.id.btn_ok).performClick();
        IntentForResult next = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);

        login();
        // The result intent is null, so the user for the request can only come from the session
        // that login() set up just before.
        shadowOf(root).receiveResult(next.intent, Activity.RESULT_OK, null);
        Intent apply = waitForStarted(root);
        assertEquals(PosApplyActivity.class.getName(), apply.getComponent().getClassName());
        PosScanner scanner = apply.getParcelableExtra("scanner");
        // pos-edu and store-002 belong to POS-STORE-002, which shows that the code from the intent
        // survived the login round trip.
        assertEquals("pos-edu", scanner.getProductId());
        assertEquals("store-002", scanner.getMerchantStoreId());
    }

    @Test
    public void unknownCodeShowsTheServerMessageAndStays() throws Exception {
        login();
        ApplyRootActivity root = Robolectric.buildActivity(ApplyRootActivity.class,
                ApplyRootActivity.getNewIntent("NO-SUCH-CODE")).setup().get();
        root.findViewById(R.id.btn_ok).performClick();
        // The message is shown as a toast only after the request returns, so the test polls for
        // the latest toast text.
        waitFor(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(root).getNextStartedActivity());
        assertFalse(root.isFinishing());
    }

    /**
     * Runs the scanner on one camera preview frame (NV21) whose luminance holds the QR code of the
     * text, and returns its result intent.
     */
    private Intent scan(Intent intent, String text) throws Exception {
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
        // The real holder is kept so that the proxy can forward every call it does not answer
        // itself.
        final SurfaceHolder real = ((android.view.SurfaceView) activity.findViewById(R.id.preview_view)).getHolder();
        // Robolectric's surface has no size; the scanner measures the preview from the holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    // Only getSurfaceFrame is faked, with a 720 by 1280 frame.
                    if (method.getName().equals("getSurfaceFrame")) {
                        return new Rect(0, 0, 720, 1280);
                    }
                    return method.invoke(real, args);
                });
        // surfaceCreated is called by hand with the proxy, which sets up the camera in the
        // CameraManager singleton that the next line reads.
        activity.surfaceCreated(holder);

        Point size = CameraManager.get().getPreviewSize();
        // The frame layout below depends on this 640 by 480 preview.
        assertEquals(new Point(640, 480), size);
        // NV21 holds a full-size luminance plane followed by chroma at a quarter of the size: 640
        // * 480 * 3 / 2 = 460800 bytes, of which the first 307200 are luminance.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // 255 makes every luminance byte white; only the luminance plane is drawn on below.
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // Centres the code: left = (640 - 300) / 2 = 170 and top = (480 - 300) / 2 = 90.
        int left = (size.x - code.getWidth()) / 2;
        int top = (size.y - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Row-major luminance index; a dark module becomes 0, which is black.
                    frame[(top + y) * size.x + left + x] = 0;
                }
            }
        }
        // Delivers the frame as though the camera preview had produced it.
        shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the scanner and login intents met
     * on the way are used up here and later calls cannot see them.
     */
    static Intent waitForStarted(Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // The scanner's and the login screen's starts stand in this list too: the application
        // screen that the answer opens is wanted.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && PosApplyActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** Logs in through the app's own client and stores the user, as the login screen does. */
    private Store.UserRecord login() throws Exception {
        // Looks the user up first, so a second call in the same test adds no duplicate.
        Store.UserRecord record = backend.store().userByMobile(MOBILE);
        if (record == null) {
            record = backend.store().addUser(MOBILE, "123456");
        }
        logIn(MOBILE, "123456");
        return record;
    }
}
