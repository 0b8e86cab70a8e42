/*
 * Abstract camera screen that drives the CameraManager singleton against a preview SurfaceView
 * supplied by a subclass. The camera opens only once the activity is resumed and the surface
 * exists, whichever happens last, and it closes in onPause. While previewing, FocusHandler keeps
 * requesting autofocus and records whether the last focus pass finished. takePicture either shoots
 * at once or asks for one more focus pass that then triggers the shot. Subclasses receive the JPEG
 * through onPictureTaken and must call super there to clear takingPicture, or later takePicture
 * calls are ignored until the next pause.
 */
package im.fenqi.android.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zxing.camera.CameraManager;

import im.fenqi.android.utils.LogUtils;

import java.io.IOException;

public abstract class CaptureActivity extends BaseActivity implements Camera.PictureCallback, Camera.ShutterCallback,
        SurfaceHolder.Callback {
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide whether it can
     * open the camera itself.
     */
    private boolean surfaceReady;
    private FocusHandler focusHandler;
    /**
     * Set while a shot is pending, so repeated takePicture calls are ignored.
     */
    protected boolean takingPicture = false;

    private static class FocusHandler extends Handler {
        private CaptureActivity activity;
        /**
         * Result of the most recent focus pass, read by takePicture to decide whether a fresh
         * focus is needed.
         */
        public boolean focusFinished = false;

        public FocusHandler(CaptureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // What 0 shoots, whether it was sent directly by takePicture or came back from its
            // focus request. What 1 stores the focus result and requests focus again with 1, which
            // keeps focusing continuously. What 2 only stores the result. For what 1 and 2,
            // msg.obj must carry a Boolean.
            switch (msg.what) {
                case 0:
                    LogUtils.d("CaptureActivity", "focus finish");
                    activity.getCameraManager().takePicture(activity, activity);
                    break;
                case 1:
                    focusFinished = (boolean) msg.obj;
                    activity.getCameraManager().requestAutoFocus(this, 1);
                    break;
                case 2:
                    focusFinished = (boolean) msg.obj;
                    break;
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // The preview is capped at 1920 before the driver opens. JPEG quality and auto focus
            // are then set on the opened camera, and the preview view is configured.
            CameraManager.get().setPreviewMax(1920);
            CameraManager.get().openDriver(surfaceHolder);
            setPictureParameters(CameraManager.get());
            setAutoFocus(CameraManager.get());

            CameraManager.get().configSurfaceView(getPreviewView());
        } catch (IOException ioException) {
            LogUtils.e("CaptureActivity", "initCamera failed: " + ioException);
            return;
        } catch (RuntimeException runtimeException) {
            LogUtils.e("CaptureActivity", "initCamera failed: " + runtimeException);
            return;
        }
        startPreview2();
    }

    private void setPictureParameters(CameraManager manager) {
        Camera camera = manager.getCamera();
        if (camera != null) {
            Camera.Parameters tmp = camera.getParameters();
            // Sets the raw "jpeg-quality" camera parameter to its highest value, 100.
            tmp.set("jpeg-quality", 100);
            camera.setParameters(tmp);
        } else {
            LogUtils.e("CaptureActivity", "setPictureParameters camera is null");
        }
    }

    private void setAutoFocus(CameraManager manager) {
        Camera camera = manager.getCamera();
        if (camera != null) {
            Camera.Parameters tmp = camera.getParameters();
            // Auto focus is chosen only when the device lists it. Otherwise the camera keeps its
            // current focus mode.
            if (tmp.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                tmp.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(tmp);
            }
        } else {
            LogUtils.e("CaptureActivity", "setAutoFocus camera is null");
        }
    }

    protected abstract SurfaceView getPreviewView();

    protected void startPreview2() {
        CameraManager.get().startPreview();
        // Starts the focus loop. Each result returns as what 1, which requests focus again.
        CameraManager.get().requestAutoFocus(focusHandler, 1);
    }

    public CameraManager getCameraManager() {
        return CameraManager.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before any CameraManager.get() call made from onResume, initCamera or
        // onPause.
        CameraManager.init(getApplication());
        surfaceReady = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        focusHandler = new FocusHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        int id = item.getItemId();
        boolean handled;

        if (id == android.R.id.home) {
            onBackPressed();
            handled = true;
            VdsAgent.handleClickResult(new Boolean(true));
        } else {
            handled = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(handled));
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queued focus and shot messages are removed before the driver closes, so neither can
        // reach the camera after closeDriver.
        focusHandler.removeMessages(1);
        focusHandler.removeMessages(0);
        // Resetting the flag lets takePicture work again after the next resume.
        takingPicture = false;
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        takingPicture = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = getPreviewView().getHolder();

        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it. SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old platform versions and
        // is ignored on newer ones.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onShutter() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated surfaceCreated from opening the camera a second time.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for surfaceCreated instead of opening the camera on a
        // surface that is gone.
        surfaceReady = false;
    }

    public void takePicture() {
        if (!takingPicture) {
            takingPicture = true;
            // Removing the queued loop message stops the focus loop. If focus already finished,
            // the shot goes out at once; otherwise one focus pass with what 0 triggers it.
            focusHandler.removeMessages(1);
            if (focusHandler.focusFinished) {
                focusHandler.sendEmptyMessage(0);
            } else {
                getCameraManager().requestAutoFocus(focusHandler, 0);
            }
        }
    }
}
