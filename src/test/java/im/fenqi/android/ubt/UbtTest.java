/*
 * Tests that a page view and a click on the Me tab are cached and then uploaded, and that turning
 * tracking off caches, sends and binds nothing. Before each test a connected Wi-Fi network is made
 * the active one, and after each test EventSender.stop is called. The upload test registers the
 * UbtEventService binder with Robolectric, drives the Me tab, and checks that at least two rows
 * are cached. It then moves the main looper past delay_normal and waits until the test backend
 * holds both event types and the cache is empty.
 */
package im.fenqi.android.ubt;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.ubt.model.UbtConfig;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page views and clicks that UbtTracker sees are cached in table ubt and uploaded by
 * UbtEventService through UbtClient to host_ubt.
 */
public class UbtTest extends AppTestBase {

    private Application app;

    @Before
    public void onWifiWithService() {
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, availability true and state,
        // so the network reads as connected Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void unbind() {
        // EventSender is reached statically, so without this call its state would carry into the
        // next test.
        EventSender.stop();
    }

    /** Opens the Me tab (its page view) and taps "member protocol" (a click). */
    private void viewMeTabAndClick() {
        // A null account opens MainActivity logged out, and setup() takes it through create, start
        // and resume so the tabs exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getNewIntent(null)).setup().get();
        // Item 2 is the tab whose fragment is fetched on the next line with the same index, so the
        // two numbers must agree.
        main.setCurrentItem(2, false);
        View me = main.getMainPageAdapter().getNavigationFragment(2).getView();
        me.findViewById(R.id.me_member_protocol).performClick();
        // Runs the tasks that the tab switch and the click posted to the main looper, so their
        // events are cached before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps a stored event only if its JSON has the type as a quoted string and also
     * "NavigationMe". For example, "click" matches only a Me-tab click. The test is on substrings,
     * so the type may sit in any field.
     */
    private List<Object> received(String type) {
        List<Object> found = new java.util.ArrayList<>();
        for (Object event : backend.store().ubtEvents()) {
            String json = JSON.toJSONString(event);
            if (json.contains("\"" + type + "\"") && json.contains("\"NavigationMe\"")) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void pageViewAndClickReachTheStandIn() throws Exception {
        // The system binds EventSender to the service; Robolectric needs to be told which binder.
        UbtEventService service = Robolectric.buildService(UbtEventService.class).create().get();
        // Maps the service's component to the binder from onBind, so a bindService call for
        // UbtEventService gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UbtEventService.class),
                service.onBind(new Intent(app, UbtEventService.class)));

        viewMeTabAndClick();
        // At least two rows, the page view and the click. Rows cached earlier can push the count
        // higher.
        assertTrue(EventCache.getInstance().getCount() >= 2);

        // delay_normal later the pending rows go up as one batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UbtConfig.getInstance().getDelay_normal() + 100));
        waitFor(() -> !received("page_load").isEmpty() && !received("click").isEmpty());
        assertTrue(backend.requestLog().contains("POST /rest/events"));
        // The upload is not complete until the sent rows have been removed from the cache.
        waitFor(() -> EventCache.getInstance().getCount() == 0);
    }

    @Test
    public void trackingOffSendsNothing() throws Exception {
        // This changes the shared UbtConfig singleton, so tracking stays off for every step after
        // it in this test.
        UbtConfig.getInstance().setEnable(false);
        // Rows cached before this point are counted, so the check is that the count does not
        // change.
        int cached = EventCache.getInstance().getCount();

        viewMeTabAndClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UbtConfig.getInstance().getDelay_normal() + 100));

        assertEquals(cached, EventCache.getInstance().getCount());
        assertTrue(backend.store().ubtEvents().isEmpty());
        // With tracking off, no service connection is opened either.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
