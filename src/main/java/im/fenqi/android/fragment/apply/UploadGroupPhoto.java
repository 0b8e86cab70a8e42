/*
 * Runs a photo step for a group picture. When a picture is chosen, it is uploaded for the current
 * user, and the flow moves to the next step on success. The debug flag in the saved data skips the
 * upload and advances at once. With no logged-in user, a message is shown and the screen finishes.
 * The other overrides set the title, tip, example image and button label, and mark the photo as
 * not a card.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;

/**
 * 上传群照片, 使用{@link FenqiApi#uploadGroupPhoto(User, String, BaseCallback)}提交, 成功之后进入下一步
 */
public class UploadGroupPhoto extends Example {

    @Override
    protected void onPictureSelected(String filePath) {
        if (getSaveDataBundle().getBoolean("debug")) {
            next();
            return;
        }
        User user = getCurrentUser();
        if (user == null) {
            showMessage(getStringSafe(R.string.error_not_login));
            finish();
        } else {
            // The grade is set on the same user object that the upload call receives, so the
            // request carries GROUP_PHOTO.
            user.setGrade(UserGrade.GROUP_PHOTO);
            setProgressVisible(true);
            FenqiApi.getInstance().uploadGroupPhoto(user, filePath, new BaseCallback<String>(this) {
                @Override
                public void onSuccess(String s) {
                    showMessage(s);
                    next();
                }

                @Override
                public void onFailed(int code, String msg, String extra) {
                    // On failure, only the message is shown and the step is not left; onFinish
                    // hides the progress indicator in both cases.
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
        return R.string.group_photo_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Button button = (Button) v.findViewById(R.id.btn_ok);
        // Relabels the button that the inherited layout provides.
        button.setText(R.string.group_photo_button);
        return v;
    }

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.group_photo_title);
    }

    @Override
    protected String getTipText() {
        return getStringSafe(R.string.group_photo_info);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.group_example;
    }
}
