/*
 * Gives the Example base the notice step's title, tip and background, and uploads the chosen
 * picture for the current user. When the "debug" flag is set in the saved-data bundle, the upload
 * is skipped and the step advances at once; with no logged-in user an error is shown and the step
 * finishes. On success the returned message is shown and next() moves on, while onFinish hides the
 * progress indicator.
 */
package im.fenqi.android.fragment.info;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.User;

public class UploadNotice extends Example {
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
                // Unlike the ID-photo and work-card steps, this one leaves the user's grade
                // unchanged.
                setProgressVisible(true);
                FenqiApi.getInstance().uploadNoticePicture(user, path, new BaseCallback<String>(this) {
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
        return R.string.e_notice_title;
    }

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.e_notice_title);
    }

    @Override
    protected String getTipText() {
        return getStringSafe(R.string.e_notice_info);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.notice_example;
    }
}
