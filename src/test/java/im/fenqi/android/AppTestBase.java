package im.fenqi.android;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zxing.camera.CameraManager;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.session.DatabaseHelper;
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
 * Starts the stand-in backend on loopback, points every host at it, and after each test closes
 * the app's database and drops the app's singletons (the camera's too) so that the next test's
 * App starts afresh.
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
        // Closed here, on the main thread, not later by the finalizer once the next test runs.
        DatabaseHelper.getInstance().close();
        for (String name : new String[] {"im.fenqi.android.api.FenqiApi", "im.fenqi.android.session.DatabaseHelper",
                "im.fenqi.android.session.DataManager", "im.fenqi.android.push.PushManager",
                "im.fenqi.android.ubt.model.UbtConfig", "im.fenqi.android.ubt.EventCache",
                "im.fenqi.android.ubt.UbtTracker", "im.fenqi.android.broadcast.AppBroadcastManager",
                "im.fenqi.android.server.LocationTracker"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field camera = CameraManager.class.getDeclaredField("cameraManager");
        camera.setAccessible(true);
        camera.set(null, null);
    }

    /** Logs in with a password through the app's own client and stores the user, as LoginActivity does. */
    protected static User logIn(String mobile, String password) throws Exception {
        final User[] saved = new User[1];
        FenqiApi.getInstance().login(mobile, password, new BaseCallback<User>() {
            @Override
            public void onSuccess(User login) {
                FenqiApi.getInstance().getUser(login.getId(), new BaseCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        DataManager.getInstance().saveUser(user);
                        saved[0] = user;
                    }
                });
            }
        });
        waitFor(() -> saved[0] != null);
        return saved[0];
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
    /** The text of the message dialog a step shows (StepsActivity.showMessageDialog), or null. */
    protected static String shownMessage(FragmentActivity host) {
        android.support.v4.app.Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("showInfoDialog");
        return dialog == null ? null : dialog.getArguments().getString("info");
    }
}
