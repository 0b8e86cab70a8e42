/*
 * Re-uploads the user's head photo. A chosen picture is sent through reUploadHeadPhoto for the
 * current user, whose grade is set to HEAD_PHOTO first, and success moves to the next step. The
 * debug flag skips the upload, and with no logged-in user the screen shows a message and finishes.
 * The tip can be replaced by a string saved under this class's name, and the temporary file is
 * named me.jpg.
 */
package im.fenqi.android.fragment.apply;

import android.text.TextUtils;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;

/**
 * 重新上传用户头像<br>
 * 使用{@link FenqiApi#reUploadHeadPhoto(User, String, BaseCallback)}提交接口
 */
public class UploadHeadPhoto extends Example {

    @Override
    protected void onPictureSelected(final String filePath) {
        if (getSaveDataBundle().getBoolean("debug")) {
            next();
            return;
        }
        User user = getCurrentUser();
        if (user == null) {
            showMessage(getStringSafe(R.string.error_not_login));
            finish();
        } else {
            setProgressVisible(true);
            // The grade is set on the user that is then passed to the upload, so the request
            // carries HEAD_PHOTO.
            user.setGrade(UserGrade.HEAD_PHOTO);
            FenqiApi.getInstance().reUploadHeadPhoto(user, filePath, new BaseCallback<String>(this) {
                @Override
                public void onSuccess(String s) {
                    showMessage(s);
                    next();
                }

                @Override
                public void onFailed(int code, String msg, String extra) {
                    // On failure, only the message is shown and the step is not left.
                    showMessage(msg);
                }

                @Override
                public void onFinish() {
                    setProgressVisible(false);
                }
            });
        }
    }

    @Override
    public int getTitleId() {
        return R.string.re_upload_head_title;
    }

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.re_upload_head_title);
    }

    @Override
    protected String getTipText() {
        String defaultInfo = getStringSafe(R.string.re_upload_head_info);
        // A non-empty string saved under this class's fully qualified name replaces the default
        // tip. An empty or missing value keeps the default.
        if (getSaveDataBundle() != null) {
            String tagInfo = getSaveDataBundle().getString(getClass().getName());
            if (!TextUtils.isEmpty(tagInfo)) {
                defaultInfo = tagInfo;
            }
        }
        return defaultInfo;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.me_example;
    }

    @Override
    protected String getTempFileName() {
        return "me.jpg";
    }
}
