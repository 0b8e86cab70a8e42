/*
 * Checks the two photo flows built on PhotoTestBase's camera helpers. A first shot passes the
 * capture step, a second shot taken through the system camera finishes the upload step, and the
 * bytes the store holds are compared with the file that was taken. The IOU picture is stored on
 * the application named in the intent, and the withholding picture on the signed-in user. The last
 * test shows that with no login, or with no application id, the pictures are not sent.
 */
package im.fenqi.android.activity;

import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.R;
import im.fenqi.android.fragment.PhotoTestBase;
import im.fenqi.android.fragment.iou.CaptureIOU;
import im.fenqi.android.fragment.iou.UploadIOU;
import im.fenqi.android.fragment.withholding.CaptureProtocol;
import im.fenqi.android.fragment.withholding.UploadBuckle;
import im.fenqi.android.model.UserGrade;
import im.fenqi.standin.Store;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * CaptureIOUActivity (iou: CaptureIOU, UploadIOU) and CaptureWithholdingActivity
 * (withholding: CaptureProtocol, UploadBuckle): the IOU picture reaches the application and the
 * withholding agreement picture the user, whose grade gets the WITHHOLDING bit.
 */
public class CaptureIOUActivityTest extends PhotoTestBase {

    @Test
    public void iouPictureReachesTheApplication() throws Exception {
        installCameraApp();
        Store.UserRecord user = signIn("13800000023");
        // The application id goes into the intent, and the IOU picture lands on this record.
        Store.ApplicationRecord app = backend.store().addApplication(Store.TYPE_POS, user.id, new JSONObject(), "申请已提交");

        CaptureIOUActivity host = Robolectric.buildActivity(CaptureIOUActivity.class,
                CaptureIOUActivity.getNewIntent(app.id)).setup().get();
        assertTrue(host.getShowingFragment() instanceof CaptureIOU);
        // A landscape 1200 by 900 shot passes the capture step.
        shootWithCamera(host, jpeg(1200, 900, Color.GRAY));
        waitFor(() -> host.getShowingFragment() instanceof UploadIOU);

        File iou = systemCameraShot(host, jpeg(900, 1200, Color.WHITE));
        waitFor(host::isFinishing);
        // The stored bytes equal the file's bytes exactly, so the picture is sent unchanged.
        assertArrayEquals(read(iou.getPath()), app.photos.get("iouIdentifier"));
    }

    @Test
    public void withholdingAgreementReachesTheUserWithItsGrade() throws Exception {
        installCameraApp();
        Store.UserRecord user = signIn("13800000024");

        CaptureWithholdingActivity host = Robolectric.buildActivity(CaptureWithholdingActivity.class,
                CaptureWithholdingActivity.getNewIntent()).setup().get();
        CaptureProtocol protocol = (CaptureProtocol) shootWithCamera(host, jpeg(1600, 1200, Color.LTGRAY));
        waitFor(() -> host.getShowingFragment() instanceof UploadBuckle);
        // The capture step's own shot is already uploaded as bucklePhoto before the upload step
        // opens.
        assertArrayEquals(read(savedShot(protocol)), user.photos.get("bucklePhoto"));

        File agreement = systemCameraShot(host, jpeg(1200, 1600, Color.DKGRAY));
        waitFor(host::isFinishing);
        // The second shot replaces the first under the same key.
        assertArrayEquals(read(agreement.getPath()), user.photos.get("bucklePhoto"));
        // Masking checks only the WITHHOLDING bit, whatever other bits the grade holds.
        assertEquals(UserGrade.WITHHOLDING, user.grade & UserGrade.WITHHOLDING);
    }

    @Test
    public void withoutLoginOrApplicationNothingIsSent() throws Exception {
        // Nobody signed in: the agreement shot is not sent and the screen closes.
        CaptureWithholdingActivity withholding = Robolectric.buildActivity(CaptureWithholdingActivity.class,
                CaptureWithholdingActivity.getNewIntent()).setup().get();
        shootWithCamera(withholding, jpeg(1600, 1200, Color.LTGRAY));
        // With no session the screen closes at once, with no wait.
        assertTrue(withholding.isFinishing());

        // No application to attach the IOU to: the step says so and stays.
        installCameraApp();
        signIn("13800000025");
        CaptureIOUActivity iou = Robolectric.buildActivity(CaptureIOUActivity.class,
                CaptureIOUActivity.getNewIntent(null)).setup().get();
        shootWithCamera(iou, jpeg(1200, 900, Color.GRAY));
        waitFor(() -> iou.getShowingFragment() instanceof UploadIOU);
        systemCameraShot(iou, jpeg(900, 1200, Color.WHITE));
        // Idles the main looper so that the error message is shown before it is read.
        shadowOfMain();
        assertEquals(iou.getString(R.string.error_not_apply), shownMessage(iou));
        assertFalse(iou.isFinishing());
        // The request log shows that neither picture was sent.
        assertTrue(backend.requestLog().stream().noneMatch(r -> r.contains("bucklePhoto") || r.contains("/iou")));
    }

    private static void shadowOfMain() {
        // Fully qualified because this file has no static import of shadowOf.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
