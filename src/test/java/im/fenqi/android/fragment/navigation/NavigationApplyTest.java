package im.fenqi.android.fragment.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.activity.PdlApplyActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.apply.ApplyWarn;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick apply: NavigationApply's bars give the amount and days, putPaydayloanProduct reaches
 * the stand-in, and MainActivity starts the payday flow. Nothing in the app's own code pages
 * NavigationApply (MainTabAdapter lists the timeline, find and me tabs), so the test attaches it
 * to MainActivity and selects it as MainTabAdapter selects a page.
 */
public class NavigationApplyTest extends AppTestBase {
    private static final String MOBILE = "13812345678";

    private MainActivity main;
    private NavigationApply apply;

    @Test
    public void barsGiveAmountAndDaysAndStartThePaydayFlow() throws Exception {
        // A user who scanned a payday-loan code before: the login reply names its product.
        Store.UserRecord user = backend.store().addUser(MOBILE, "123456");
        user.pdlProductId = "pdl-7-14";
        user.pdlFactoryName = "示例电子厂";
        open();
        waitFor(() -> view(R.id.btn_ok).isEnabled());
        waitFor(() -> backend.requestLog().contains("GET /pdl-product/pdl-7-14"));

        drag((SeekBar) view(R.id.i_borrow), 0);
        drag((SeekBar) view(R.id.i_long), 1);
        assertTrue(((TextView) view(R.id.money)).getText().toString().contains("500"));
        assertTrue(((TextView) view(R.id.day)).getText().toString().contains("8"));
        view(R.id.btn_ok).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PdlApplyActivity.class.getName(), started.getComponent().getClassName());
        Store.ApplicationRecord app = backend.store().applications(user.id, Store.TYPE_PDL).get(0);
        assertEquals(500, app.fields.getIntValue("principal"));
        assertEquals(8, app.fields.getIntValue("loanDay"));
        assertEquals("pdl-7-14", app.fields.getString("productId"));
        Instalment instalment = started.getParcelableExtra("instalment");
        assertEquals(app.id, instalment.getAppId());

        // The payday flow resumes after the product step, at ApplyWarn.
        PdlApplyActivity flow = Robolectric.buildActivity(PdlApplyActivity.class, started).setup().get();
        waitFor(() -> flow.getShowingFragment() instanceof ApplyWarn);
        assertEquals(app.id, flow.getAppId());
    }

    @Test
    public void defaultProductOnlyShowsFigures() throws Exception {
        // No code scanned: the default product is shown, and applying with it is refused.
        backend.store().addUser(MOBILE, "123456");
        open();
        waitFor(() -> view(R.id.btn_ok).isEnabled());
        assertTrue(backend.requestLog().contains("GET /pdl-product"));
        view(R.id.btn_ok).performClick();
        waitFor(() -> true);
        assertEquals(main.getString(R.string.navigation_apply_skip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        for (String request : backend.requestLog()) {
            assertFalse(request, request.contains("/product") && request.startsWith("PUT"));
        }
    }

    /** Logs in through the app's own calls, opens MainActivity and selects the quick-apply page. */
    private void open() throws Exception {
        logIn(MOBILE, "123456");
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.getNewIntent(DataManager.getInstance().getAccount()))
                .setup().get();
        apply = new NavigationApply();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, apply, "apply").commitNow();
        apply.OnFragmentSelect();
    }

    private View view(int id) {
        return apply.getView().findViewById(id);
    }

    /** Moves a bar as a finger does (fromUser true), so the page's listener sees it. */
    private static void drag(SeekBar bar, int progress) throws Exception {
        Method m = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        m.setAccessible(true);
        m.invoke(bar, progress, true, false);
    }
}
