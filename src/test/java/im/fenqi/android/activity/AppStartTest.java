package im.fenqi.android.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import im.fenqi.android.App;
import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts as the manifest names it, the launcher pages its splash pages, and the
 * last one opens MainActivity with its three tab buttons.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherPagesToMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getEventBus());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        System.out.println("screen: SplashActivity, page 1 of " + pager.getAdapter().getCount());
        // Index 2 is the last of the three pages; false skips the smooth scroll so the page
        // changes at once.
        pager.setCurrentItem(2, false);

        // The shadow records started intents instead of launching them, so MainActivity is built
        // by hand below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ViewGroup bar = (ViewGroup) main.get().findViewById(R.id.navigation_bar);
        String[] titles = main.get().getResources().getStringArray(R.array.main_title);
        String[] shown = new String[bar.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            // The cast expects every bar child to be a TextView; any other child fails the test.
            shown[i] = ((TextView) bar.getChildAt(i)).getText().toString();
        }
        System.out.println("screen: MainActivity, tabs " + java.util.Arrays.toString(shown));
        // Checks both the number and the order of the tabs.
        assertArrayEquals(titles, shown);
    }
}
