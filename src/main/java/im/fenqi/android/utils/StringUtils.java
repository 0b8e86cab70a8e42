package im.fenqi.android.utils;

/**
 * String helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Drops every character that needs four bytes in UTF-8 (code points above U+FFFF, such as
     * emoji), which a 3-byte utf8 database column cannot store. Other characters are kept in order.
     */
    public static String filterOffUtf8Mb4(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (codePoint <= 0xFFFF) {
                builder.append((char) codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }
}
