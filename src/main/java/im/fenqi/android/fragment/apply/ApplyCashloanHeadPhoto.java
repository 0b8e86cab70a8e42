/*
 * Shows the head photo step of a cash loan application by configuring the Example base: title, tip
 * text, background image, the temp file "me.jpg", a non-card picture and no system camera. When a
 * picture is selected, a debug flag in the saved-data bundle skips straight to the next step.
 * Otherwise, a user who is not logged in gets a message and the step is finished; for a logged-in
 * user, the photo is uploaded for the stored application. A successful upload shows the server's
 * text and advances, while a failure shows the message and keeps the user on this step.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.Example;
import im.fenqi.android.model.CashLoanApplication;

public class ApplyCashloanHeadPhoto extends Example {

    @Override
    public int getTitleId() {
        return R.string.cashloan_upload_head_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Relabels the confirm button that the base layout provides.
        Button nextButton = (Button) v.findViewById(R.id.btn_ok);
        nextButton.setText(R.string.cashloan_upload_head_button);
        return v;
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.cashloan_upload_head_title);
    }

    @Override
    protected String getTipText() {
        return getStringSafe(R.string.cashloan_upload_head_info);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.me_example;
    }

    @Override
    protected String getTempFileName() {
        return "me.jpg";
    }

    @Override
    protected boolean isCard() {
        return false;
    }

    @Override
    protected boolean useSystemCamera() {
        return false;
    }

    @Override
    protected void onPictureSelected(String filePath) {
        Bundle bundle = getSaveDataBundle();
        // The debug flag advances without a login check or an upload.
        if (bundle.getBoolean("debug")) {
            next();
        } else {
            if (getCurrentUser() == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
                // Returning here keeps the upload from starting after the step has been finished.
                return;
            }
            setProgressVisible(true);
            final CashLoanApplication application = getSaveDataBundle().getParcelable("application");
            FenqiApi.getInstance().uploadHeadPhoto(application, filePath, new BaseCallback<String>(this) {
                @Override
                public void onSuccess(final String response) {
                    // The success text returned by the server is shown before moving on.
                    showMessage(response);
                    next();
                }

                @Override
                public void onFailed(int code, String message, String errorCode) {
                    showMessage(message);
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so the progress shown before the upload
                    // is always hidden.
                    setProgressVisible(false);
                }
            });
        }
    }

}
