/*
 * Asks the user to link a WeChat account as one step of an application flow, then decides how the
 * flow moves on. The button launches the WeChat login activity with request code 1.
 * onActivityResult advances on RESULT_OK; on RESULT_CANCELED it counts failures in errorCount and
 * may still advance. next() advances at once unless the saved data holds a PosApplication. In that
 * case checkD1Group asks the server whether a "d1group" photo is needed and stores the answer in
 * the "result_data" bundle before advancing. The requesting flag blocks a second launch until a
 * result comes back.
 */
package im.fenqi.android.fragment.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;

import im.fenqi.android.R;
import im.fenqi.android.activity.SocialAccountLoginActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.apply.ShowPosD1GroupError;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class SocialAccounts extends StepFragment {
    private final static Boolean DEBUG = false;
    /**
     * Set when the login activity is launched and cleared only in onActivityResult, so taps while
     * a login is pending are ignored.
     */
    private boolean requesting = false;
    /**
     * Consecutive cancelled login attempts; reset by back() and by a cancel that carries
     * skip=true.
     */
    private int errorCount = 0;

    @Override
    public void back() {
        // Leaving the step resets the failure count, so a later visit starts again from zero.
        errorCount = 0;
        super.back();
    }

    @Override
    public int getTitleId() {
        return R.string.social_account_title;
    }

    @Override
    public void next() {
        final Application application = getSaveDataBundle().getParcelable("application");
        // Only POS applications need the d1group check; any other or missing application ends the
        // step with RESULT_OK for the hosting activity.
        if (application == null || !(application instanceof PosApplication)) {
            getStepActivity().setResult(Activity.RESULT_OK);
            super.next();
            return;
        }
        checkD1Group();
    }

    private void checkD1Group() {
        final Instalment instalment = getSaveDataBundle().getParcelable("instalment");
        // When step flag 128 is already set in the instalment's status, no server call is made and
        // d1group is recorded as false.
        if (instalment != null && Instalment.CheckStep(128, instalment.getStepStatus())) {
            Bundle data = getSaveDataBundle().getBundle("result_data");
            // Merges into any existing result_data so values put there by other steps are kept.
            if (data == null)
                data = new Bundle();
            data.putBoolean("d1group", false);
            getSaveDataBundle().putBundle("result_data", data);
            super.next();
            return;
        }
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            showMessage(getStringSafe(R.string.error_not_apply));
            return;
        }
        setProgressVisible(true);
        // The server's Boolean answer becomes d1group in result_data; the progress view stays
        // shown until onFinish.
        FenqiApi.getInstance().getPosServer().isPhotoNeeded(appId, "d1group", new BaseCallback<Boolean>(this) {
            @Override
            public void onFailed(int statusCode, String message, String errorCode) {
                Bundle data = new Bundle();
                data.putString("data", message);
                data.putString("fragment", SocialAccounts.class.getName());
                // With an instalment present the error fragment gets back=false; otherwise the key
                // is left unset.
                if (getSaveDataBundle().getParcelable("instalment") != null) {
                    data.putBoolean("back", false);
                }
                stepsActivity.coverFragment(ShowPosD1GroupError.class.getName(), SocialAccounts.class.getName(), data);
            }

            @Override
            public void onSuccess(Boolean result) {
                Bundle data = getSaveDataBundle().getBundle("result_data");
                if (data == null)
                    data = new Bundle();
                data.putBoolean("d1group", result);
                getSaveDataBundle().putBundle("result_data", data);
                // SocialAccounts.super.next() calls StepFragment.next() directly; calling next()
                // here would re-enter the PosApplication check and call the server again.
                SocialAccounts.super.next();
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG)
            LogUtils.d("WeChat", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            // Request code 1 matches startActivityForResult in the button handler.
            case 1:
                requesting = false;
                setProgressVisible(false);
                if (resultCode == Activity.RESULT_OK) {
                    next();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Without an Intent the error defaults to 5, which getError reports as
                    // ERROR_UNKNOWN.
                    int errorCode = 5;
                    boolean skip = false;
                    if (data != null) {
                        errorCode = data.getIntExtra("data", 5);
                        skip = data.getBooleanExtra("skip", false);
                    }

                    // Example: two cancels with code 2 leave errorCount at 2 and stay on this
                    // step, and a third raises it to 3 and advances. A cancel with skip=true
                    // resets the count to 0, so it advances only if its code is 3.
                    if (skip) {
                        errorCount = 0;
                    } else {
                        errorCount++;
                    }
                    // Move on after a network error or three failed attempts, reporting the skip
                    if (errorCode != 3 && errorCount < 3) {
                        return;
                    }
                    // The skip is saved in the background as a WeChatSkip object only when a user
                    // is logged in; next() runs either way.
                    final User user = DataManager.getInstance().getUser();
                    if (user != null) {
                        AVObject avObject = new AVObject("WeChatSkip");
                        avObject.put("userId", user.getId());
                        avObject.put("userMobile", user.getMobile());
                        avObject.put("errorCount", errorCount);
                        avObject.put("errorCode", getError(errorCode));
                        avObject.put("DEVICE", PhoneUtils.getDeviceInfo());
                        avObject.saveInBackground();
                    }
                    next();
                }
                break;
        }
    }

    /**
     * Turns a login error code into the label stored in the WeChatSkip record; an unlisted code
     * keeps its number, so 9 gives "UN_SUPPORT_CODE 9".
     */
    public static String getError(int error) {
        switch (error) {
            case 0:
                return "SUCCESS";
            case 1:
                return "ERROR_APP_NOT_INSTALL";
            case 2:
                return "ERROR_USER_CANCEL";
            case 3:
                return "ERROR_NETWORK";
            case 4:
                return "ERROR_AUTH_DENIED";
            case 5:
                return "ERROR_UNKNOWN";
            default:
                return "UN_SUPPORT_CODE " + error;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Instalment instalment = getSaveDataBundle().getParcelable("instalment");
        // If step flag 16384 is already set, the step is skipped as soon as the fragment's
        // activity is ready.
        if (instalment != null && Instalment.CheckStep(16384, instalment.getStepStatus())) {
            next();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_social, container, false);
        View btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                if (requesting)
                    return;

                // Stays true, with the progress view shown, until onActivityResult clears both.
                requesting = true;
                final User user = DataManager.getInstance().getUser();
                if (user == null) {
                    showMessage(getStringSafe(R.string.error_not_login));
                    return;
                }

                setProgressVisible(true);
                Intent intent = SocialAccountLoginActivity.getWeChatIntent(user);
                startActivityForResult(intent, 1);
            }
        });
        LocationTracker.UpdateGPS("wechatInfo");
        return view;
    }
}
