/*
 * Configures the shared card-capture screen to photograph a bank card in portrait with the back
 * camera. On confirm it reports a save or login error, or stores the picture path under "bank.jpg"
 * in the step's save bundle and moves to the next step.
 */
package im.fenqi.android.fragment.bank;

import android.hardware.Camera;

import im.fenqi.android.R;
import im.fenqi.android.fragment.CardCapture;
import im.fenqi.android.session.DataManager;

/**
 * 类BankCardCapture.java的实现描述：银行卡照片拍摄
 */
public class BankCardCapture extends CardCapture {
    @Override protected String getPicturePath() {
        return "bank.jpg";
    }

    @Override protected int getDefaultCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override protected String getHintText() {
        return getStringSafe(R.string.bank_capture_info);
    }

    @Override protected boolean isPortraitCapture() {
        return true;
    }

    @Override protected void onConfirm() {
        if (picturePath == null) {
            showMessage(getStringSafe(R.string.error_can_not_save_picture));
        }
        else if (DataManager.getInstance().getUser() == null) {
            showMessage(getStringSafe(R.string.error_not_login));
            // With no logged-in user the message is shown and the flow ends instead of advancing.
            finish();
        }
        else {
            getSaveDataBundle().putString("bank.jpg", picturePath);
            next();
        }
    }
}
