package im.fenqi.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app package.
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * The versionName of this package from the PackageManager, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("AppUtils", e.toString());
            return "";
        }
    }
}
