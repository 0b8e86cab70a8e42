/*
 * Shows an example IOU picture with tip text, then uploads the picture the user selects for the
 * current application and moves to the next step on success.
 */
package im.fenqi.android.fragment.iou;

import android.text.TextUtils;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;

public class UploadIOU extends Example {

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.iou_title);
    }

    @Override
    protected String getTipText() {
        // The tip can be overridden by a string stored in the save-data bundle under this class's
        // fully qualified name; a missing bundle or an empty value uses iou_info.
        if (getSaveDataBundle() != null) {
            String info = getSaveDataBundle().getString(getClass().getName());
            if (!TextUtils.isEmpty(info)) {
                return info;
            }
        }
        return getStringSafe(R.string.iou_info);
    }

    @Override
    protected void onPictureSelected(final String picture) {
        // With the "debug" flag set, the upload is skipped and the flow advances directly.
        if (getSaveDataBundle().getBoolean("debug")) {
            next();
        } else {
            if (getCurrentUser() == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            } else {
                String appId = getAppId();
                // Without an application id the user only sees an error and stays on this step.
                if (TextUtils.isEmpty(appId)) {
                    showMessage(getStringSafe(R.string.error_not_apply));
                } else {
                    // Progress shows before the call and is hidden in onFinish; the server's
                    // message is shown on both failure and success.
                    setProgressVisible(true);
                    FenqiApi.getInstance().uploadIOUPicture(appId, picture, new BaseCallback<String>(this) {
                        @Override
                        public void onFinish() {
                            setProgressVisible(false);
                        }

                        @Override
                        public void onFailed(int errorCode, String message, String errorMessage) {
                            showMessage(message);
                        }

                        @Override
                        public void onSuccess(String news) {
                            showMessage(news);
                            next();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.iou_example;
    }

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    public int getTitleId() {
        return R.string.iou_example_title;
    }
}
