/*
 * Uploads a notice-form photo for a user. The file path and the user's id go into a PhotoPayload
 * under the photo key eNoticeForm. The payload is then handed to PhotoUploader's base64 upload on
 * the notice-form path.
 */
package im.fenqi.android.api2;

import im.fenqi.android.model.User;
import im.fenqi.android.utils.PhotoPayload;

import java.util.HashMap;
import java.util.Map;

public class NoticeFormApi extends BaseApi {

    public void uploadPicture(HttpClient client, User user,String path, ResponseCallback<String> result) {

        final Map<String, Object> param = new HashMap<String, Object>();
        PhotoPayload photoPayload = new PhotoPayload();

        param.put("userId", user.getId());

        photoPayload.setPhotoKey("eNoticeForm");
        photoPayload.setFilePath(path);
        photoPayload.setMap(param);

        PhotoUploader.uploadBase64Photo(client, true, user, "notice-form", photoPayload, result, false);
    }
}
