/*
 * Runs a WeChat OAuth login through WeChatAccount, fetches the account data, shows the nickname
 * and avatar, and uploads the data with the user taken from the activity's Intent. onResume drives
 * the flow. The first resume starts OAuth and sets requestingOAuth, and the resume after returning
 * reads the OAuth result code from DataManager and, on 0, fetches the data into wechatCode.
 * hasAccount, requestingOAuth and wechatCode survive recreation through the saved state. The
 * activity result reports the outcome: RESULT_OK after an upload or three failed fetches,
 * RESULT_CANCELED with a "data" code after OAuth fails, or RESULT_CANCELED with skip=true once
 * data has arrived.
 */
package im.fenqi.android.fragment.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.auth.WeChatAccount;
import im.fenqi.android.fragment.ProgressFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.utils.PhoneUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLogin extends ProgressFragment implements View.OnClickListener {
    /**
     * True once account data has arrived; it stops onResume from starting another OAuth or fetch.
     */
    private boolean hasAccount = false;
    /**
     * True from starting OAuth until a data fetch finishes; it tells onResume whether this resume
     * is the return from WeChat.
     */
    private boolean requestingOAuth = false;
    /**
     * Guards against a second fetch while one runs; it is not saved across recreation.
     */
    private boolean requestingData = false;
    private WeChatAccount oauthHelper;
    private View rootView;
    private ImageView avatarView;
    private TextView nicknameView;
    private View normalUi, reLoginUi, errorUi;
    private Button okButton, loginButton;
    /**
     * Counts failed data fetches; the third ends the activity with RESULT_OK so the calling step
     * moves on.
     */
    private int errorCount = 0;
    /**
     * Holds the raw JSON string returned by the data fetch; showUserInfo parses it and btn_ok
     * uploads it unchanged.
     */
    private String wechatCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wechat_login, container, false);
        avatarView = rootView.findViewById(R.id.headimg);
        nicknameView = rootView.findViewById(R.id.nickname);
        normalUi = rootView.findViewById(R.id.normal_ui);
        reLoginUi = rootView.findViewById(R.id.re_login_ui);
        errorUi = rootView.findViewById(R.id.get_account_error);
        okButton = rootView.findViewById(R.id.btn_ok);
        loginButton = rootView.findViewById(R.id.btn_login);

        View btnReLogin = rootView.findViewById(R.id.btn_re_login);

        btnReLogin.setOnClickListener(this);

        okButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Both buttons stay disabled until showUserInfo parses account data.
        okButton.setEnabled(false);
        loginButton.setEnabled(false);
        showNormalUi();
        return rootView;
    }

    /**
     * getString throws when either key is missing, and any JSONException switches to the error
     * panel and leaves the buttons disabled.
     */
    private void showUserInfo(String data) {
        showNormalUi();
        try {
            JSONObject user = new JSONObject(data);
            String nickname = user.getString("nickname");
            String avatar = user.getString("headimgurl");
            if (!TextUtils.isEmpty(avatar)) {
                // Invalidating the URL first makes Picasso load it again instead of reusing a
                // cached image.
                Picasso.with(getActivity()).invalidate(avatar);
                Picasso.with(getActivity()).load(avatar).into(avatarView);
            } else {
                avatarView.setImageDrawable(getResources().getDrawable(R.drawable.default_nor_avatar));
            }
            nicknameView.setText(nickname);
            okButton.setEnabled(true);
            loginButton.setEnabled(true);

        } catch (JSONException e) {
            showErrorUi();
            e.printStackTrace();
        }
    }

    /**
     * Each of the three show methods hides the progress view, makes the root visible and leaves
     * exactly one of the three panels visible.
     */
    private void showReLoginUi() {
        showProgress(false);
        rootView.setVisibility(View.VISIBLE);
        normalUi.setVisibility(View.GONE);
        errorUi.setVisibility(View.GONE);
        reLoginUi.setVisibility(View.VISIBLE);
    }

    private void showNormalUi() {
        showProgress(false);
        rootView.setVisibility(View.VISIBLE);
        reLoginUi.setVisibility(View.GONE);
        errorUi.setVisibility(View.GONE);
        normalUi.setVisibility(View.VISIBLE);
    }

    private void showErrorUi() {
        showProgress(false);
        rootView.setVisibility(View.VISIBLE);
        reLoginUi.setVisibility(View.GONE);
        normalUi.setVisibility(View.GONE);
        errorUi.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasGetAccount", hasAccount);
        outState.putBoolean("requestOAuth", requestingOAuth);
        outState.putString("wechatCode", wechatCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            hasAccount = savedInstanceState.getBoolean("hasGetAccount");
            requestingOAuth = savedInstanceState.getBoolean("requestOAuth");
            // A running fetch does not survive recreation, so requestingData is not restored and
            // onResume starts the fetch again.
            wechatCode = savedInstanceState.getString("wechatCode");
            if (hasAccount) {
                showUserInfo(wechatCode);
            }
        }

        // Keeps the root hidden while nothing has been fetched and no OAuth is pending; the next
        // show method makes it visible again.
        if (!hasAccount && !requestingOAuth && rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Does nothing once data is loaded, while a fetch runs, or while the fragment is hidden.
        if (hasAccount || requestingData || isHidden())
            return;
        // The helper is created lazily here and released in onDestroy.
        if (oauthHelper == null) {
            oauthHelper = new WeChatAccount(getActivity());
        }
        if (!requestingOAuth) {
            // 1: WeChat app not installed
            if (oauthHelper.requestOAuth() == 1) {
                getActivity().finish();
            } else {
                requestingOAuth = true;
                showProgress(true);
            }
        } else {
            // Returning from the OAuth request: the result code was stored under "data"
            String data = DataManager.getInstance().getStringValue("data");
            int code = 0;
            try {
                // A missing or non-numeric value throws here, and the activity finishes.
                code = Integer.valueOf(data);
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().finish();
                return;
            }
            if (code == 0) {
                showProgress(true);
                requestingData = true;
                // onFinish clears both request flags whatever the outcome, so after a failed fetch
                // the next onResume starts a fresh OAuth.
                oauthHelper.getData(getActivity(), new BaseCallback<String>(this) {
                    @Override
                    public void onSuccess(String data) {
                        wechatCode = data;
                        hasAccount = true;
                        Intent intent = new Intent();
                        // Cancel with skip=true makes SocialAccounts reset its failure count if
                        // the user leaves without uploading.
                        intent.putExtra("skip", true);
                        getActivity().setResult(Activity.RESULT_CANCELED, intent);
                        showUserInfo(data);
                        errorCount = 0;
                    }

                    @Override
                    public void onFailed(int httpCode, String data, String errorCode, JSONObject errorData) {
                        LogUtils.e("WeChatLogin", "onFailed code:" + httpCode + " error:" + data);
                        showToast(data);
                        showErrorUi();
                        User user = DataManager.getInstance().getUser();
                        if (user != null) {
                            // For a logged-in user, a WeiXinAccountGetDataError record is saved in
                            // the background with the HTTP code, error code and device info.
                            AVObject avObject = new AVObject("WeiXinAccountGetDataError");
                            avObject.put("userId", user.getId());
                            avObject.put("userMobile", user.getMobile());
                            avObject.put("errorHttpCode", httpCode);
                            avObject.put("errorCode", errorCode);
                            avObject.put("DEVICE", PhoneUtils.getDeviceInfo());
                            avObject.saveInBackground();
                        }
                        errorCount++;
                        // Example: the third failure makes errorCount 3, so the activity finishes
                        // with RESULT_OK and the calling step advances.
                        if (errorCount >= 3) {
                            getActivity().setResult(Activity.RESULT_OK, null);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        showProgress(false);
                        requestingOAuth = false;
                        requestingData = false;
                    }
                });
            } else {
                // Any non-zero OAuth code is passed back under "data", which SocialAccounts reads
                // as its error code; a 3 makes it advance at once.
                Intent intent = new Intent();
                intent.putExtra("data", code);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (oauthHelper != null) {
            oauthHelper.detach();
            // Cleared after detaching so a recreated fragment builds a new helper in onResume.
            oauthHelper = null;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        onGlobalClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                showProgress(true);
                // The user comes from the hosting activity's Intent extra "user" and is sent along
                // with the stored JSON.
                User user = getActivity().getIntent().getParcelableExtra("user");
                FenqiApi.getInstance().uploadWeChatInfo(user, wechatCode, new BaseCallback<String>(this) {
                    @Override
                    public void onSuccess(String result) {
                        getActivity().setResult(Activity.RESULT_OK, null);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailed(int statusCode, String message, String errorCode) {
                        showToast(message);
                        // Only error code NDUR0101 switches to the re-login panel; other failures
                        // just show the message.
                        if ("NDUR0101".equals(errorCode)) {
                            showReLoginUi();
                        }
                    }

                    @Override
                    public void onFinish() {
                        showProgress(false);
                    }
                });
                break;
            case R.id.btn_login:
            case R.id.btn_re_login:
                // Starts a new OAuth only if none is pending. Clearing hasAccount and setting
                // requestingOAuth makes the next onResume treat the return from WeChat as an OAuth
                // result and fetch fresh data.
                if (!requestingOAuth) {
                    int resultCode = oauthHelper.requestOAuth();
                    if (resultCode == 1) {
                        getActivity().finish();
                        return;
                    }
                    hasAccount = false;
                    requestingOAuth = true;
                    okButton.setEnabled(false);
                    loginButton.setEnabled(false);
                }
                break;
        }
    }
}
