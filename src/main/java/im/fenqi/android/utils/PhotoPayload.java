package im.fenqi.android.utils;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.api.parser.JsonFileWriter;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * One photo to upload as a JSON object: the extra fields of the map, then the file's content in
 * Base64 under the photo key. With clean set (the default), the JSON file written for the upload
 * is deleted once the request is over.
 */
public class PhotoPayload {

    private String photoKey;
    private String filePath;
    private Map<String, Object> map;
    private boolean clean = true;

    public String getPhotoKey() {
        return photoKey;
    }

    public void setPhotoKey(String photoKey) {
        this.photoKey = photoKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    /**
     * Writes {"field": value, ..., "photoKey": "base64"} to the stream, which stays open. Returns
     * false, having written nothing, when the payload has no readable file.
     */
    public static boolean writeToFile(PhotoPayload payload, OutputStream out) throws IOException {
        if (payload == null || payload.getFilePath() == null || !new File(payload.getFilePath()).isFile()) {
            return false;
        }

        out.write('{');
        if (payload.getMap() != null) {
            for (Map.Entry<String, Object> entry : payload.getMap().entrySet()) {
                writeJsonString(out, entry.getKey());
                out.write(':');
                Object value = entry.getValue();
                if (value instanceof String) {
                    writeJsonString(out, (String) value);
                } else {
                    out.write(JSON.toJSONString(value).getBytes("UTF-8"));
                }
                out.write(',');
            }
        }
        writeJsonString(out, payload.getPhotoKey());
        out.write(':');
        out.write('"');
        out.flush();
        // Base64FileUtils.encode closes the stream it is given, so it gets a wrapper whose close
        // only flushes.
        boolean ok = Base64FileUtils.encode(payload.getFilePath(), new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        });
        if (!ok) {
            throw new IOException("can not encode " + payload.getFilePath());
        }
        out.write('"');
        out.write('}');
        return true;
    }

    private static void writeJsonString(OutputStream out, String value) throws IOException {
        out.write('"');
        JsonFileWriter.writeString(out, value);
        out.write('"');
    }
}
