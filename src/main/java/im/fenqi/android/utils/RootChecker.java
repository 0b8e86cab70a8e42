package im.fenqi.android.utils;

import android.os.Build;

import java.io.File;

/**
 * Looks for the usual signs of a rooted device: a build signed with test keys, an su binary on
 * one of the common paths, or an installed Superuser app.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sbin/su",
            "/vendor/bin/su",
            "/su/bin/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
    };

    private static final String[] SUPERUSER_APKS = {
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
    };

    public boolean isDeviceRooted() {
        return hasTestKeys() || hasSuBinary() || hasSuperuserApk();
    }

    private boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSuperuserApk() {
        for (String path : SUPERUSER_APKS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
