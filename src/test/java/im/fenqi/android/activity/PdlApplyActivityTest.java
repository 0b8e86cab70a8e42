/*
 * Walks a payday-loan application from a scanned code to the signed IOU. ApplyRootActivity
 * resolves the code and starts PdlApplyActivity; the test then drives each step through view() and
 * click(), which act on whatever fragment is showing at that moment. answer() replies to the
 * activities each step starts for a result, in the order they were started, and dialog() finds the
 * password and SMS dialogs by tag. Between steps the backend store is read to check the
 * application record, the uploaded photo, the transfer and the signature. The view helpers all
 * rely on the activity field, which is set once per test.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.apply.ApplyHeadPhoto;
import im.fenqi.android.fragment.apply.ApplyPdlProduct;
import im.fenqi.android.fragment.apply.ApplyWarn;
import im.fenqi.android.fragment.apply.IOUAgreement;
import im.fenqi.android.fragment.apply.PdlApplyFinish;
import im.fenqi.android.model.User;
import im.fenqi.android.model.ValidateBank;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A payday-loan QR code opens PdlApplyActivity; amount and days are picked, the application
 * is sent, and the IOU is signed with the pay password and the SMS code the stand-in issued.
 */
public class PdlApplyActivityTest extends AppTestBase {
    private static final String MOBILE = "13812345678";
    private static final String PASSWORD = "123456";

    /**
     * Set after the code is resolved; view(), click(), dialog(), answer() and shownMessage() all
     * read it, so none of them may run before that.
     */
    private PdlApplyActivity activity;

    @Test
    public void scanPickAmountAndDaysThenSignIou() throws Exception {
        Store.UserRecord user = login();

        // The app's own start for a code: ApplyRootActivity asks the stand-in what the code is.
        Activity root = Robolectric.buildActivity(ApplyRootActivity.class, ApplyRootActivity.getNewIntent("PDL-FACTORY-001"))
                .setup().get();
        // The started activity appears only once the backend has answered the lookup, hence the
        // wait below.
        root.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(root).peekNextStartedActivityForResult() != null);
        // The intent is taken from the root and built into a new PdlApplyActivity, so the apply
        // screen gets the extras the root put in.
        Intent apply = shadowOf(root).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(PdlApplyActivity.class, apply).setup().get();
        // Waits for the view as well as the fragment, because view() dereferences getView().
        waitFor(() -> activity.getShowingFragment() != null && activity.getShowingFragment().getView() != null);
        assertTrue(text(R.id.welcome).contains("示例电子厂"));
        click(R.id.btn_ok);

        // The product of the code: amount 1500 (third stop) and 10 days, picked on the bars.
        waitFor(() -> activity.getShowingFragment() instanceof ApplyPdlProduct && view(R.id.btn_ok).isEnabled());
        // Stop index 2 on the amount bar is the third stop, 1500; stop 3 on the days bar gives 10
        // days. The two asserts below check that mapping.
        drag((SeekBar) view(R.id.i_borrow), 2);
        drag((SeekBar) view(R.id.i_long), 3);
        assertTrue(text(R.id.money), text(R.id.money).contains("1500"));
        assertTrue(text(R.id.day), text(R.id.day).contains("10"));
        click(R.id.btn_ok);
        waitFor(() -> activity.getShowingFragment() instanceof ApplyHeadPhoto);
        // The user had no payday-loan application before this step, so get(0) is the one just
        // sent.
        Store.ApplicationRecord app = backend.store().applications(user.id, Store.TYPE_PDL).get(0);
        assertEquals(1500, app.fields.getIntValue("principal"));
        assertEquals(10, app.fields.getIntValue("loanDay"));
        // The same productId is expected on DataManager's scanner at the end of the test.
        assertEquals("pdl-7-14", app.fields.getString("productId"));

        // Head photo through the in-app camera, then ApplyWarn's person, bank and contact screens.
        click(R.id.btn_ok);
        // The camera's result carries the path of the temporary JPEG under picture_path.
        answer(Activity.RESULT_OK, new Intent().putExtra("picture_path", photo()));
        waitFor(() -> activity.getShowingFragment() instanceof ApplyWarn);
        click(R.id.btn_ok);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // ApplyWarn starting its first activity means the head photo upload is done, so headPhoto
        // is checked only now.
        assertTrue(user.photos.containsKey("headPhoto"));
        // The person-info screen is answered with no data, then the bank screen with a
        // ValidateBank, then the contacts screen with no data. Each answer() takes the next
        // pending start, so these must come in the order ApplyWarn starts them.
        answer(Activity.RESULT_OK, null);
        ValidateBank bank = new ValidateBank();
        bank.setBankName("中国银行");
        bank.setBuckleFlag(false);
        answer(Activity.RESULT_OK, new Intent().putExtra("data", bank));
        answer(Activity.RESULT_OK, null);

