package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import im.fenqi.android.utils.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * Process-wide owner of the one open android.hardware.Camera. init(Context) must run once before
 * get(). A caller opens the driver on a preview surface, starts the preview, asks for focus and
 * frames through a Handler, and closes the driver when it leaves the screen.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static CameraManager cameraManager;

    private final CameraConfiguration configManager;
    private Camera camera;
    private boolean initialized;
    private SurfaceHolder configuredHolder;
    private boolean previewing;
    private boolean flashLight;
    private int cameraFacingType = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Creates the shared manager on the first call; later calls keep the existing one.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.configManager = new CameraConfiguration(context);
    }

    /**
     * Caps the preview width that the configuration picks. Takes effect on the next openDriver that
     * measures a surface.
     */
    public void setPreviewMax(int previewMax) {
        configManager.setPreviewMax(previewMax);
    }

    /**
     * Opens the camera of the current facing type on the given surface and applies the preview
     * and picture sizes. Does nothing when the camera is already open.
     *
     * @throws IOException when no camera can be opened or the surface cannot take the preview
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = openCamera(cameraFacingType);
            if (camera == null) {
                throw new IOException("Camera cannot be opened");
            }
            camera.setPreviewDisplay(holder);
            // A new surface or a new facing is measured afresh. The same surface is not, because
            // configSurfaceView has already resized it to the scaled preview.
            if (!initialized || holder != configuredHolder) {
                initialized = true;
                configuredHolder = holder;
                configManager.initFromCamera(camera, holder);
            }
            configManager.applyCameraParameters(camera);
            flashLight = false;
        }
    }

    /**
     * Opens the first camera facing the given way, or the default camera when the device lists
     * none that matches.
     */
    private static Camera openCamera(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                LogUtils.debug(TAG, "open camera " + id + " facing " + facing);
                return Camera.open(id);
            }
        }
        return Camera.open();
    }

    /**
     * Sizes the preview surface to the scaled preview, so the preview fills the surface's parent
     * without being stretched, and centres it by the overshoot on each axis.
     */
    public void configSurfaceView(SurfaceView surfaceView) {
        Point resolution = configManager.getScreenResolution();
        Point offset = configManager.getResolutionOffset();
        if (surfaceView == null || resolution == null) {
            return;
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(resolution.x, resolution.y);
        }
        params.width = resolution.x;
        params.height = resolution.y;
        if (params instanceof ViewGroup.MarginLayoutParams && offset != null) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.leftMargin = -offset.x / 2;
            margins.rightMargin = -offset.x / 2;
            margins.topMargin = -offset.y / 2;
            margins.bottomMargin = -offset.y / 2;
        }
        surfaceView.setLayoutParams(params);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The preview size the camera delivers frames in (width x height in the sensor's landscape
     * orientation), or null before the first openDriver.
     */
    public Point getPreviewSize() {
        return configManager.getPreviewSize();
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            flashLight = false;
        }
    }

    /**
     * Starts one auto focus. When it ends, handler receives a message whose what is the given code
     * and whose obj is the Boolean focus result. Nothing happens while the preview is stopped.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing && handler != null) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        handler.obtainMessage(what, Boolean.valueOf(success)).sendToTarget();
                    }
                });
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "autoFocus failed: " + e.toString());
            }
        }
    }

    /**
     * Hands the next preview frame to handler as a message whose what is the given code, arg1 and
     * arg2 the frame's width and height and obj the frame's bytes (the preview format, NV21 by
     * default).
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing && handler != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Point size = configManager.getPreviewSize();
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Takes a JPEG picture. The camera stops its preview while shooting, so startPreview must run
     * again before the next frame or focus.
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
        if (camera != null && previewing) {
            previewing = false;
            camera.takePicture(shutter, null, jpeg);
        }
    }

    public boolean isSupportFlashLight() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFlashLight() {
        return flashLight;
    }

    /**
     * Turns the torch on or off. Ignored when the open camera has no torch.
     */
    public void setFlashLight(boolean on) {
        if (camera != null && isSupportFlashLight()) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            flashLight = on;
        }
    }

    public int getCameraFacingType() {
        return cameraFacingType;
    }

    /**
     * Chooses the camera that the next openDriver opens. A new facing is configured afresh, since
     * its sizes differ.
     */
    public void setCameraFacingType(int facingType) {
        if (cameraFacingType != facingType) {
            cameraFacingType = facingType;
            initialized = false;
        }
    }
}
