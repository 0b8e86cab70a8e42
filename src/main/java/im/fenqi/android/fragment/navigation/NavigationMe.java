/*
 * Drives the "me" tab: it shows or hides the account-only rows (reset password, QR code, logout,
 * cash loan) depending on whether an account is signed in, and sends each row's click to the
 * matching screen. Both loadData and the AccountHolder bus event go through updateAccountState. A
 * non-null account leads to checkIsCashLoanUser, which asks the server once whether the user is
 * whitelisted, caches the answer under "iswhitelist", and reuses that cache afterwards. The
 * cash-loan row and the main page badge follow that answer, and the load is reported finished
 * either at once for no account or when the whitelist check ends.
 */
package im.fenqi.android.fragment.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.activity.CashloanUserActivity;
import im.fenqi.android.activity.ContainerActivity;
import im.fenqi.android.activity.CreateQRActivity;
import im.fenqi.android.activity.LoginActivity;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.activity.UserActivity;
import im.fenqi.android.activity.UserApplicationsActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.holder.AccountHolder;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.AppUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class NavigationMe extends NavigationFragment {
    /**
     * These row views are assigned in createContentView, so updateAccountState and the whitelist
     * callbacks need the content view to exist first.
     */
    private View cashLoanView;
    private View logoutButton;
    private View zxingCodeView;
    private View resetPwdView;
    private DebouncedClickListener clickListener;

    /**
     * A null account hides every account-only row, including cash loan, and clears the badge. A
     * non-null account shows the reset, QR and logout rows and leaves the cash-loan row and the
     * badge to the whitelist check.
     */
    private void updateAccountState(Account account) {
        if (account == null) {
            resetPwdView.setVisibility(View.GONE);
            cashLoanView.setVisibility(View.GONE);
            zxingCodeView.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            getMainActivity().getMainPageAdapter().showBadge(View.INVISIBLE);

        } else {
            resetPwdView.setVisibility(View.VISIBLE);
            zxingCodeView.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            checkIsCashLoanUser();
        }
    }

    @Override
    protected void loadData(ViewGroup container) {
        // With no account there is nothing asynchronous to wait for, so the load is reported
        // finished here. Otherwise checkIsCashLoanUser reports it.
        Account account = DataManager.getInstance().getAccount();
        updateAccountState(account);
        if (account == null)
            OnLoadFinish();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The listener is created once and kept when the view is rebuilt, so all rows share one
        // debounced listener bound to this fragment.
        if (clickListener == null) {
            clickListener = new DebouncedClickListener(this) {
                @Override
                public void onNoDoubleClick(View v) {
                    // The user is read fresh on each click, so it reflects whoever is signed in at
                    // that moment and is null when signed out.
                    User user = DataManager.getInstance().getUser();
                    onGlobalClick(v);
                    switch (v.getId()) {
                        // With a user this opens the profile. Without one the activity starts the
                        // login screen for a result with request code 0.
                        case R.id.me_info:
                            if (user != null) {
                                getActivity().startActivity(UserActivity.getNewIntent(user));
                            } else {
                                getActivity().startActivityForResult(LoginActivity.getNewIntent(), 0);
                            }
                            break;
                        case R.id.me_cash_loan:
                            // This is started from the fragment itself rather than the activity,
                            // so the result for request code 1 is delivered back to this fragment.
                            NavigationMe.this.startActivityForResult(CashloanUserActivity.getNewIntent(user), 1);
                            break;
                        case R.id.me_zxing_code:
                            startActivity(CreateQRActivity.getNewIntent(user, true));
                            break;
                        case R.id.reset_pwd:
                            // The container screen is set up from a title resource plus the
                            // user_change_password string array, and the current user is attached
                            // under the key "user".
                            Bundle args = ContainerActivity.buildArgs(R.string.me_reset_pwd, getResources().getStringArray(R.array.user_change_password));
                            args.putParcelable("user", user);
                            startActivity(ContainerActivity.getNewIntent(args));
                            break;
                        // This needs a signed-in user. Without one it opens login without asking
                        // for a result.
                        case R.id.me_staging_protocol:
                            if (user != null) {
                                Intent intent = UserApplicationsActivity.getNewIntent(user, 1);
                                startActivity(intent);
                            } else {
                                getActivity().startActivity(LoginActivity.getNewIntent());
                            }
                            break;
                        case R.id.me_member_protocol:
                            startActivity(ShowAgreementActivity.getNewIntent("user_registration_agreement", getString(R.string.me_member_protocol)));
                            break;
                        case R.id.me_help:
                            startActivity(ShowAgreementActivity.getNewIntent("help.html", getString(R.string.me_help)));
                            break;
                        case R.id.me_about:
                            startActivity(ShowAgreementActivity.getNewIntent("about.html", getString(R.string.me_about)));
                            break;
                        // Logout records a tracking event and clears the stored account. This
                        // handler does not change any views itself.
                        case R.id.btn_ok:
                            UbtTracker.getInstance().info("NavigationMe", "logout");
                            DataManager.getInstance().clearAccount();
                            break;
                    }
                }

            };
        }
        View rootView = inflater.inflate(R.layout.fragment_navigation_me, container, false);

        rootView.findViewById(R.id.me_info).setOnClickListener(clickListener);
        cashLoanView = rootView.findViewById(R.id.me_cash_loan);
        cashLoanView.setOnClickListener(clickListener);
        zxingCodeView = rootView.findViewById(R.id.me_zxing_code);
        zxingCodeView.setOnClickListener(clickListener);

        resetPwdView = rootView.findViewById(R.id.reset_pwd);
        resetPwdView.setOnClickListener(clickListener);
        rootView.findViewById(R.id.me_staging_protocol).setOnClickListener(clickListener);
        rootView.findViewById(R.id.me_member_protocol).setOnClickListener(clickListener);
        rootView.findViewById(R.id.me_about).setOnClickListener(clickListener);
        // The version label is filled only while the fragment is attached to an activity that has
        // an application context.
        if (getActivity() != null && getActivity().getApplicationContext() != null)
            ((TextView) rootView.findViewById(R.id.version)).setText(AppUtils.getVersion(getActivity().getApplicationContext()));
        rootView.findViewById(R.id.me_help).setOnClickListener(clickListener);
        logoutButton = rootView.findViewById(R.id.btn_ok);
        logoutButton.setOnClickListener(clickListener);
        return rootView;
    }

    /**
     * Bus subscriber for account changes. On sign-out it also reloads the timeline fragment, if
     * one exists, and calls setCurrentItem(0, true) on the main activity.
     */
    @Subscribe
    public void checkAccount(AccountHolder accountHolder) {

        updateAccountState(accountHolder.getAccount());
        if (accountHolder.getAccount() == null) {
            TimeLineFragment timeLineFragment = mainActivity.getTimeLineFragment();
            if (timeLineFragment != null) {
                // Passing null is enough, because TimeLineFragment.loadData ignores its container
                // and decides only by whether its adapter exists.
                timeLineFragment.loadData(null);
            }
            mainActivity.setCurrentItem(0, true);
        }
    }


    /**
     * The server is asked only when the "iswhitelist" key is absent. On failure just a toast is
     * shown and nothing is cached, so the next call asks again, and onFinish reports the load
     * finished.
     */
    public void checkIsCashLoanUser() {
        if (!DataManager.getInstance().contains("iswhitelist")) {
            User user = DataManager.getInstance().getUser();
            FenqiApi.getInstance().whiteList(user, new BaseCallback<Boolean>(this) {
                @Override
                public void onFailed(int code, String msg, String detail) {
                    showToast(msg);
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        cashLoanView.setVisibility(View.VISIBLE);
                        getMainActivity().getMainPageAdapter().showBadge(View.VISIBLE);
                    } else {
                        cashLoanView.setVisibility(View.GONE);
                        getMainActivity().getMainPageAdapter().showBadge(View.INVISIBLE);
                    }

                    // The answer is stored as the text "true" or "false", so the cached branch can
                    // read it back with Boolean.parseBoolean.
                    DataManager.getInstance().setValue("iswhitelist", Boolean.toString(result));
                }

                @Override
                public void onFinish() {
                    OnLoadFinish();
                }
            });
        } else {
            // Cached branch: parseBoolean treats anything other than "true" (ignoring case) as
            // false, so an odd stored value hides the cash-loan row. No request is made, so the
            // load is reported finished immediately.
            if (Boolean.parseBoolean(DataManager.getInstance().getStringValue("iswhitelist"))) {
                cashLoanView.setVisibility(View.VISIBLE);
                getMainActivity().getMainPageAdapter().showBadge(View.VISIBLE);
            } else {
                cashLoanView.setVisibility(View.GONE);
                getMainActivity().getMainPageAdapter().showBadge(View.INVISIBLE);
            }

            OnLoadFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so a rebuilt content view registers nothing twice.
        App.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getEventBus().unregister(this);
    }

}
