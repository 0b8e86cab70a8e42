package im.fenqi.android.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone numbers and device identity.
 */
public class PhoneUtils {

    /**
     * Mainland China mobile number: 11 digits starting with 13-19.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Mainland China fixed-line number: optional area code (0 plus 2-3 digits, optionally followed
     * by '-') and a 7-8 digit local number.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");

    /**
     * A 6-digit verification code standing on its own (not part of a longer digit run).
     */
    private static final Pattern SMS_CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    private static final Pattern BLANK_PATTERN = Pattern.compile("\\s");

    private PhoneUtils() {
    }

    public static boolean isMobileNum(String number) {
        return number != null && MOBILE_PATTERN.matcher(number).matches();
    }

    public static boolean isPhoneNum(String number) {
        return number != null && PHONE_PATTERN.matcher(number).matches();
    }

    /**
     * Removes every whitespace character (spaces, tabs, line breaks). Null stays null.
     */
    public static String replaceBlank(String text) {
        if (text == null) {
            return null;
        }
        return BLANK_PATTERN.matcher(text).replaceAll("");
    }

    /**
     * Returns the 6-digit code in an SMS text, or null when the text holds no such code.
     */
    public static String isCodeSMS(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = SMS_CODE_PATTERN.matcher(text);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * The SIM's own number with blanks and a leading +86/86 country code removed, or null when it
     * is unknown or may not be read.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return null;
        }
        String number;
        try {
            number = manager.getLine1Number();
        } catch (SecurityException e) {
            LogUtils.e("PhoneUtils", "getPhoneNumber " + e.toString());
            return null;
        }
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        number = replaceBlank(number);
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number;
    }

    /**
     * The telephony device id (IMEI/MEID). Where it may not be read or is absent, the
     * Settings.Secure ANDROID_ID is used instead.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            try {
                deviceId = manager.getDeviceId();
            } catch (SecurityException e) {
                LogUtils.e("PhoneUtils", "getDeviceId " + e.toString());
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Manufacturer, model and Android release of this device, e.g. "Xiaomi MI 5, Android 7.0 (24)".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The platform's default HTTP user agent (the "http.agent" system property).
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null) {
            agent = "Dalvik (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }
}
