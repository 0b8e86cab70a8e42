package im.fenqi.android.fragment.navigation;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.SmsLogin;
import im.fenqi.android.activity.ApplyRootActivity;
import im.fenqi.android.activity.LoginActivity;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.activity.UserActivity;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three tabs of MainActivity (timeline, find, me).
 */
public class MainTabsTest extends AppTestBase {

    /**
     * The number SmsLogin logs in with in every test that needs a user.
     */
    private static final String MOBILE = "13800138000";

    /**
     * Builds the activity for the stored account, which is null before any login, as in the
     * logged-out me-tab test.
     */
    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.getNewIntent(DataManager.getInstance().getAccount())).setup().get();
    }

    /** The event rows the timeline shows, laid out as on a phone screen. */
    private static List<View> rows(RecyclerView list) {
        // Under Robolectric a RecyclerView has no children until it is measured and laid out; 1080
        // by 4000 pixels is tall enough to hold every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only event rows contain a cancel view; other children are skipped. A row whose
            // cancel is GONE still has the view, so a cancelled event is still counted.
            if (list.getChildAt(i).findViewById(R.id.cancel) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Each event row's title text, top to bottom as laid out.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * The first row whose title matches exactly, or null when none does; each call lays the list
     * out again, so it reflects the latest adapter data.
     */
    private static View row(RecyclerView list, String title) {
        for (View row : rows(list)) {
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void timelineShowsWelcomeThenServerEventsAndCancelsAnApplication() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.getTimeLineFragment().getView().findViewById(R.id.recyclerView);
        String welcome = main.getString(R.string.event_welcome_title);
        // Before any login only the local welcome event is shown, hence exactly one row.
        waitFor(() -> titles(list).contains(welcome));
        assertEquals(1, titles(list).size());

        // Logged in, with an application under review on the server: a refresh brings its event.
        User user = SmsLogin.logIn(backend, MOBILE);
        // The application exists only on the server, so it can appear only through the refresh
        // below.
        Store.ApplicationRecord app = backend.store().addApplication(Store.TYPE_POS, user.getId(),
                new JSONObject(), "Application submitted");
        // The welcome row stays next to the server's event.
        main.refreshTimeline();
        waitFor(() -> row(list, "Application submitted") != null);
        assertTrue(titles(list).contains(welcome));

        // Its cancel button asks first; confirming cancels it on the server and the row changes.
        View cancel = row(list, "Application submitted").findViewById(R.id.cancel);
        // An application still under review can be cancelled, so its button is visible.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The click opens a confirmation dialog first; nothing reaches the server until its OK
        // button is pressed.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("cancelDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cancelDialog");
        dialog.getView().findViewById(R.id.btn_action_ok).performClick();
        // After the cancel the event is replaced by one with the cancelled title.
        waitFor(() -> row(list, "分期申请已取消") != null);
        assertTrue(backend.store().application(app.id).cancelled);
        assertNull(row(list, "Application submitted"));
        // Welcome plus the cancelled event: 1 + 1 = 2 rows, with the submitted row gone.
        assertEquals(2, titles(list).size());
        // A cancelled application offers no further cancel.
        assertEquals(View.GONE, row(list, "分期申请已取消").findViewById(R.id.cancel).getVisibility());

        // The bar's one item, the scan, opens the scan-to-apply screen.
        assertEquals(1, shadowOf(main).getOptionsMenu().size());
        // clickMenuItem returns true when the item exists and was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_scan));
        assertEquals(ApplyRootActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelRefusedByServerShowsTheCodesMessage() throws Exception {
        // Here the user and application exist before MainActivity starts, so its first timeline
        // load already shows the row without a refresh.
        User user = SmsLogin.logIn(backend, MOBILE);
        Store.ApplicationRecord app = backend.store().addApplication(Store.TYPE_POS, user.getId(),
                new JSONObject(), "Application submitted");
        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.getTimeLineFragment().getView().findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Application submitted") != null);

        // Signed meanwhile: the server no longer cancels it.
        backend.store().signApplication(app.id, "Agreement signed");
        // The row was loaded before signing, so its cancel button is still shown and the refusal
        // has to come from the server.
        row(list, "Application submitted").findViewById(R.id.cancel).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("cancelDialog") != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cancelDialog")).getView()
                .findViewById(R.id.btn_action_ok).performClick();
        String refused = main.getString(R.string.error_cancel_application);
        // The refusal shows the app's own error text as a toast.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.store().application(app.id).cancelled);
        // The confirmation dialog is dismissed even though the cancel failed.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("cancelDialog"));
    }

    @Test
    public void findTabLoadsDiscoveryPageOfHost() throws Exception {
        MainActivity main = startMain();
        // The false turns off the page animation, so the tab is current at once.
        main.setCurrentItem(1, false);
        WebView webView = (WebView) main.getMainPageAdapter().getNavigationFragment(1).getView()
                .findViewById(R.id.webView);
        String url = backend.getUrl() + "/html/discovery.html";
        // Only the URL the WebView was asked to load is checked here; the shadow WebView does not
        // fetch it.
        waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
        // Fetched directly to prove the backend really serves the page the tab points at.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    @Test
    public void meTabLoggedOutOffersLogin() throws Exception {
        MainActivity main = startMain();
        main.setCurrentItem(2, false);
        View me = main.getMainPageAdapter().getNavigationFragment(2).getView();
        // Logged out, the logout button and the user's code are hidden.
        assertEquals(View.GONE, me.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.me_zxing_code).getVisibility());
        // The version label must match the versionName the package manager reports.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) me.findViewById(R.id.version)).getText().toString());

        // With no account, the info entry leads to login rather than the profile.
        me.findViewById(R.id.me_info).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void meTabLoggedInShowsUserAndLogsOut() throws Exception {
        User user = SmsLogin.logIn(backend, MOBILE);
        MainActivity main = startMain();
        main.setCurrentItem(2, false);
        View me = main.getMainPageAdapter().getNavigationFragment(2).getView();
        // The tab stores "iswhitelist" only after its request to the server answers, so waiting on
        // it means the logged-in state has been applied.
        waitFor(() -> DataManager.getInstance().contains("iswhitelist"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.reset_pwd).getVisibility());

        me.findViewById(R.id.me_info).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the logged-in user as a parcelable extra.
        assertEquals(user.getId(), ((User) profile.getParcelableExtra("user")).getId());
        UserActivity userActivity = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        assertEquals(MOBILE, ((TextView) userActivity.findViewById(R.id.phone_number)).getText().toString());

        Thread.sleep(1100); // the tab's buttons take one click a second
        me.findViewById(R.id.btn_ok).performClick();
        // Logging out clears the stored account.
        assertNull(DataManager.getInstance().getAccount());
        assertEquals(View.GONE, me.findViewById(R.id.btn_ok).getVisibility());
        // Logout also returns the pager to the first tab, the timeline.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
