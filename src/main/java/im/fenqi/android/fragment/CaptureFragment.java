/*
 * An abstract capture step that drives the shared CameraManager singleton for a preview surface
 * the subclass supplies. onResume opens the camera at once if the surface already exists, or waits
 * for surfaceCreated. initCamera configures the camera and starts preview plus a repeating
 * autofocus loop run by CaptureHandler messages. takePicture stops that loop and shoots, focusing
 * first when needed. onPause releases the camera and clears pending messages.
 */
package im.fenqi.android.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zxing.camera.CameraManager;

import im.fenqi.android.R;
import im.fenqi.android.fragment.dialog.ShowInfoDialog;
import im.fenqi.android.utils.LogUtils;

import java.io.IOException;
import java.util.List;

public abstract class CaptureFragment extends StepFragment implements Camera.PictureCallback, Camera
        .ShutterCallback, SurfaceHolder.Callback {

    /**
     * Receives autofocus results from CameraManager. msg.obj is cast to Boolean for codes 1 and 2,
     * so the value sent with those codes must be a Boolean.
     */
    private static class CaptureHandler extends Handler {

        private CaptureFragment fragment;

        /**
         * Holds the last autofocus result. takePicture shoots straight away when it is true.
         */
        public boolean focusing = false;

        public CaptureHandler(CaptureFragment f) {
            fragment = f;
        }

        // 0: focus done, take the picture; 1: keep auto focusing; 2: focus result only
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("CaptureFragment", "handleMessage " + msg.what);
            switch (msg.what) {
                case 0:
                    LogUtils.d("CaptureFragment", "focus finish");
                    fragment.getCameraManager().takePicture(fragment, fragment);
                    break;
                case 1:
                    focusing = (Boolean) msg.obj;
                    // Asks for focus again with code 1, so the loop keeps going until message 1 is
                    // removed.
                    fragment.getCameraManager().requestAutoFocus(this, 1);
                    break;
                case 2:
                    focusing = (Boolean) msg.obj;
                    break;
            }
        }
    }

    private CaptureHandler handler;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed, so a surface that survives onPause
     * is reused on the next onResume.
     */
    private boolean surfaceReady;
    protected boolean takingPicture = false;
    /**
     * Becomes true only when the device supports FOCUS_MODE_AUTO. No code here sets it back to
     * false.
     */
    private boolean autoFocusEnabled = false;

    private void setPictureParameters(CameraManager cameraManager) {
        Camera camera = cameraManager.getCamera();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Raw parameter key; 100 asks for the highest JPEG quality.
            parameters.set("jpeg-quality", 100);
            camera.setParameters(parameters);
        } else {
            LogUtils.e("CaptureFragment", "setPictureParameters camera is null");
        }
    }

    private void setAutoFocus(CameraManager cameraManager) {
        Camera camera = cameraManager.getCamera();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Without FOCUS_MODE_AUTO the focus mode is left as it was, and takePicture shoots
            // without a focus pass.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                autoFocusEnabled = true;
            }
        } else {
            LogUtils.e("CaptureFragment", "setAutoFocus camera is null");
        }
    }

    protected void initCamera(SurfaceHolder holder) {
        boolean result = true;
        // The first IOException or RuntimeException skips every later step and leads to the dialog
        // below.
        try {
            CameraManager.get().setPreviewMax(1920);
            CameraManager.get().openDriver(holder);
            setPictureParameters(CameraManager.get());
            setAutoFocus(CameraManager.get());
            CameraManager.get().configSurfaceView(getPreviewSurface());
            startPreview();
        } catch (IOException ioe) {
            result = false;
            ioe.printStackTrace();
        } catch (RuntimeException e) {
            result = false;
            e.printStackTrace();
        }

        if (!result) {
            Bundle args = new Bundle();
            args.putBoolean("show_cancel_button", false);
            args.putBoolean("cancelable", false);
            // The dialog has no cancel button and can't be dismissed, so OK, which calls finish(),
            // is the only way out.
            args.putString("info", getString(R.string.error_init_camera));
            ShowInfoDialog dialog = ShowInfoDialog.newInstance(new ShowInfoDialog
                    .InfoDialogListener() {

                @Override
                public void onClickCancel() {

                }

                @Override
                public void onClickOk() {
                    finish();
                }
            }, args);
            dialog.show(getFragmentManager(), "ShowInfoDialog");
        }
    }

    public CameraManager getCameraManager() {
        return CameraManager.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CaptureHandler(this);
        // Runs in onCreate, ahead of every CameraManager.get() call in this class.
        CameraManager.init(getActivity());
        surfaceReady = false;

        // Keeps the screen on for as long as the activity window has this flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is closed on every pause; onResume opens it again through
        // attachSurfaceHolder.
        releaseCamera();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        takingPicture = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        attachSurfaceHolder();
    }

    @Override
    public void onShutter() {
        LogUtils.d("CaptureFragment", "onShutter");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second initCamera for the same surface.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public void takePicture() {
        // Calls made while a capture is pending are ignored until onPictureTaken or releaseCamera
        // resets the flag.
        if (!takingPicture) {
            takingPicture = true;
            // Drops any queued loop message, so the handler won't issue another focus request
            // during capture.
            handler.removeMessages(1);
            // For example, focusing true means message 0 goes out at once; focusing false with
            // autofocus on means a focus pass whose result arrives as code 0 and then takes the
            // picture.
            if (handler.focusing || !autoFocusEnabled) {
                handler.sendEmptyMessage(0);
            } else {
                getCameraManager().requestAutoFocus(handler, 0);
            }
        }
    }

    protected abstract SurfaceView getPreviewSurface();

    protected void attachSurfaceHolder() {
        SurfaceHolder holder = getPreviewSurface().getHolder();
        // Surface still alive from before: surfaceCreated won't fire again, so initialise now.
        if (surfaceReady) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    protected void releaseCamera() {
        // handler is null only before onCreate has run.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(0);
        }
        takingPicture = false;

        // Preview is stopped before the driver is closed.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    protected void startPreview() {
        CameraManager.get().startPreview();
        // Code 1 starts the repeating focus loop.
        CameraManager.get().requestAutoFocus(handler, 1);
    }

    protected void requestFocus() {
        // Code 2 only records the focus result, with no loop and no picture.
        getCameraManager().requestAutoFocus(handler, 2);
    }
}
