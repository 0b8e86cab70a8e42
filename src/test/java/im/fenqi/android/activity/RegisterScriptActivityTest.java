package im.fenqi.android.activity;

import android.os.Looper;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28 sign-up loop: one press signs up consecutive numbers through the platform's own calls
 * (request a code, read it back, sign up), a second apart; a failed round ends the run.
 */
public class RegisterScriptActivityTest extends AppTestBase {

    @Test
    public void signsUpARunOfNumbers() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
        RegisterScriptActivity activity = Robolectric.buildActivity(RegisterScriptActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        for (int n = 2; n <= 4; n++) {
            String phone = "1380013800" + n;
            waitFor(() -> backend.store().userByMobile(phone) != null);
            assertEquals("123456", backend.store().userByMobile(phone).password);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void aFailedRoundEndsTheRun() throws Exception {
        backend.store().addUser("13800138003", "654321");
        RegisterScriptActivity activity = Robolectric.buildActivity(RegisterScriptActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        waitFor(() -> backend.store().userByMobile("13800138002") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> backend.requestLog().stream().filter(r -> r.equals("POST /user")).count() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("654321", backend.store().userByMobile("13800138003").password);
        assertNull(backend.store().userByMobile("13800138004"));
        assertEquals(2, backend.requestLog().stream().filter(r -> r.equals("POST /user")).count());
    }
}
