/*
 * Configures the shared card-capture screen to photograph an IOU with the back camera in
 * landscape. It saves to iou.jpg with no hint text, hides the capture background, and advances
 * with next once the picture is confirmed.
 */
package im.fenqi.android.fragment.iou;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.fragment.CardCapture;

public class CaptureIOU extends CardCapture {

    @Override
    protected String getPicturePath() {
        return "iou.jpg";
    }

    @Override
    protected String getHintText() {
        return null;
    }

    @Override
    protected int getDefaultCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    protected boolean isPortraitCapture() {
        return false;
    }

    @Override
    protected void onConfirm() {
        next();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        // Hides the capture_bg view from the base layout.
        ret.findViewById(R.id.capture_bg).setVisibility(View.GONE);
        return ret;
    }
}
