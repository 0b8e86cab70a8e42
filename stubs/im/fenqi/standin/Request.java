// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. One request as the stand-in server received it: method, path, query,
// headers and the body, gunzipped when it came with Content-Encoding: gzip.
package im.fenqi.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Request {
    private final String method;
    private final String path;
    private final Headers headers;
    private final Map<String, String> query;
    private final byte[] body;
    private final String contentType;
    private Map<String, String> pathParams = Collections.emptyMap();
    private Object parsedBody;
    private boolean bodyParsed;
    private Map<String, String> form;

    public Request(String method, String path, String rawQuery, Headers headers, byte[] rawBody) throws IOException {
        this.method = method.toUpperCase();
        this.path = path;
        this.headers = headers;
        this.query = parseForm(rawQuery);
        String encoding = headers.getFirst("Content-Encoding");
        if (encoding != null && encoding.toLowerCase().contains("gzip") && rawBody.length > 0) {
            this.body = gunzip(rawBody);
        } else {
            this.body = rawBody;
        }
        String type = headers.getFirst("Content-Type");
        this.contentType = type == null ? "" : type.toLowerCase();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String accessToken() {
        return headers.getFirst("access-token");
    }

    public String query(String name) {
        return query.get(name);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    void setPathParams(Map<String, String> params) {
        this.pathParams = params;
    }

    public String param(String name) {
        return pathParams.get(name);
    }

    /**
     * The body as JSON (object or array), or null when it is empty or not JSON.
     */
    public Object json() {
        if (!bodyParsed) {
            bodyParsed = true;
            String text = bodyText().trim();
            if (!text.isEmpty() && (text.startsWith("{") || text.startsWith("["))) {
                try {
                    parsedBody = JSON.parse(text);
                } catch (RuntimeException e) {
                    parsedBody = null;
                }
            }
        }
        return parsedBody;
    }

    public JSONArray jsonArray() {
        Object json = json();
        return json instanceof JSONArray ? (JSONArray) json : null;
    }

    /**
     * The fields the app sent, whatever the way: a JSON object body, a form-encoded body (loopj
     * RequestParams) and the query string, merged in that order of precedence.
     */
    public JSONObject fields() {
        JSONObject result = new JSONObject(true);
        for (Map.Entry<String, String> e : query.entrySet()) {
            result.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : form().entrySet()) {
            result.put(e.getKey(), e.getValue());
        }
        Object json = json();
        if (json instanceof JSONObject) {
            result.putAll((JSONObject) json);
        }
        return result;
    }

    /**
     * A form-encoded body (application/x-www-form-urlencoded); multipart bodies are read for
     * their plain text parts.
     */
    public Map<String, String> form() {
        if (form == null) {
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                form = parseForm(bodyText());
            } else if (contentType.startsWith("multipart/form-data")) {
                form = parseMultipart();
            } else if (json() == null && body.length > 0 && bodyText().contains("=")
                    && !bodyText().trim().startsWith("{")) {
                form = parseForm(bodyText().trim());
            } else {
                form = new LinkedHashMap<>();
            }
        }
        return form;
    }

    private Map<String, String> parseMultipart() {
        Map<String, String> map = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return map;
        }
        String boundary = header("Content-Type").substring(b + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String partHeaders = part.substring(0, headerEnd);
            int nameAt = partHeaders.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = partHeaders.substring(nameAt + 6, partHeaders.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            map.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return map;
    }

    @Override
    public String toString() {
        return method + " " + path;
    }
}
