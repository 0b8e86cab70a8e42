/*
 * Shows the withholding example screen and uploads the picture the user picks as the withholding
 * document. The tip text can be overridden through the saved-data bundle, and a debug flag in that
 * bundle skips the upload entirely.
 */
package im.fenqi.android.fragment.withholding;

import android.text.TextUtils;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;

/**
 * 上传代扣文件
 */
public class UploadBuckle extends Example {

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.withholding_title);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.buckle_example;
    }

    @Override
    public int getTitleId() {
        return R.string.withholding_example_title;
    }

    @Override
    protected String getTipText() {
        String tipText;
        // A non-empty string stored under this class's full name replaces the default tip;
        // otherwise withholding_info is used.
        if (getSaveDataBundle() != null) {
            tipText = getSaveDataBundle().getString(getClass().getName());
            if (!TextUtils.isEmpty(tipText)) return tipText;
        }
        tipText = getStringSafe(R.string.withholding_info);
        return tipText;
    }

    @Override
    protected void onPictureSelected(String picturePath) {
        // With debug set, the step advances without uploading anything.
        if (getSaveDataBundle().getBoolean("debug")){
            next();
        }else{
            User user = getCurrentUser();
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            }else {
                // The grade is set to WITHHOLDING on the user object before it is passed to the
                // upload call.
                user.setGrade(UserGrade.WITHHOLDING);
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
                        // Shows the server's reply and advances only on success; failures show the
                        // message and stay on this step.
                        showMessage(s);
                        next();
                    }
                });
            }
        }
    }

}
