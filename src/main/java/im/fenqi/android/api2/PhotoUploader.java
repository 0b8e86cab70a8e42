package im.fenqi.android.api2;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.parser.JsonFileWriter;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PhotoPayload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends photos as Base64 inside a JSON body. The JSON is first written to a file (JsonFileWriter)
 * and then streamed, gzipped, through HttpClient.postStream/putStream. A successful reply hands
 * its "message" (if any) to the callback.
 */
public class PhotoUploader {

    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    public static void uploadBase64Photo(HttpClient client, String url, PhotoPayload payload, ResponseCallback<String> callback) {
        uploadBase64Photo(client, true, null, url, payload, callback, false);
    }

    /**
     * post selects POST, otherwise PUT. With withUser the user's info fields and grade go into
     * the body beside the photo.
     */
    public static void uploadBase64Photo(HttpClient client, boolean post, User user, String url, PhotoPayload payload,
                                         ResponseCallback<String> callback, boolean withUser) {
        if (withUser && user != null) {
            payload.setMap(withUserFields(payload.getMap(), user));
        }
        String jsonPath = JsonFileWriter.writeFileToJSONFile(payload);
        send(client, post, url, jsonPath, payload.isClean(), callback);
    }

    /**
     * All payloads travel as one JSON array.
     */
    public static void uploadBase64Photos(HttpClient client, boolean post, User user, String url, PhotoPayload[] payloads,
                                          ResponseCallback<String> callback, boolean withUser) {
        if (withUser && user != null) {
            for (PhotoPayload payload : payloads) {
                payload.setMap(withUserFields(payload.getMap(), user));
            }
        }
        String jsonPath = JsonFileWriter.writeFileToJSONFile(payloads);
        // The array file is a shared temp file, rewritten on every call, so it is kept.
        send(client, post, url, jsonPath, false, callback);
    }

    /**
     * Posts {"userId": ..., "qrcode": ...} and decodes the reply by its productType. An unknown
     * type fails as bad data.
     */
    public static void scanner(BaseApi api, HttpClient client, String url, String userId, String qrcode,
                               final ResponseCallback<Scanner> callback) {
        Map<String, String> request = new HashMap<>();
        request.put("userId", userId);
        request.put("qrcode", qrcode);
        api.postJson(client, url, JSON.toJSONString(request), new CallbackHandler(callback) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                Scanner scanner = Scanner.GetScannerFromJson(response);
                if (scanner == null) {
                    throw new JSONException("unknown scanner " + response.optString("productType"));
                }
                if (callback != null)
                    callback.onSuccess(scanner);
            }
        });
    }

    private static Map<String, Object> withUserFields(Map<String, Object> map, User user) {
        Map<String, Object> result = new HashMap<>(user.getInfoMap());
        result.put("grade", user.getGrade());
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    private static void send(HttpClient client, boolean post, String url, final String jsonPath, final boolean clean,
                             final ResponseCallback<String> callback) {
        UploadHandler handler = new UploadHandler(callback, jsonPath, clean);
        if (jsonPath == null) {
            handler.onFailed(0, App.getInstance().getString(R.string.error_can_not_save_picture));
            handler.onFinish();
            return;
        }
        File file = new File(jsonPath);
        try {
            FileInputStream in = new FileInputStream(file);
            if (post) {
                client.postStream(url, in, file.length(), CONTENT_TYPE, handler);
            } else {
                client.putStream(url, in, file.length(), CONTENT_TYPE, handler);
            }
        } catch (IOException e) {
            LogUtils.e("PhotoUploader", "upload " + url + " " + e);
            handler.onFailed(0, e.toString());
            handler.onFinish();
        }
    }

    private static class UploadHandler extends CallbackHandler {
        private final String jsonPath;
        private final boolean clean;

        UploadHandler(ResponseCallback<String> callback, String jsonPath, boolean clean) {
            super(callback);
            this.jsonPath = jsonPath;
            this.clean = clean;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(JSONObject response) {
            ResponseCallback<String> callback = getCallBack();
            if (callback != null)
                callback.onSuccess(response.optString("message", null));
        }

        @Override
        public void onFinish() {
            // The JSON copy of the photo is no longer needed once the request is over.
            if (clean && jsonPath != null) {
                new File(jsonPath).delete();
            }
            super.onFinish();
        }
    }
}
