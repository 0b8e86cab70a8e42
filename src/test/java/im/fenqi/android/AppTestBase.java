package im.fenqi.android;

import android.os.Looper;

import im.fenqi.android.session.DataManager;
import im.fenqi.standin.StandInBackend;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend on loopback, points every host at it, and after each test drops
 * the app's singletons so that the next test's App starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StandInBackend.start(0);
        for (String key : new String[] {"host", "host_pos", "host_pdl", "host_cal", "host_ubt"}) {
            DataManager.getInstance().setBuildConfigValue(key, backend.getUrl());
        }
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        for (String name : new String[] {"im.fenqi.android.api.FenqiApi", "im.fenqi.android.session.DatabaseHelper",
                "im.fenqi.android.session.DataManager", "im.fenqi.android.push.PushManager",
                "im.fenqi.android.ubt.model.UbtConfig", "im.fenqi.android.ubt.EventCache",
                "im.fenqi.android.ubt.UbtTracker", "im.fenqi.android.broadcast.AppBroadcastManager",
                "im.fenqi.android.server.LocationTracker"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
