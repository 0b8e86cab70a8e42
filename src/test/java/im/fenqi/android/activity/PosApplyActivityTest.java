package im.fenqi.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.apply.ApplyFinish;
import im.fenqi.android.fragment.apply.ApplyHeadPhoto;
import im.fenqi.android.fragment.apply.ApplyPosProduct;
import im.fenqi.android.fragment.apply.ApplyPurpose;
import im.fenqi.android.fragment.apply.ApplyWarn;
import im.fenqi.android.fragment.apply.PosProtocolInfo;
import im.fenqi.android.model.ValidateBank;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The POS application. Purpose, item, term, amount, down payment and a package go to the
 * stand-in as a new application; the agreement is signed with the password and the flow ends at
 * ApplyFinish. Also: a zero-fee coupon switches the product, an open application gets the
 * FreezingDialog (GCAC0001), and an amount above the item's price is refused.
 */
public class PosApplyActivityTest extends AppTestBase {
    private static final String MOBILE = "13812345678";

    /**
     * Set by loginAndOpen and null until then, so view and click throw a NullPointerException if
     * called before it.
     */
    private PosApplyActivity activity;

    @Test
    public void appliesSignsAndFinishes() throws Exception {
        Store.UserRecord user = loginAndOpen("POS-STORE-001");

        fillProduct();
        pickPackage("会员服务");
        click(R.id.btn_ok);
        waitFor(() -> activity.getShowingFragment() instanceof ApplyHeadPhoto);

        Store.ApplicationRecord app = backend.store().applications(user.id, Store.TYPE_POS).get(0);
        JSONObject f = app.fields;
        System.out.println("stand-in application: " + f);
        assertEquals("pos-phone", f.getString("productId"));
        assertEquals("p-phone", f.getString("instalmentPurposeId"));
        assertEquals("手机", f.getString("productName"));
        // The principal is 3000 even though 500 is paid down: the recorded principal is the amount
        // shown, and the down payment is kept as its own field.
        assertEquals(3000.0, f.getDoubleValue("principal"), 0.001);
        assertEquals(6, f.getIntValue("repayments"));
        assertEquals(500.0, f.getDoubleValue("downPayment"), 0.001);
        // Only the package picked in pickPackage is sent, as a one-element array of its id.
        assertEquals("[\"pkg-vip\"]", f.getJSONArray("packages").toJSONString());

        // Head photo, then the information screens that ApplyWarn opens, answered as they answer.
        click(R.id.btn_ok);
        // The head-photo step starts the camera straight from the click, so the start is already
        // queued and no wait is needed here.
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CapturePhotoActivity.class.getName(), capture.intent.getComponent().getClassName());
        // The camera never runs; its result carries the path of the small JPEG written by jpeg().
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("picture_path", jpeg()));
        waitFor(() -> activity.getShowingFragment() instanceof ApplyWarn);
        click(R.id.btn_ok);
        // From here on each screen is started only after the previous result is handled, so
        // waitForStarted polls for it.
        IntentForResult person = waitForStarted();
        assertEquals(PersonInfoActivity.class.getName(), person.intent.getComponent().getClassName());
        // By the time the person-info screen starts, the head photo has been stored on the user.
        assertTrue(user.photos.containsKey("headPhoto"));
        shadowOf(activity).receiveResult(person.intent, Activity.RESULT_OK, null);
        IntentForResult bank = waitForStarted();
        assertEquals(BankInfoActivity.class.getName(), bank.intent.getComponent().getClassName());
        // The bank screen's answer carries a ValidateBank with its buckle flag false; with that
        // answer the flow moves on to contacts.
        ValidateBank validated = new ValidateBank();
        validated.setBuckleFlag(false);
        shadowOf(activity).receiveResult(bank.intent, Activity.RESULT_OK, new Intent().putExtra("data", validated));
        IntentForResult contacts = waitForStarted();
        assertEquals(ContactInfoActivity.class.getName(), contacts.intent.getComponent().getClassName());
        Bundle resultData = new Bundle();
        // With d1group false in the contacts answer, the flow goes on to the agreement step
        // awaited below.
        resultData.putBoolean("d1group", false);
        shadowOf(activity).receiveResult(contacts.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_data", resultData));

        // The agreement: shown, checked once the page has loaded, signed with the password.
        waitFor(() -> activity.getShowingFragment() instanceof PosProtocolInfo);
        WebView web = (WebView) view(R.id.protocol);
        // The agreement is loaded as HTML data, so the wait is on the shadow's last loadData call
        // rather than on a URL.
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        String html = shadowOf(web).getLastLoadData().data;
        System.out.println("screen: agreement " + html);
        assertTrue(html.contains(app.id));
        // Robolectric's WebView neither renders nor fires callbacks, so onPageFinished is called
        // by hand for the screen to treat the agreement as loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        // A wrong password gets the stand-in's message and signs nothing.
        sign("654321");
        waitFor(() -> "密码错误".equals(dialogText("showInfoDialog", android.R.id.message)));
        assertFalse(app.agreementSigned);
        assertTrue(activity.getShowingFragment() instanceof PosProtocolInfo);
        sign("123456");
        waitFor(() -> activity.getShowingFragment() instanceof ApplyFinish);
        assertTrue(app.agreementSigned);
        // Finishing the flow sets RESULT_OK on the activity for whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void zeroFeeCouponSwitchesTheProductAndShowsTheProvisoFirst() throws Exception {
        Store.UserRecord user = loginAndOpen("POS-STORE-001");
        fillProduct();
        click(R.id.zero_fees);
        // The zero-fee control opens the code scanner for a result; the coupon code comes back as
        // the "result" extra.
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ZERO-2017"));
        // The coupon's product offers 3 months only: the term moves there, the amount stays.
        waitFor(() -> view(R.id.zero_fees).getVisibility() == View.GONE
                && ((Spinner) view(R.id.i_long)).getAdapter().getCount() == 2);
        // The amount stays at 3000.0 after the product switch; only the term list changed.
        assertEquals(activity.getString(R.string.yuan, "3000.0"), ((TextView) view(R.id.money)).getText().toString());

        click(R.id.btn_ok);
        // The proviso is shown through the step fragment's own child manager, not the activity's,
        // so the lookup must go through it.
        final FragmentManager child = activity.getShowingFragment().getChildFragmentManager();
        waitFor(() -> child.findFragmentByTag("ShowInfoDialog") != null);
        DialogFragment proviso = (DialogFragment) child.findFragmentByTag("ShowInfoDialog");
        waitFor(() -> proviso.getDialog() != null && proviso.getDialog().isShowing());
        // No application exists yet: the proviso comes before any request, and only its positive
        // button lets one go out.
        assertTrue(backend.store().applications(user.id, null).isEmpty());
        String info = ((TextView) proviso.getDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("1. 限3期", info);
        ((AlertDialog) proviso.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(() -> activity.getShowingFragment() instanceof ApplyHeadPhoto);
        JSONObject f = backend.store().applications(user.id, Store.TYPE_POS).get(0).fields;
        // The coupon's product replaces pos-phone, the term becomes 3 repayments and the principal
        // is unchanged.
        assertEquals("pos-zero", f.getString("productId"));
        assertEquals(3, f.getIntValue("repayments"));
        assertEquals(3000.0, f.getDoubleValue("principal"), 0.001);
    }

    @Test
    public void openApplicationOpensFreezingDialog() throws Exception {
        Store.UserRecord user = loginAndOpen("POS-STORE-001");
        // Seeds an open POS application for the same user before the form is filled, so the next
        // submission meets it.
        JSONObject open = new JSONObject();
        open.put("productId", "pos-phone");
        Store.ApplicationRecord first = backend.store().addApplication(Store.TYPE_POS, user.id, open, "分期申请已提交");

        fillProduct();
        click(R.id.btn_ok);
        // dialogText returns null until the FreezingDialog is showing with its info view, so this
        // waits for that.
        waitFor(() -> dialogText("FreezingDialog", R.id.info) != null);
        assertEquals("您有一笔申请正在处理中", dialogText("FreezingDialog", R.id.title));
        assertTrue(dialogText("FreezingDialog", R.id.info).contains("申请编号 " + first.id + " 正在处理中"));
        // Still only the seeded application: no second one was created, and the flow stays on the
        // product step.
        assertEquals(1, backend.store().applications(user.id, null).size());
        assertTrue(activity.getShowingFragment() instanceof ApplyPosProduct);
    }

    @Test
    public void amountAboveTheItemPriceIsRefusedWithoutARequest() throws Exception {
        Store.UserRecord user = loginAndOpen("POS-STORE-001");
        // A tablet (price 4000): picking it sets the amount to the item's maximum, 6000.
        choose(R.id.i_buy, 2);
        ((EditText) view(R.id.down_payment)).setText("0");
        // The refusal happens on the device: the toast is checked right after the click, with no
        // waiting.
        click(R.id.btn_ok);
        assertEquals(activity.getString(R.string.error_invalid_money), ShadowToast.getTextOfLatestToast());
        TextView warning = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // The toast's message view is drawn in red.
        assertEquals(Color.RED, warning.getCurrentTextColor());
        waitFor(() -> true);
        assertTrue(backend.store().applications(user.id, null).isEmpty());
        assertTrue(activity.getShowingFragment() instanceof ApplyPosProduct);
    }

    /** Picks the item, the term and the amount, and types the down payment (required first). */
    private void fillProduct() throws Exception {
        // After item position 1, term position 2 and slider progress 25, the amount reads 3000.0,
        // as asserted at the end.
        choose(R.id.i_buy, 1);
        choose(R.id.i_long, 2);
        ((SeekBar) view(R.id.i_borrow)).setProgress(25);
        // Submit stays disabled until a down payment is typed.
        assertFalse(view(R.id.btn_ok).isEnabled());
        ((EditText) view(R.id.down_payment)).setText("500");
        assertEquals(activity.getString(R.string.yuan, "3000.0"), ((TextView) view(R.id.money)).getText().toString());
    }

    /** Opens the package list, taps the named package, confirms and hands the answer back. */
    private void pickPackage(String name) throws Exception {
        click(R.id.select_package);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // SelectActivity is built from the started intent and clicked for real, so the package id
        // returned is the one it produces.
        Activity select = Robolectric.buildActivity(SelectActivity.class, pick.intent).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.root);
        // Robolectric lays out nothing on its own, so the list is measured and laid out at
        // 720x1280 for its rows to exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = null;
        // Rows are matched by content description; if several match, the last wins, and if none
        // does, row stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(list.getChildAt(i).getContentDescription())) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        select.findViewById(R.id.btn_ok).performClick();
        assertTrue(select.isFinishing());
        // The result code and intent that SelectActivity set are forwarded unchanged to the POS
        // activity.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> true);
    }

    private void choose(int id, int position) throws Exception {
        Spinner spinner = (Spinner) view(id);
        // The click opens the spinner as a user would, the selection is then set directly, and the
        // main looper is idled 100 ms so posted selection work runs before the position is
        // checked.
        spinner.performClick();
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    /** Confirms the agreement and types the password into the dialog that opens. */
    private void sign(String password) throws Exception {
        click(R.id.btn_ok);
        // The password dialog is a DialogFragment tagged "dialog" on the activity's own fragment
        // manager.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) input.getDialog().findViewById(R.id.password)).setText(password);
        // btn_action submits the password; the caller observes success or refusal.
        input.getDialog().findViewById(R.id.btn_action).performClick();
    }

    /** The text of a view in the dialog shown under the tag, or null while there is none. */
    private String dialogText(String tag, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returning null while the dialog is absent or hidden lets callers poll this inside
        // waitFor.
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return null;
        }
        TextView text = (TextView) dialog.getDialog().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    private IntentForResult waitForStarted() throws Exception {
        // A one-element array lets the lambda hand out its result; each poll takes the next start
        // off the queue, so a skipped entry is consumed.
        final IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> {
            started[0] = shadowOf(activity).getNextStartedActivityForResult();
            // Robolectric keeps one list of starts for the whole app: skip this screen's own.
            if (started[0] != null && started[0].intent.getComponent().getClassName().equals(PosApplyActivity.class.getName())) {
                started[0] = null;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static String jpeg() throws Exception {
        // Each call overwrites the same me.jpg in the cache directory with an unfilled 60x80
        // bitmap encoded at quality 90.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Logs in, scans the code through ApplyRootActivity and opens the PosApplyActivity it starts,
     * then picks the first purpose.
     */
    private Store.UserRecord loginAndOpen(String code) throws Exception {
        Store.UserRecord record = backend.store().addUser(MOBILE, "123456");
        logIn(MOBILE, "123456");

        // ApplyRootActivity is built from its code intent and its OK pressed; the PosApplyActivity
        // it starts is taken from its queue and built as a separate activity.
        ApplyRootActivity root = Robolectric.buildActivity(ApplyRootActivity.class, ApplyRootActivity.getNewIntent(code))
                .setup().get();
        root.findViewById(R.id.btn_ok).performClick();
        final Intent[] apply = new Intent[1];
        waitFor(() -> (apply[0] = shadowOf(root).getNextStartedActivity()) != null);
        activity = Robolectric.buildActivity(PosApplyActivity.class, apply[0]).setup().get();

        // The purpose grid's adapter arrives after loading, so the wait checks both the step and
        // the adapter.
        waitFor(() -> activity.getShowingFragment() instanceof ApplyPurpose
                && ((GridView) view(android.R.id.list)).getAdapter() != null);
        GridView grid = (GridView) view(android.R.id.list);
        assertEquals(3, grid.getAdapter().getCount());
        // performItemClick with a freshly made item view selects position 0, the first of the
        // three purposes.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> activity.getShowingFragment() instanceof ApplyPosProduct
                && ((Spinner) view(R.id.i_buy)).getAdapter() != null);
        return record;
    }

    private View view(int id) {
        // Ids are looked up in the view of the step now shown, so the same id can mean different
        // views on different steps.
        return activity.getShowingFragment().getView().findViewById(id);
    }

    private void click(int id) {
        View v = view(id);
        // A click on a disabled view would be ignored silently, so the test fails here instead,
        // naming the id.
        assertTrue("enabled: " + activity.getResources().getResourceEntryName(id), v.isEnabled());
        v.performClick();
    }
}
