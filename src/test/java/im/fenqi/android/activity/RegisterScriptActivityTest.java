package im.fenqi.android.activity;

import android.os.Looper;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up loop: one press signs up consecutive numbers through the platform's own calls
 * (request a code, read it back, sign up), a second apart; a failed round ends the run.
 */
public class RegisterScriptActivityTest extends AppTestBase {

    /** Lets the rounds' one-second pauses pass while waiting. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private long signUps() {
        return backend.requestLog().stream().filter(r -> r.equals("POST /user")).count();
    }

    @Test
    public void signsUpARunOfNumbers() throws Exception {
        RegisterScriptActivity activity = Robolectric.buildActivity(RegisterScriptActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        runUntil(() -> signUps() >= 3);
        for (int n = 2; n <= 4; n++) {
            assertEquals("123456", backend.store().userByMobile("1380013800" + n).password);
        }
    }

    @Test
    public void aFailedRoundEndsTheRun() throws Exception {
        backend.store().addUser("13800138003", "654321");
        RegisterScriptActivity activity = Robolectric.buildActivity(RegisterScriptActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        runUntil(() -> signUps() == 2);
        // Three seconds more, with time for a reply to come back: no further round starts.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(2, signUps());
        assertEquals("654321", backend.store().userByMobile("13800138003").password);
        assertNull(backend.store().userByMobile("13800138004"));
    }
}
