/*
 * Handles the ID-photo step: it gives the Example base its title, tip, card flag and background
 * image, and sends the chosen picture for the current user. With the "debug" flag set in the
 * saved-data bundle nothing is sent and the step just advances; with no logged-in user an error is
 * shown and the step finishes. Otherwise the user's grade becomes ID_PHOTO, the photo is uploaded
 * through reUploadIdPhoto, and on success the returned message is shown before moving on.
 */
package im.fenqi.android.fragment.info;

import android.text.TextUtils;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;

public class UploadIdPhoto extends Example {
    @Override
    protected void onPictureSelected(String path) {
        if(getSaveDataBundle().getBoolean("debug")) {
            next();
        } else {
            User user = getCurrentUser();
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            } else {
                // The grade is set on the same user object that is passed to the upload request.
                user.setGrade(UserGrade.ID_PHOTO);
                setProgressVisible(true);
                FenqiApi.getInstance().reUploadIdPhoto(user, path, new BaseCallback<String>(this) {
                    @Override
                    public void onFailed(int code, String message, String detail) {
                        showMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        setProgressVisible(false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        showMessage(result);
                        next();
                    }
                });
            }
        }
    }

    @Override
    public int getTitleId() {
        return R.string.re_upload_id_title;
    }

    @Override
    protected boolean isCard() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.re_upload_id_title);
    }

    @Override
    protected String getTipText() {
        // A tip stored in the saved-data bundle under this class's name overrides the default
        // text; an empty one is ignored.
        if(getSaveDataBundle() != null) {
            String tip = getSaveDataBundle().getString(getClass().getName());
            if(!TextUtils.isEmpty(tip)) {
                return tip;
            }
        }
        return getStringSafe(R.string.re_upload_id_info);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.id_example;
    }
}
