/*
 * Opens each Me-tab entry in turn for a logged-in user on the cash-loan white list and checks the
 * screen each one starts. click spaces the clicks out and returns the started intent. page builds
 * a ShowAgreementActivity from such an intent and checks its title, the asset URL loaded and that
 * the asset has content. The about page's tel link is also checked to open the dialer.
 */
package im.fenqi.android.fragment.navigation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.SmsLogin;
import im.fenqi.android.activity.CashloanUserActivity;
import im.fenqi.android.activity.ContainerActivity;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.activity.UserApplicationsActivity;
import im.fenqi.android.fragment.user.ForgotPwdVerifyInfo;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab's entries that MainTabsTest does not reach: cash loan (white list), reset
 * password, my protocols, help and about.
 */
public class NavigationMeEntriesTest extends AppTestBase {

    /**
     * The same number the forgot-password step is expected to show prefilled.
     */
    private static final String MOBILE = "13800138000";

    /** Clicks an entry (the tab takes one click a second) and returns the intent it started. */
    private static Intent click(MainActivity main, View me, int id) throws InterruptedException {
        // Without the pause a click within a second of the previous one is ignored, and no new
        // activity would be started.
        Thread.sleep(1100);
        me.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens an asset page as the entry started it and checks the page that loads. */
    private static ShowAgreementActivity page(Intent intent, String asset, String title) throws Exception {
        // The page is built from the entry's own intent, so the title and asset come from what the
        // entry put into it.
        ShowAgreementActivity page = Robolectric.buildActivity(ShowAgreementActivity.class, intent).setup().get();
        assertEquals(title, page.getSupportActionBar().getTitle());
        // The WebView is the activity's content view, so it is the only child of
        // android.R.id.content.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // A non-empty asset: the first read returns a byte rather than -1 at end of stream.
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(in.read() != -1);
        }
        return page;
    }

    @Test
    public void whiteListedUserGetsTheCashLoanEntryAndEveryEntryOpensItsScreen() throws Exception {
        User user = SmsLogin.logIn(backend, MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getNewIntent(DataManager.getInstance().getAccount())).setup().get();
        main.setCurrentItem(2, false);
        View me = main.getMainPageAdapter().getNavigationFragment(2).getView();
        // The white-list flag is stored once the tab's request answers, and only then does the
        // cash-loan entry's visibility reflect it.
        waitFor(() -> DataManager.getInstance().contains("iswhitelist"));
        assertTrue(backend.store().user(user.getId()).cashLoanWhiteList);
        assertEquals("true", DataManager.getInstance().getStringValue("iswhitelist"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_cash_loan).getVisibility());

        Intent cashLoan = click(main, me, R.id.me_cash_loan);
        assertEquals(CashloanUserActivity.class.getName(), cashLoan.getComponent().getClassName());
        assertEquals(user.getId(), ((User) cashLoan.getParcelableExtra("user")).getId());
        CashloanUserActivity host = Robolectric.buildActivity(CashloanUserActivity.class, cashLoan).setup().get();
        // The activity accepted the intent rather than finishing at once.
        assertFalse(host.isFinishing());
        assertEquals(main.getString(R.string.cashloan_activity_title), host.getSupportActionBar().getTitle());

        // Reset password: the forgot-password steps with the user's number filled in and locked.
        Intent reset = click(main, me, R.id.reset_pwd);
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, reset).setup().get();
        assertEquals(main.getString(R.string.me_reset_pwd), container.getSupportActionBar().getTitle());
        // The container adds its fragment and view asynchronously, so both the fragment type and
        // its view are awaited.
        waitFor(() -> container.getShowingFragment() instanceof ForgotPwdVerifyInfo
                && container.getShowingFragment().getView() != null);
        EditText phone = (EditText) container.getShowingFragment().getView().findViewById(R.id.user_name);
        assertEquals(MOBILE, phone.getText().toString());
        // The number is locked so the reset applies to the logged-in user only.
        assertFalse(phone.isEnabled());

        Intent protocols = click(main, me, R.id.me_staging_protocol);
        assertEquals(UserApplicationsActivity.class.getName(), protocols.getComponent().getClassName());
        assertEquals(user.getId(), ((User) protocols.getParcelableExtra("user")).getId());
        // The default 0 means the extra is missing, so 1 must be set explicitly by the entry.
        assertEquals(1, protocols.getIntExtra("application_type", 0));

        page(click(main, me, R.id.me_help), "help.html", main.getString(R.string.me_help));
        ShowAgreementActivity about = page(click(main, me, R.id.me_about), "about.html",
                main.getString(R.string.me_about));
        // The about page's hotline link opens the dialer rather than loading in the page.
        WebView web = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // Returning true means the WebView does not load the URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        // The link is handed to the system dialer instead.
        assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());
    }
}
