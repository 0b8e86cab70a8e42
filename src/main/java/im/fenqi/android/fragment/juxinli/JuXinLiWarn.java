/*
 * Warning screen before the JuXinLi captcha steps. It links to the collection agreement and, on
 * OK, requests a captcha using the logged-in user's name, ID number and mobile. A successful
 * response, with the mobile set as its account, is stored under "juxinli" in the save-data bundle
 * for the captcha steps. Any failure instead sets "skip", so those steps pass straight through.
 */
package im.fenqi.android.fragment.juxinli;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.JuxinliApply;
import im.fenqi.android.model.JuxinliResponse;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.view.DebouncedClickListener;

public class JuXinLiWarn extends StepFragment {

    @Override
    public int getTitleId() {
        return R.string.contact_info_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_juxinli_warn, container, false);
        ret.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                requestCaptcha();
            }
        });
        ret.findViewById(R.id.protocol).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = ShowAgreementActivity.getNewIntent("juxinli_collection_agreement",
                        getStringSafe(R.string.agree_juxinli_title));
                startActivity(intent);
            }
        });
        // Requests a GPS update tagged "juxinli" on every view creation.
        LocationTracker.UpdateGPS("juxinli");
        return ret;
    }

    private void requestCaptcha() {
        // Taps are ignored while a request is already in progress.
        if (!isProgressShowing()) {
            setProgressVisible(true);
            User user = DataManager.getInstance().getUser();
            // Without a logged-in user the step reports the error and finishes.
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            } else {
                final JuxinliApply apply = new JuxinliApply();
                apply.setName(user.getIdName());
                apply.setId_card_num(user.getIdNumber());
                apply.setCell_phone_num(user.getMobile());
                FenqiApi.getInstance().juxinliRequestRestCaptcha(apply, new BaseCallback<JuxinliResponse>(this) {
                    @Override
                    public void onFinish() {
                        setProgressVisible(false);
                    }

                    @Override
                    public void onFailed(int errorCode, String message, String errorMessage) {
                        // A failure still advances, but with "skip" set, so the captcha steps call
                        // next as soon as they become visible.
                        getSaveDataBundle().putBoolean("skip", true);
                        next();
                    }

                    @Override
                    public void onSuccess(JuxinliResponse response) {
                        // The account is the same mobile number sent in the request.
                        response.setAccount(apply.getCell_phone_num());
                        getSaveDataBundle().putParcelable("juxinli", response);
                        next();
                    }
                });
            }
        }
    }
}
