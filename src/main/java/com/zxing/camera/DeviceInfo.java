package com.zxing.camera;

import android.os.Build;

/**
 * Facts about the device that the camera settings depend on.
 */
public final class DeviceInfo {

    /**
     * The platform's API level.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }
}