        // The IOU: the agreement page, the pay password, then the SMS code. A wrong code first.
        waitFor(() -> activity.getShowingFragment() instanceof IOUAgreement
                && shadowOf((WebView) view(R.id.protocol)).getLastLoadData() != null);
        WebView web = (WebView) view(R.id.protocol);
        ShadowWebView page = shadowOf(web);
        assertTrue(page.getLastLoadData().data.contains("1500"));
        // Robolectric does not render the page, so the client's onPageFinished is called directly;
        // the next line waits for the button to become enabled after it.
        page.getWebViewClient().onPageFinished(web, null); // the page has rendered
        waitFor(() -> view(R.id.btn_ok).isEnabled());
        signWith(true);
        waitFor(() -> "验证码错误或已过期".equals(shownMessage()));
        // The wrong code leaves the application untransferred, and the step stays on IOUAgreement.
        assertFalse(app.moneyTransferred);
        assertTrue(activity.getShowingFragment() instanceof IOUAgreement);

        // 1001 ms is just over the one-second window, so the second confirm click is not dropped.
        Thread.sleep(1001); // the confirm button passes one click a second
        signWith(false);
        waitFor(() -> activity.getShowingFragment() instanceof PdlApplyFinish);
        assertTrue(app.moneyTransferred);
        assertTrue(app.agreementSigned);
        // The result code is already RESULT_OK when PdlApplyFinish shows, before the activity
        // finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        System.out.println("screen: PdlApplyFinish, application " + app.toJson());

        click(R.id.btn_ok);
        // The finish screen's button ends the activity, and DataManager keeps the scanner of the
        // code.
        assertTrue(activity.isFinishing());
        assertEquals("pdl-7-14", DataManager.getInstance().getPaydayloanScanner().getProductId());
    }

    /** Confirms the agreement, types the pay password, and enters the code issued (or another one). */
    private void signWith(boolean wrongCode) throws Exception {
        click(R.id.btn_ok);
        // The pay password dialog is tagged "dialog"; the SMS dialog opens only after its action.
        DialogFragment password = dialog("dialog");
        ((EditText) password.getDialog().findViewById(R.id.password)).setText(PASSWORD);
        password.getDialog().findViewById(R.id.btn_action).performClick();
        DialogFragment sms = dialog("inputCodeDialog");
        // The code is read once the password dialog has been sent; assertNotNull fails the test if
        // none was issued. A wrong code is 000000, or 111111 when 000000 is the issued one, so it
        // never matches.
        String issued = backend.store().smsCode(MOBILE);
        assertNotNull(issued);
        ((EditText) sms.getDialog().findViewById(R.id.sms_code)).setText(!wrongCode ? issued
                : "000000".equals(issued) ? "111111" : "000000");
        sms.getDialog().findViewById(R.id.btn_action).performClick();
    }

    private DialogFragment dialog(String tag) throws Exception {
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // The dialog must be resumed and showing, not just added, so that getDialog() is
            // non-null and its views exist when the caller types into them.
            return f != null && f.isResumed() && ((DialogFragment) f).getDialog().isShowing();
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The text of the message dialog the steps show (StepsActivity.showMessageDialog). */
    private String shownMessage() {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("showInfoDialog");
        // Null while no message dialog is added, which keeps the test's waitFor polling.
        return f == null ? null : f.getArguments().getString("info");
    }

    /** Answers the activity the current step started for a result. */
    private void answer(int resultCode, Intent data) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult removes the entry, so each call answers the next pending
        // start in order.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // The condition already holds; the wait is made only so the result's follow-up work gets a
        // chance to run before the caller goes on.
        waitFor(() -> true);
    }

    /** Moves a bar as a finger does (fromUser true), so the step's listener sees it. */
    private static void drag(SeekBar bar, int progress) throws Exception {
        // Reflection reaches ProgressBar's private method so that fromUser can be passed as true;
        // the last flag, false, turns off animation.
        Method m = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        m.setAccessible(true);
        m.invoke(bar, progress, true, false);
    }

    private String photo() throws Exception {
        File file = File.createTempFile("head", ".jpg");
        // A real 40×30 RGB JPEG written by ImageIO, not an empty file; its path goes into the
        // camera result.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    private Store.UserRecord login() throws Exception {
        Store.UserRecord record = backend.store().addUser(MOBILE, PASSWORD);
        record.profile.put("idName", "张三");
        record.profile.put("idNumber", "110101199003074258");
        logIn(MOBILE, PASSWORD);
        return record;
    }

    private View view(int id) {
        return activity.getShowingFragment().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        View v = view(id);
        // performClick runs the listener even on a disabled view, so this check keeps the test
        // from pressing a button a user could not.
        assertTrue("enabled: " + activity.getResources().getResourceEntryName(id), v.isEnabled());
        v.performClick();
    }
}
