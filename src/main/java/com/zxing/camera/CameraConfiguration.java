/*
 * Chooses camera preview and picture sizes for a drawing surface and applies them to an
 * android.hardware.Camera. initFromCamera must run before the getters or applyCameraParameters,
 * because it fills every size field. It reads the default preview format and picks both sizes
 * through findBestPreviewSize. It then derives a scale and offset so the rotated preview covers
 * the surface. applyCameraParameters writes the chosen sizes, the flash settings and a 90-degree
 * display orientation back to the camera.
 */
package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import im.fenqi.android.utils.LogUtils;

import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("UnusedDeclaration") final class CameraConfiguration
{
    private static final String TAG = CameraConfiguration.class.getSimpleName();

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private Point screenResolution;
    private Point previewSize;
    private Point pictureSize;
    private int previewFormat;
    private String previewFormatString;
    private Point resolutionOffset;
    private float previewScale;
    /**
     * Bounds on the camera width a candidate size may have to be chosen; by default 800 to 1280
     * inclusive.
     */
    private int previewMax = 1280;
    private int previewMin = 800;

    CameraConfiguration(Context context)
    {
    }

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    void initFromCamera(Camera camera, SurfaceHolder surfaceHolder)
    {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        LogUtils.debug(TAG, "Default preview format: " + previewFormat + '/' + previewFormatString);
        Rect surfaceRect = surfaceHolder.getSurfaceFrame();
        screenResolution = new Point(surfaceRect.width(), surfaceRect.height());
        LogUtils.debug(TAG, "Screen resolution: " + screenResolution);
        previewSize = findBestPreviewSize(parameters.getSupportedPreviewSizes(), screenResolution);
        // The picture size goes through the same search and the same width bounds as the preview
        // size.
        pictureSize = findBestPreviewSize(parameters.getSupportedPictureSizes(), screenResolution);
        // The preview is shown rotated 90 degrees, so the surface width is compared with the
        // preview height. Taking the larger ratio fills the surface in both axes and lets the
        // other axis overflow. Example: surface 1080x1800 and preview 1280x720 give scaleX 1.5 and
        // scaleY 1.40625, so the scale is 1.5.
        float scaleX = (float)screenResolution.x / previewSize.y;
        float scaleY = (float)screenResolution.y / previewSize.x;
        previewScale = scaleX < scaleY ? scaleY : scaleX;
        // This overwrites screenResolution with the scaled, rotated preview size, so
        // getScreenResolution no longer returns the surface size. In the example it becomes
        // 1080x1920.
        screenResolution.y = (int)(previewSize.x * previewScale);
        screenResolution.x = (int)(previewSize.y * previewScale);
        // Overflow of the scaled preview past the surface in each axis; (0, 120) in the example
        // above.
        resolutionOffset = new Point(screenResolution.x - surfaceRect.width(),
                                     screenResolution.y - surfaceRect.height());
        LogUtils.debug(TAG, "Camera resolution: " + screenResolution);
    }

    Point getScreenResolution()
    {
        return screenResolution;
    }

    Point getResolutionOffset()
    {
        return resolutionOffset;
    }

    float getPreviewScale()
    {
        return previewScale;
    }

    /**
     * Picks the size whose width lies between previewMin and previewMax and whose aspect ratio best matches
     * the screen; falls back to the widest supported size when none qualifies.
     */
    @SuppressWarnings("deprecation")
    private Point findBestPreviewSize(List<Camera.Size> sizes, Point screenResolution)
    {
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;
        for (Camera.Size s : sizes)
        {
            int newX = s.width;
            int newY = s.height;
            // The widest size is tracked before the bounds check, so the fallback can be a size
            // outside the range.
            if (newX > maxX)
            {
                maxX = newX;
                maxY = newY;
            }
            if (newX > previewMax || newX < previewMin)
            {
                continue;
            }
            // Gap between the screen height and the height of an image as wide as the screen with
            // this size's ratio, using integer division. The factor of screen width is the same
            // for every candidate.
            int newDiff = Math.abs(screenResolution.y - screenResolution.x * newY / newX) * screenResolution.x;
            // An exact match ends the scan; otherwise the strict less-than keeps the earlier of
            // two equal candidates.
            if (newDiff == 0)
            {
                bestX = newX;
                bestY = newY;
                break;
            }
            else if (newDiff < diff)
            {
                bestX = newX;
                bestY = newY;
                diff = newDiff;
            }
        }
        Point point;
        if (bestX > 0 && bestY > 0)
        {
            LogUtils.debug(TAG, "bestX " + bestX + " bestY " + bestY);
            point = new Point(bestX, bestY);
        }
        else
        {
            LogUtils.debug(TAG, "maxX " + maxX + " maxY " + maxY);
            point = new Point(maxX, maxY);
        }
        return point;
    }

    Point getPreviewSize()
    {
        return previewSize;
    }

    int getPreviewFormat()
    {
        return previewFormat;
    }

    String getPreviewFormatString()
    {
        return previewFormatString;
    }

    /**
     * Sets valid camera configuration.
     */
    void applyCameraParameters(Camera camera)
    {
        Camera.Parameters parameters = camera.getParameters();
        LogUtils.debug(TAG, "Setting preview size: " + previewSize);
        parameters.setPictureSize(pictureSize.x, pictureSize.y);
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        setFlash(parameters);
        // Rotates the preview to portrait, which matches the swapped axes used in initFromCamera.
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }

    private void setFlash(Camera.Parameters parameters)
    {
        // 闪光灯异常处理
        if (android.os.Build.MODEL.contains("Behold II") && DeviceInfo.SDK_INT == 3)
        {
            if (android.os.Build.MODEL.contains("Behold II") && DeviceInfo.SDK_INT == 3)
            {
                parameters.set("flash-value", 1);
            }
            else
            {
                parameters.set("flash-value", 2);
            }
        }
        // Flash mode is set to off on every device, after any model-specific flash value.
        parameters.set("flash-mode", "off");
    }

    public static int getDesiredSharpness()
    {
        return 30;
    }

    /**
     * Only affects sizes picked by a later call to initFromCamera.
     */
    public void setPreviewMax(int previewMax)
    {
        this.previewMax = previewMax;
    }
}
