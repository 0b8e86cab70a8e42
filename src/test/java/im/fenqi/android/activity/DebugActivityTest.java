package im.fenqi.android.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.TestStepApiFragment;
import im.fenqi.android.fragment.apply.UploadGroupPhoto;
import im.fenqi.android.fragment.apply.UploadHeadPhoto;
import im.fenqi.android.fragment.juxinli.JuXinLiWarn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Developer tools: TestStepApiFragment's buttons drive the step host (ContainerActivity) and
 * open the signing pages; DebugActivity is a bare ProgressActivity.
 */
public class DebugActivityTest extends AppTestBase {
    private static final String MOBILE = "13700137000";

    /** The shown step's view, once the step of that type is shown. */
    private static View shown(ContainerActivity activity, Class<? extends StepFragment> type) throws Exception {
        waitFor(() -> type.isInstance(activity.getShowingFragment())
                && activity.getShowingFragment().getView() != null);
        assertEquals(activity.getString(activity.getShowingFragment().getTitleId()),
                activity.getSupportActionBar().getTitle());
        return activity.getShowingFragment().getView();
    }

    private static WebView web(ShowAgreementActivity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void testStepButtonsMoveTheStepsAndOpenTheSigningPages() throws Exception {
        String[] tags = {TestStepApiFragment.class.getName(), UploadHeadPhoto.class.getName(),
                UploadGroupPhoto.class.getName()};
        ContainerActivity steps = Robolectric.buildActivity(ContainerActivity.class, ContainerActivity.getNewIntent(
                ContainerActivity.buildArgs(R.string.debug_test_steps_activity, tags))).setup().get();

        // The loan-terms page needs a stored user: without one the button opens nothing.
        shown(steps, TestStepApiFragment.class).findViewById(R.id.pos_pl).performClick();
        assertNull(shadowOf(steps).getNextStartedActivity());

        // "Remove" drops the head-photo step; "show" then finds the group photo as the last step.
        shown(steps, TestStepApiFragment.class).findViewById(R.id.remove).performClick();
        shown(steps, TestStepApiFragment.class).findViewById(R.id.show).performClick();
        shown(steps, UploadGroupPhoto.class);
        assertFalse(steps.hasNext());
        steps.onBackPressed();

        // "Next" calls next() twice, yet moves one step: the second call no longer comes from the
        // shown step, so the flow does not finish past the last one.
        shown(steps, TestStepApiFragment.class).findViewById(R.id.next).performClick();
        shown(steps, UploadGroupPhoto.class);
        assertFalse(steps.isFinishing());
        steps.onBackPressed();

        shown(steps, TestStepApiFragment.class).findViewById(R.id.pos_sign).performClick();
        ShowAgreementActivity sign = Robolectric.buildActivity(ShowAgreementActivity.class,
                shadowOf(steps).getNextStartedActivity()).setup().get();
        assertEquals(steps.getString(R.string.pos_sign_title), sign.getSupportActionBar().getTitle());
        assertEquals("file:///android_asset/pos_sign.html", shadowOf(web(sign)).getLastLoadedUrl());

        // Logged in, the loan-terms page is filled with the user's ID name and today's date.
        backend.store().addUser(MOBILE, "111111").profile.put("idName", "张三");
        logIn(MOBILE, "111111");
        shown(steps, TestStepApiFragment.class).findViewById(R.id.pos_pl).performClick();
        Intent terms = shadowOf(steps).getNextStartedActivity();
        assertNotNull(terms);
        ShowAgreementActivity pl = Robolectric.buildActivity(ShowAgreementActivity.class, terms).setup().get();
        String page = shadowOf(web(pl)).getLastLoadDataWithBaseURL().data;
        String today = new SimpleDateFormat(steps.getString(R.string.date_format), Locale.CHINA).format(new Date());
        assertTrue(page, page.contains("I, 张三, confirm") && page.contains("Date: " + today));
        assertFalse(page.contains("{"));

        // "Cover this" puts the consent step in this step's place.
        shown(steps, TestStepApiFragment.class).findViewById(R.id.cover_this).performClick();
        shown(steps, JuXinLiWarn.class);
        assertEquals(JuXinLiWarn.class.getName(), steps.getSupportFragmentManager()
                .findFragmentById(R.id.container).getTag());
        assertTrue(steps.hasNext());

        // DebugActivity hosts nothing of its own: it starts as a plain ProgressActivity.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.showProgress(true);
        assertTrue(debug.isShowingProgress());
        debug.showProgress(false);
        assertFalse(debug.isShowingProgress());
    }
}
