/*
 * Instruction step that opens the ExIDCard CaptureActivity when OK is tapped and waits for its
 * result under request code 1. A successful result supplies a picture path and an "ExIDCardResult"
 * parcelable. The path must be an image file; it is then stored in the save-data bundle under
 * "id.jpg", and the step advances, passing resultBundle with the recognition result.
 */
package im.fenqi.android.fragment.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exidcard.CaptureActivity;

import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.view.DebouncedClickListener;

@SuppressWarnings("unused")
public class IdCardTips extends StepFragment {
    /**
     * Created in onCreateView, so onActivityResult relies on the view having been built; it
     * carries "ExIDCardResult" into next().
     */
    private Bundle resultBundle;
    public IdCardTips() {
    }

    protected void handlePicturePath(String path) {
        // A null path or a non-image file gives the save-picture error and keeps the user on this
        // step.
        if (path == null || !FileUtils.isImageFile(path)) {
            showMessage(getStringSafe(R.string.error_can_not_save_picture));
        } else {
            User user = DataManager.getInstance().getUser();
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            } else {
                getSaveDataBundle().putString("id.jpg", path);
                next(resultBundle);
            }
        }
    }

    @Override
    public int getTitleId() {
        return R.string.idcardtips_title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, used by the OK button, with RESULT_OK is handled; cancelled
        // captures are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("picture_path");
            resultBundle.putParcelable("ExIDCardResult", data.getParcelableExtra("ExIDCardResult"));
            handlePicturePath(path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_idcard_tips, container, false);

        view.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(CaptureActivity.getNewIntent(), 1);
            }
        });
        resultBundle = new Bundle();
        LocationTracker.UpdateGPS("idPhoto");
        return view;
    }
}
