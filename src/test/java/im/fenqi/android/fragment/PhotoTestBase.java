package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /** A content provider of the device's: what the app does not call answers nothing. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The device's media store. At the app's target the platform hands a camera intent's file://
     * output to it (MediaStore.scanFile) and sends the camera app the content URI it gives the file.
     */
    public static class MediaStoreProvider extends DeviceProvider {
        private static final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            files.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.size()));
            return out;
        }

        static File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri) - 1);
        }
    }

    /** Makes a camera app answer ACTION_IMAGE_CAPTURE, so Example uses the system camera. */
    protected static void installCameraApp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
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
        return cameraAnswers(host, clickTakePhoto(host), photo);
    }

    /**
     * The camera app's answer to the capture that asker started: the JPEG written to its
     * EXTRA_OUTPUT, and RESULT_OK. Returns the file the camera wrote.
     */
    protected static File cameraAnswers(Activity asker, Intent started, byte[] photo) throws IOException {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        File file = MediaStoreProvider.file((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo);
        out.close();
        shadowOf(asker).receiveResult(started, Activity.RESULT_OK, null);
        return file;
    }

    /**
     * A tips step's button opens the OCR screen that the manifest gives its action; the camera app
     * answers it with a photo, or is cancelled, and the OCR screen's own answer goes back to host.
     */
    protected static void ocrShot(Activity host, String action, boolean photoTaken) throws Exception {
        installCameraApp();
        Intent ocr = clickTakePhoto(host);
        assertEquals(action, ocr.getAction());
        ComponentName screen = ocr.resolveActivity(host.getPackageManager());
        Activity reco = Robolectric.buildActivity(Class.forName(screen.getClassName()).asSubclass(Activity.class), new Intent(ocr))
                .setup().get();
        Intent camera = shadowOf(reco).getNextStartedActivityForResult().intent;
        if (photoTaken) {
            cameraAnswers(reco, camera, jpeg(64, 40, Color.WHITE));
        } else {
            shadowOf(reco).receiveResult(camera, Activity.RESULT_CANCELED, null);
        }
        assertTrue(reco.isFinishing());
        shadowOf(host).receiveResult(ocr, shadowOf(reco).getResultCode(), shadowOf(reco).getResultIntent());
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
}
