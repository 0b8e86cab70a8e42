package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import im.fenqi.android.R;
import im.fenqi.android.activity.CapturePhotoActivity;
import im.fenqi.android.activity.LoginActivity;
import im.fenqi.android.activity.ReUploadPictureActivity;
import im.fenqi.android.fragment.apply.UploadHeadPhoto;
import im.fenqi.standin.Store;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo step (Example; here UploadHeadPhoto, asked for by a POS event) gets its picture
 * from the system camera or, without a camera app, from CapturePhotoActivity's in-app shot, and
 * hands the path on: the stand-in holds the bytes of the file at that path.
 */
public class ExampleTest extends PhotoTestBase {

    private Store.UserRecord user;

    private ReUploadPictureActivity openHeadPhotoStep() throws Exception {
        user = signIn("13800000020");
        Store.EventRecord record = backend.store().addEvent(user.id, Store.TYPE_POS, Store.STATUS_SUBMITTED, "请重新上传头像", null);
        record.appAction = 1;
        ReUploadPictureActivity host = Robolectric.buildActivity(ReUploadPictureActivity.class,
                ReUploadPictureActivity.getNewIntent(event(record))).setup().get();
        assertTrue(host.getShowingFragment() instanceof UploadHeadPhoto);
        return host;
    }

    @Test
    public void systemCameraPhotoIsScaledAndUploaded() throws Exception {
        installCameraApp();
        ReUploadPictureActivity host = openHeadPhotoStep();

        File shot = systemCameraShot(host, jpeg(2400, 1200, Color.BLUE));

        waitFor(() -> user.photos.containsKey("headPhoto"));
        byte[] sent = user.photos.get("headPhoto");
        assertArrayEquals(read(shot.getPath()), sent);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, bounds);
        assertEquals(1600, bounds.outWidth);
        assertEquals(800, bounds.outHeight);
        waitFor(host::isFinishing);
    }

    @Test
    public void inAppShotComesBackFromCapturePhotoActivity() throws Exception {
        ReUploadPictureActivity host = openHeadPhotoStep();

        Intent capture = clickTakePhoto(host);
        assertEquals(CapturePhotoActivity.class.getName(), capture.getComponent().getClassName());
        assertFalse(capture.getBooleanExtra("card", true));
        assertEquals(host.getString(R.string.re_upload_head_title), capture.getStringExtra("title"));
        CapturePhotoActivity camera = Robolectric.buildActivity(CapturePhotoActivity.class, capture).setup().get();
        assertEquals(host.getString(R.string.re_upload_head_title), camera.getSupportActionBar().getTitle());

        shootWithCamera(camera, jpeg(640, 480, Color.GREEN));

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        String path = result.getStringExtra("picture_path");
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, result);

        waitFor(() -> user.photos.containsKey("headPhoto"));
        assertArrayEquals(read(path), user.photos.get("headPhoto"));
    }

    @Test
    public void cancelledShotSendsNothingAndRefusedUploadKeepsTheStep() throws Exception {
        installCameraApp();
        ReUploadPictureActivity host = openHeadPhotoStep();

        // Cancelled in the camera app: nothing is sent, and the button starts the camera again.
        Intent first = clickTakePhoto(host);
        shadowOf(host).receiveResult(first, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(backend.requestLog().stream().noneMatch(r -> r.contains("headPhoto")));
        Thread.sleep(1100);

        // The session has ended meanwhile: the stand-in refuses the photo, the app asks for a
        // login and the step stays.
        for (String token : backend.store().sessions().keySet()) {
            backend.store().closeSession(token);
        }
        systemCameraShot(host, jpeg(320, 240, Color.RED));
        waitFor(() -> backend.requestLog().stream().anyMatch(r -> r.contains("headPhoto")));
        // The camera's own start stands in the list too: the login screen is wanted.
        final Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = shadowOf(host).getNextStartedActivity()) != null && login[0].getComponent() != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        assertTrue(user.photos.isEmpty());
        assertTrue(host.getShowingFragment() instanceof UploadHeadPhoto);
        assertFalse(host.isFinishing());
    }
}
