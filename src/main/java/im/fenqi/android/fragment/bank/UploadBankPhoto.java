package im.fenqi.android.fragment.bank;

import android.text.TextUtils;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;

/**
 * Example step for re-uploading the bank card photo. It shows the card-style capture screen and
 * sends the picture through FenqiApi's reUploadBankPhoto.
 */
public class UploadBankPhoto extends Example {

    @Override
    protected void onPictureSelected(String path) {
        // The "debug" flag skips the upload and advances directly.
        if (getSaveDataBundle().getBoolean("debug")) {
            next();
        } else {
            User user = getCurrentUser();
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            } else {
                user.setGrade(UserGrade.BANK_CARD);
                setProgressVisible(true);
                FenqiApi.getInstance().reUploadBankPhoto(user, path, new BaseCallback<String>(this) {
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
        return R.string.re_upload_bank_title;
    }

    @Override
    protected boolean isCard() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.re_upload_bank_title);
    }

    @Override
    protected String getTipText() {
        // A non-empty tip stored under this class's name (the re-upload reason) overrides the
        // default text.
        if (getSaveDataBundle() != null) {
            String tip = getSaveDataBundle().getString(getClass().getName());
            if (!TextUtils.isEmpty(tip)) {
                return tip;
            }
        }
        return getStringSafe(R.string.re_upload_bank_info);
    }

    @Override
    protected int getBackgroundResId() {
        // 0 keeps the image of the example layout.
        return 0;
    }

    @Override
    protected String getTempFileName() {
        return "bank.jpg";
    }
}
