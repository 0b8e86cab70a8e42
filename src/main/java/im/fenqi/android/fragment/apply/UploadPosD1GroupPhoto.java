/*
 * Uploads the d1group photo for the current POS application and moves to the next step when the
 * server accepts it. The debug flag in the saved data skips the upload. With no logged-in user,
 * the screen finishes after a message; with no application id, only a message is shown and the
 * screen stays. The tip can be replaced by a string saved under this class's name, and the button
 * label and example image match the group-photo step.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;

public class UploadPosD1GroupPhoto extends Example {

    @Override
    protected void onPictureSelected(String filePath) {
        if (getSaveDataBundle().getBoolean("debug")) {
            next();
            return;
        }
        if (getCurrentUser() == null) {
            showMessage(getStringSafe(R.string.error_not_login));
            finish();
        } else {
            String appId = getAppId();
            // Unlike the no-user case, a missing application id does not finish the screen.
            if (TextUtils.isEmpty(appId)) {
                showMessage(getStringSafe(R.string.error_not_apply));
                return;
            }
            setProgressVisible(true);
            // Only the application id and the file path are sent; the user is checked above but
            // not passed on.
            FenqiApi.getInstance().getPosServer().uploadD1GroupPicture(appId, filePath, new BaseCallback<String>(this) {
                @Override
                public void onSuccess(String response) {
                    showMessage(response);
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
        return R.string.pos_d1_photo_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Button button = (Button) v.findViewById(R.id.btn_ok);
        button.setText(R.string.group_photo_button);
        return v;
    }

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.pos_d1_photo_title);
    }

    @Override
    protected String getTipText() {
        String defaultInfo = getStringSafe(R.string.pos_d1_photo_info);
        if (getSaveDataBundle() != null) {
            // A non-empty string saved under this class's fully qualified name replaces the
            // default tip.
            String tagInfo = getSaveDataBundle().getString(getClass().getName());
            if (!TextUtils.isEmpty(tagInfo)) {
                defaultInfo = tagInfo;
            }
        }
        return defaultInfo;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.group_example;
    }
}
