package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zxing.camera.CameraManager;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.activity.StepsActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api.parser.EventFactory;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the photo tests share: a signed-in user, JPEGs made at run time, a camera app that writes
 * the photo as the system camera would, and a camera whose shot is a real JPEG.
 */
@Config(shadows = PhotoTestBase.JpegCamera.class)
public abstract class PhotoTestBase extends AppTestBase {

    /** The camera hardware: ShadowCamera's shot is empty, this one hands over the test's JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] picture;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, CameraManager.get().getCamera());
            }
        }
    }

    /** The preview surface as a device lays it out (Robolectric's holder has no frame). */
    static class ScreenSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 1080, 1920);
        }
    }

    protected static final String PASSWORD = "secret123";

    /**
     * A user of the stand-in, signed in as LoginActivity does it: the app's password login, then
     * getUser and saveUser.
     */
    protected Store.UserRecord signIn(String mobile) throws Exception {
        Store.UserRecord record = backend.store().addUser(mobile, PASSWORD);
        logIn(mobile, PASSWORD);
        return record;
    }

    /** The event as the app reads it from the timeline (EventFactory). */
    protected static Event event(Store.EventRecord record) throws Exception {
        return new EventFactory().Create(new org.json.JSONObject(record.toJson().toJSONString()));
    }

    protected static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    protected static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Makes a camera app answer ACTION_IMAGE_CAPTURE, so Example uses the system camera. */
    protected static void installCameraApp() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Clicks the Example step's button and returns the intent it started for a result. */
    protected static Intent clickTakePhoto(Activity host) {
        host.findViewById(R.id.btn_ok).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(started);
        return started;
    }

    /**
     * The system camera's part: writes the JPEG to EXTRA_OUTPUT and answers RESULT_OK. Returns the
     * file the camera wrote.
     */
    protected static File systemCameraShot(Activity host, byte[] photo) throws IOException {
        Intent started = clickTakePhoto(host);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo);
        out.close();
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
        return file;
    }

    /**
     * Shoots with the CardCapture step the host shows: the preview surface comes up, the shutter is
     * pressed, focus succeeds, the camera hands over the JPEG, and the saved shot is confirmed.
     */
    protected static CardCapture shootWithCamera(StepsActivity host, byte[] photo) throws Exception {
        JpegCamera.picture = photo;
        final CardCapture capture = (CardCapture) host.getShowingFragment();
        SurfaceView preview = (SurfaceView) capture.getView().findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(new ScreenSurface());
        }
        Camera camera = CameraManager.get().getCamera();
        assertNotNull(camera);
        capture.getView().findViewById(R.id.capture).performClick();
        ShadowCamera shadowCamera = Shadow.extract(camera);
        if (shadowCamera.hasRequestedAutoFocus()) {
            shadowCamera.invokeAutoFocusCallback(true, camera);
        }
        waitFor(() -> capture.getView().findViewById(R.id.re_capture_layout).getVisibility() == View.VISIBLE);
        capture.getView().findViewById(R.id.btn3).performClick();
        return capture;
    }

    /** The file a CardCapture step saved its shot to. */
    protected static String savedShot(CardCapture capture) {
        return capture.picturePath;
    }

    /** The text of the message dialog a step shows (StepsActivity.showMessageDialog), or null. */
    protected static String shownMessage(FragmentActivity host) {
        android.support.v4.app.Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("showInfoDialog");
        return dialog == null ? null : dialog.getArguments().getString("info");
    }
}
