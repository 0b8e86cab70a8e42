/*
 * Camera step that photographs the ID card in portrait with the back camera and saves it as
 * "id.jpg". On confirm it uploads the photo for the DataManager user with grade ID_PHOTO and
 * advances on success. A missing picture stops with a message, and a missing login also closes the
 * step.
 */
package im.fenqi.android.fragment.info;

import android.hardware.Camera;

import im.fenqi.android.R;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.fragment.CardCapture;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.session.DataManager;

public class IdCardCapture extends CardCapture {
    @Override
    protected String getHintText() {
        return getStringSafe(R.string.id_capture_info);
    }

    @Override
    protected String getPicturePath() {
        return "id.jpg";
    }

    @Override
    protected void onConfirm() {
        if (picturePath == null) {
            showMessage(getStringSafe(R.string.error_can_not_save_picture));
        } else {
            // The grade is set on the user object DataManager returns, before the upload is sent.
            User user = DataManager.getInstance().getUser();
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            } else {
                // Progress appears only after both checks pass; onFinish hides it however the
                // upload ends.
                setProgressVisible(true);
                user.setGrade(UserGrade.ID_PHOTO);
                FenqiApi.getInstance().uploadIdPhoto(user, picturePath, new BaseCallback<String>(this) {
                    @Override
                    public void onSuccess(String data) {
                        showMessage(data);
                        next();
                    }

                    @Override
                    public void onFailed(int status, String message, String line) {
                        showMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        setProgressVisible(false);
                    }
                });
            }
        }
    }

    @Override
    protected boolean isPortraitCapture() {
        return true;
    }

    @Override
    protected int getDefaultCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
