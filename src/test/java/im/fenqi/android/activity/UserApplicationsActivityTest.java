/*
 * Checks the applications screen against records put straight into the backend's store. login()
 * creates a user with an open session and saves the account in DataManager, and apply() adds
 * applications of a chosen type for that user. Each test builds UserApplicationsActivity and waits
 * until the list has loaded; rows show each application's creation time to the minute. open() taps
 * a row and builds the ApplicationDetailActivity it starts, whose WebView shows which agreement
 * was loaded. The screen is reached directly or from CashloanUserActivity, and one test covers the
 * unsigned-agreement toast and the empty-list tip.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My applications, as the stand-in holds them, listed by their dates (the POS and payday
 * loans of the main host, the cash loans of the cash-loan host); a row opens its agreement.
 */
public class UserApplicationsActivityTest extends AppTestBase {
    /**
     * Both fields are set by login(). Tests must call it first, because apply() reads record.id.
     */
    private Store.UserRecord record;
    private User user;

    private void login() {
        // The token comes from openSession, so the app's requests are accepted without going
        // through the login screen.
        record = backend.store().addUser("13800138000", "135790");
        user = new User(record.id);
        user.setMobile(record.mobile);
        Account account = new Account();
        account.setUid(record.id);
        account.setAccessToken(backend.store().openSession(record));
        // The account carries the user as JSON, with the mobile number set on it.
        account.setJsonInfo(JSON.toJSONString(user));
        DataManager.getInstance().setAccount(account);
    }

    /**
     * Every application gets the same principal of 3000 and 6 repayments. With signed false it
     * keeps the status "submitted", so its agreement stays unsigned.
     */
    private Store.ApplicationRecord apply(int type, boolean signed) {
        JSONObject fields = new JSONObject();
        fields.put("principal", 3000);
        fields.put("repayments", 6);
        Store.ApplicationRecord app = backend.store().addApplication(type, record.id, fields, "submitted");
        if (signed) {
            backend.store().signApplication(app.id, "signed");
        }
        return app;
    }

    private static String shown(Store.ApplicationRecord app) {
        // Formats the record's creation time to the minute, in the default time zone. A row's
        // toString must match this text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(app.created));
    }

    private static ListView waitForList(final UserApplicationsActivity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Waits for both an adapter and a hidden progress indicator before the list is read.
        waitFor(() -> list.getAdapter() != null && !activity.isShowingProgress());
        return list;
    }

    /** Taps the row and opens the ApplicationDetailActivity it starts. */
    private static ApplicationDetailActivity open(UserApplicationsActivity activity, ListView list, int row) {
        // Goes through the ListView's item-click listener, as a real tap would.
        shadowOf(list).performItemClick(row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplicationDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ApplicationDetailActivity.class, intent).setup().get();
    }

    private static ShadowWebView agreementView(ApplicationDetailActivity detail) {
        ViewGroup content = (ViewGroup) detail.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0));
    }

    @Test
    public void listsPosAndPaydayLoansAndOpensAnAgreement() throws Exception {
        login();
        // Three applications are added, but the list built with 1 must show only the POS and
        // payday loans. The count is therefore 2, and the cash loan is left out.
        Store.ApplicationRecord pos = apply(Store.TYPE_POS, true);
        Store.ApplicationRecord pdl = apply(Store.TYPE_PDL, true);
        apply(Store.TYPE_CAL, true);

        UserApplicationsActivity activity = Robolectric.buildActivity(UserApplicationsActivity.class,
                UserApplicationsActivity.getNewIntent(user, 1)).setup().get();
        ListView list = waitForList(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(shown(pos), list.getAdapter().getItem(0).toString());
        assertEquals(shown(pdl), list.getAdapter().getItem(1).toString());

        // The payday loan's signed agreement is a page on the stand-in.
        final ShadowWebView web = agreementView(open(activity, list, 1));
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(backend.getUrl() + "/html/agreement/" + pdl.id, web.getLastLoadedUrl());
    }

    @Test
    public void listsCashLoansFromTheCashLoanScreenAndOpensTheirAgreement() throws Exception {
        login();
        apply(Store.TYPE_POS, true);
        Store.ApplicationRecord cal = apply(Store.TYPE_CAL, true);

        // The cash-loan list is reached through the protocols button, and of the two applications
        // only the cash loan shows.
        CashloanUserActivity host = Robolectric.buildActivity(CashloanUserActivity.class,
                CashloanUserActivity.getNewIntent(user)).setup().get();
        host.findViewById(R.id.cashloan_protocols).performClick();
        UserApplicationsActivity activity = Robolectric.buildActivity(UserApplicationsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = waitForList(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(shown(cal), list.getAdapter().getItem(0).toString());

        final ShadowWebView web = agreementView(open(activity, list, 0));
        // The cash-loan agreement arrives through loadData, not a URL, and its markup contains the
        // application id.
        waitFor(() -> web.getLastLoadData() != null);
        assertTrue(web.getLastLoadData().data.contains(cal.id));
    }

    @Test
    public void anUnsignedAgreementGetsTheServersMessageAndAnEmptyListItsTip() throws Exception {
        login();
        // Left unsigned, so opening it must fail on the server.
        apply(Store.TYPE_POS, false);
        UserApplicationsActivity activity = Robolectric.buildActivity(UserApplicationsActivity.class,
                UserApplicationsActivity.getNewIntent(user, 1)).setup().get();
        ApplicationDetailActivity detail = open(activity, waitForList(activity), 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the server's message verbatim.
        assertEquals("合同尚未签署", ShadowToast.getTextOfLatestToast());
        // Neither a page loaded nor a progress indicator still showing.
        assertNull(agreementView(detail).getLastLoadedUrl());
        assertFalse(detail.isShowingProgress());

        // For this user, the list built with 2 ends up empty, as the tip and the hidden list
        // confirm.
        UserApplicationsActivity empty = Robolectric.buildActivity(UserApplicationsActivity.class,
                UserApplicationsActivity.getNewIntent(user, 2)).setup().get();
        final TextView tips = (TextView) empty.findViewById(R.id.tips);
        // The tip stands empty until the answer comes.
        waitFor(() -> tips.length() > 0);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(empty.getString(R.string.error_no_apply), tips.getText().toString());
        assertEquals(View.GONE, empty.findViewById(android.R.id.list).getVisibility());
    }
}
