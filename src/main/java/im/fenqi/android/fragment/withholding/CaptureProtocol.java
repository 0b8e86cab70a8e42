/*
 * Captures the withholding agreement with the back camera in landscape, with no hint and the
 * capture_bg view hidden, saving it through CardCapture as withholding.jpg. Confirming uploads the
 * saved picture for the user held by DataManager and moves to the next step when the server
 * accepts it.
 */
package im.fenqi.android.fragment.withholding;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.CardCapture;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;

/**
 * 拍摄代扣协议并上传
 */
public class CaptureProtocol extends CardCapture {

    @Override
    protected boolean isPortraitCapture() {
        return false;
    }

    @Override
    protected String getHintText() {
        return null;
    }

    @Override
    protected String getPicturePath() {
        return "withholding.jpg";
    }

    @Override
    protected void onConfirm() {
        // picturePath is null when CardCapture could not save the photo, so nothing is uploaded.
        if (picturePath == null) {
            showMessage(getStringSafe(R.string.error_can_not_save_picture));
        }else {
            User user = DataManager.getInstance().getUser();
            // Without a logged-in user the step is closed instead of uploading.
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            }else {
                setProgressVisible(true);
                FenqiApi.getInstance().uploadBucklePhoto(user, picturePath, new BaseCallback<String>(this) {
                    @Override
                    public void onFailed(int code, String message, String exactMessage) {
                        showMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        setProgressVisible(false);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The server's success string is shown before moving on; failures only
                        // show the message and stay on this step.
                        showMessage(s);
                        next();
                    }
                });
            }
        }
    }

    @Override
    protected int getDefaultCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View bgView = v.findViewById(R.id.capture_bg);
        bgView.setVisibility(View.GONE);
        return v;
    }
}
