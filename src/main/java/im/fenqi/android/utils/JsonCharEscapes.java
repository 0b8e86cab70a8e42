package im.fenqi.android.utils;

/**
 * Lookup tables for writing JSON string content byte by byte. A character c below the table size
 * needs escaping when escapeFlags[c] is set; it is then written as '\\' followed by
 * escapeChars[c].
 */
public class JsonCharEscapes {

    public static final boolean[] escapeFlags = new boolean[128];
    public static final char[] escapeChars = new char[128];

    static {
        set('"', '"');
        set('\\', '\\');
        set('\b', 'b');
        set('\f', 'f');
        set('\n', 'n');
        set('\r', 'r');
        set('\t', 't');
    }

    private static void set(char ch, char escape) {
        escapeFlags[ch] = true;
        escapeChars[ch] = escape;
    }
}
