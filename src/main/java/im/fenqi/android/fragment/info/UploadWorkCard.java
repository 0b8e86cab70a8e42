/*
 * Gives the Example base the work-card step's title, tip and background, and uploads the chosen
 * picture as the user's working-card photo. When the "debug" flag is set in the saved-data bundle
 * it advances without uploading; with no logged-in user it shows an error and finishes. Otherwise
 * it shows progress, sets the grade to WORK_CARD and uploads; on success it shows the returned
 * message and calls next(), and onFinish hides the progress.
 */
package im.fenqi.android.fragment.info;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;

public class UploadWorkCard extends Example {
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
                setProgressVisible(true);
                // The grade is set on the same user passed to the upload, so the request carries
                // WORK_CARD.
                user.setGrade(UserGrade.WORK_CARD);
                FenqiApi.getInstance().uploadWorkingCardPhoto(user, path, new BaseCallback<String>(this) {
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
        return R.string.work_card_title;
    }

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.work_card_title);
    }

    @Override
    protected String getTipText() {
        return getStringSafe(R.string.work_card_info);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.workcard_example;
    }
}
