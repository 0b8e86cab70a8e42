/*
 * Serialises photo payloads to JSON files on disk, either one payload beside its own file or
 * several into one array file, and writes strings with JSON escaping. Each file writer returns the
 * path it wrote, or null when there was nothing to write or an exception was caught and printed.
 */
package im.fenqi.android.api.parser;

import im.fenqi.android.App;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.utils.JsonCharEscapes;
import im.fenqi.android.utils.PhotoPayload;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JsonFileWriter {

    /**
     * Writes to the payload's own path plus ".json", e.g. a.jpg gives a.jpg.json; the result of
     * writeToFile is not checked, so the path is returned whenever no exception occurs.
     */
    public static String writeFileToJSONFile(PhotoPayload photoPayload) {
        String filePath = null;
        if (photoPayload.getFilePath() != null) {
            String jsonPath = photoPayload.getFilePath() + ".json";
            BufferedOutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(jsonPath));
                PhotoPayload.writeToFile(photoPayload, outputStream);
                outputStream.flush();
                outputStream.close();
                filePath = jsonPath;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(outputStream);
            }
        }
        return filePath;
    }

    /**
     * Writes all payloads as one array into attachments_temp.json; FileOutputStream truncates, so
     * any old contents of that file are replaced.
     */
    public static String writeFileToJSONFile(PhotoPayload[] payloads) {
        String filePath = null;
        if (payloads != null && payloads.length != 0) {
            File f = FileUtils.createFile(App.getInstance(), "attachments_temp.json");
            if (f != null) {
                BufferedOutputStream outputStream = null;
                try {
                    String path = f.getPath();
                    outputStream = new BufferedOutputStream(new FileOutputStream(path));
                    outputStream.write('[');
                    boolean wrote = false;
                    for (int i = 0; i < payloads.length; i++) {
                        // Each payload is first written to memory, so one that fails (writeToFile
                        // returning false) leaves no partial bytes in the array.
                        ByteArrayOutputStream entry = new ByteArrayOutputStream();
                        BufferedOutputStream entryStream = new BufferedOutputStream(entry);
                        boolean ok = PhotoPayload.writeToFile(payloads[i], entryStream);
                        entryStream.flush();
                        if (ok) {
                            // A comma goes only before the second and later successful entries;
                            // e.g. A ok, B failed, C ok gives [A,C], and none ok gives [].
                            if (wrote) {
                                outputStream.write(',');
                            }
                            entry.writeTo(outputStream);
                            wrote = true;
                        }
                    }
                    outputStream.write(']');
                    outputStream.flush();
                    outputStream.close();
                    filePath = path;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(outputStream);
                }
            }
        }
        return filePath;
    }

    // writes the string with JSON escapes for single-byte characters flagged as special
    public static void writeString(OutputStream writer, String in) throws IOException {
        final boolean[] chars = JsonCharEscapes.escapeFlags;
        int len = in.length();
        for (int i = 0; i < len; i++) {
            char ch = in.charAt(i);
            // Encodes the single char with the platform default charset to choose the path:
            // single-byte chars may be escaped, all others are written as their encoded bytes.
            byte[] bytes = String.valueOf(ch).getBytes();
            if (bytes.length == 1) {
                if (ch < chars.length && chars[ch]) {
                    writer.write('\\');
                    writer.write(JsonCharEscapes.escapeChars[ch]);
                } else {
                    // write(int) writes only the low 8 bits of ch.
                    writer.write(ch);
                }
            } else {
                writer.write(bytes);
            }
        }
    }

}
