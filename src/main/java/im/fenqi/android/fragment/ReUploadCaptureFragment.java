/*
 * Camera capture screen for retaking one picture, configured by the launching intent: the "card"
 * flag selects portrait capture, "face" picks the camera and "title" sets an optional caption.
 * Confirming returns the picture path to the caller with RESULT_OK.
 */
package im.fenqi.android.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.fenqi.android.R;

public class ReUploadCaptureFragment extends CardCapture {
    private View rootView2;

    /**
     * False when the "card" extra is missing.
     */
    private boolean showPreviewImage() {
        Intent intent = getActivity().getIntent();
        boolean isCard = intent.getBooleanExtra("card", false);
        return isCard;
    }

    @Override
    protected String getHintText() {
        return null;
    }

    @Override
    protected String getPicturePath() {
        return "temp.jpg";
    }

    @Override
    protected void onConfirm() {
        Intent data = new Intent();
        // Returns the inherited picturePath under "picture_path" before closing.
        data.putExtra("picture_path", picturePath);
        getActivity().setResult(getActivity().RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean isPortraitCapture() {
        return showPreviewImage();
    }

    @Override
    protected int getDefaultCameraFacing() {
        // Falls back to the back-facing camera when no "face" extra is given.
        return getActivity().getIntent().getIntExtra("face", Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (!showPreviewImage()) {
        }

        String title = intent.getStringExtra("title");
        // rootView2 is set in onCreateView, which runs before this callback, so it is non-null
        // here.
        TextView textView = (TextView) rootView2.findViewById(R.id.textView);
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's view so that onActivityCreated can find the title text view in it.
        rootView2 = super.onCreateView(inflater, container, savedInstanceState);

        return rootView2;
    }
}
