/*
 * Capture step that shoots "me.jpg" with the back camera in non-portrait mode and without a hint.
 * Confirming returns the captured path to the caller as "picture_path" with RESULT_OK, then
 * finishes.
 */
package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import im.fenqi.android.R;
import im.fenqi.android.fragment.CardCapture;

public class CaptureMe extends CardCapture {

    @Override
    public int getTitleId() {
        return R.string.apply_capture_title;
    }

    @Override
    protected String getPicturePath() {
        return "me.jpg";
    }

    @Override
    protected void onConfirm() {
        Intent data = new Intent();
        // picturePath is inherited from CardCapture; ApplyWarn reads the same "picture_path" key
        // from its arguments.
        data.putExtra("picture_path", picturePath);
        getStepActivity().setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected String getHintText() {
        return null;
    }

    @Override
    protected boolean isPortraitCapture() {
        return false;
    }

    @Override
    protected int getDefaultCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
