/*
 * Finds the distribution channel name by checking, in turn, a static field, a value saved in
 * DataManager for the current versionCode, and an entry under META-INF in the installed APK whose
 * name starts with the key. A channel read from the APK is saved together with the versionCode. An
 * app update therefore makes the saved value stale and forces a fresh APK scan.
 */
package im.fenqi.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import im.fenqi.android.session.DataManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    // 已经读取到的渠道
    private static String channel;

    /**
     * 获取已经缓存的渠道号
     * @return 如果渠道号没有保存过则返回""
     */
    private static String getCachedChannel(Context context) {
        // An unreadable versionCode, a missing saved version or a version mismatch each yield "",
        // which getChannel treats as not cached.
        int version = getVersionCode(context);
        if(version == -1){
            return "";
        }

        int cachedVersion = DataManager.getInstance().getIntValue("cztchannel_version", -1);
        if(cachedVersion == -1){
            return "";
        }

        if(version != cachedVersion){
            return "";
        }

        return DataManager.getInstance().getStringValue("cztchannel");
    }

    /**
     * 从apk中读取已打包的渠道
     * @param key 比如 cztchannel
     * @return 返回渠道，如果没有渠道返回""
     */
    private static String readChannelFromApk(Context context, String key) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        String startKey = "META-INF/" + key;
        String topChannel = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                // Only the first matching entry counts; a zip read error leaves topChannel empty.
                if (entryName.startsWith(startKey)) {
                    topChannel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(zipFile != null){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = topChannel.split("_");

        String channel = "";
        if (split != null && split.length >= 2) {
            // The channel is everything after the first underscore: META-INF/cztchannel_abc_2
            // gives abc_2, while a name with no underscore, or no match at all, gives "".
            channel = topChannel.substring(split[0].length() + 1);
        }
        return channel;
    }

    /**
     * 获取程序VersionCode
     *
     * @return 版本VersionCode
     */
    private static int getVersionCode(Context context) {
        PackageManager manager;
        PackageInfo info;
        int version = -1;
        manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static void saveChannel(Context context, String channel){
        DataManager.getInstance().setValue("cztchannel",channel);
        // If versionCode cannot be read, -1 is stored, and getCachedChannel treats that as nothing
        // saved.
        DataManager.getInstance().setIntValue("cztchannel_version",getVersionCode(context));
    }

    /**
     * @param context Context
     * @return 返回channel 渠道号
     */
    public static String getChannel(Context context) {
        return getChannel(context, "");
    }

    /**
     * @param context  Context
     * @param defValue 默认渠道
     * @return 返回channel 渠道号
     */
    public static String getChannel(Context context, String defValue) {
        if(!TextUtils.isEmpty(channel)){
            return channel;
        }
        // An empty result here overwrites the static field with "", so a failed lookup is tried
        // again on the next call.
        channel = getCachedChannel(context);
        if(!TextUtils.isEmpty(channel)){
            return channel;
        }

        channel = readChannelFromApk(context, "cztchannel");
        if(!TextUtils.isEmpty(channel)){
            saveChannel(context, channel);
            return channel;
        }
        // defValue is only returned and never saved, so the static field stays empty.
        return defValue;
    }
}
