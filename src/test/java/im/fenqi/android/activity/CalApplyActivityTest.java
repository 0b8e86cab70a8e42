/*
 * Runs CalApplyActivity, started from CashloanUserActivity's apply button, against the backend
 * store through its steps: product, person info, contact, head photo, signed agreement and finish.
 * Each step's views are reached through the fragment currently shown. waitFor polls until that
 * fragment changes, the progress ends, or a dialog found by tag appears, because each step's
 * request runs asynchronously. The login helper fills the record and user fields, and the
 * assertions later read them to check what the store received. Further tests cover a refused user,
 * an application that is already open, the swipe-to-cancel panel, and cancelling after the product
 * step.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.apply.ApplyCashloanContact;
import im.fenqi.android.fragment.apply.ApplyCashloanHeadPhoto;
import im.fenqi.android.fragment.apply.ApplyCashloanPersonInfo;
import im.fenqi.android.fragment.apply.CalApplyFinish;
import im.fenqi.android.fragment.apply.CalProtocolInfo;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.view.SwipeToCancelLayout;
import im.fenqi.android.view.wheel.WheelView;
import im.fenqi.standin.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cash loan applied for from CashloanUserActivity through every step of CalApplyActivity,
 * and cancelled from the host's cancel action.
 */
public class CalApplyActivityTest extends AppTestBase {
    /**
     * Set by login(); the store writes submitted data onto this record and its applications, so
     * assertions read them here.
     */
    private Store.UserRecord record;
    private User user;

    /**
     * Builds the session directly instead of through the login screen: an Account holding the uid,
     * an access token from openSession and the user as JSON, placed in DataManager. The password
     * 135790 is the one the agreement step later accepts.
     */
    private void login() {
        record = backend.store().addUser("13800138000", "135790");
        user = new User(record.id);
        user.setMobile(record.mobile);
        Account account = new Account();
        account.setUid(record.id);
        account.setAccessToken(backend.store().openSession(record));
        account.setJsonInfo(JSON.toJSONString(user));
        DataManager.getInstance().setAccount(account);
    }

    /** From the cash-loan screen's apply button to the CalApplyActivity it starts, product loaded. */
    private CalApplyActivity openApply() throws Exception {
        login();
        CashloanUserActivity host = Robolectric.buildActivity(CashloanUserActivity.class,
                CashloanUserActivity.getNewIntent(user)).setup().get();
        host.findViewById(R.id.cashloan_apply).performClick();
        // Robolectric only records the start, so the intent is replayed into a newly built
        // CalApplyActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CalApplyActivity.class.getName(), intent.getComponent().getClassName());
        final CalApplyActivity activity = Robolectric.buildActivity(CalApplyActivity.class, intent).setup().get();
        // The product has loaded once the month buttons exist, the progress has ended and the
        // place wheel is set.
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.select_months)).getChildCount() > 0
                && !activity.isShowingProgress() && activity.wheelView != null);
        return activity;
    }

    private static StepFragment showing(CalApplyActivity activity) {
        return activity.getShowingFragment();
    }

    /** A second tap on the same button passes the one-second debounce only after a second. */
    private static void tap(View view) throws InterruptedException {
        // 1010 ms clears the one-second debounce with 10 ms to spare.
        Thread.sleep(1010);
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static DialogFragment dialog(CalApplyActivity activity, String tag) {
        // Idling the main looper commits pending fragment transactions, so a dialog that was just
        // shown can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The product step: the amount stepped down to 5000 so that 6 months open up, the package
     * confirmed in SelectActivity, then submitted.
     */
    private void applyForProduct(CalApplyActivity activity) throws Exception {
        View root = showing(activity).getView();
        SeekBar bar = (SeekBar) root.findViewById(R.id.cash_loan_bar);
        // Month buttons are tagged with their count; 6 starts disabled at the initial amount.
        View six = root.findViewById(R.id.select_months).findViewWithTag(6);
        assertFalse(six.isEnabled());
        // Each DPAD_LEFT moves the SeekBar down by one key step; six steps bring the amount to the
        // 5000 asserted next.
        for (int i = 0; i < 6; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        assertTrue(((TextView) root.findViewById(R.id.money)).getText().toString().contains("5000"));
        six.performClick();
        assertTrue(six.isSelected());

        root.findViewById(R.id.select_package).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // Built from the intent that was started for a result, so SelectActivity gets the package
        // list that the product step sent.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, forResult.intent).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.root);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(1) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Row 0 is the group's name, row 1 its one package, which the product offers selected.
        assertTrue(list.getChildAt(1).isSelected());
        select.findViewById(R.id.btn_ok).performClick();
        assertTrue(select.isFinishing());
        // Hands SelectActivity's own result code and intent back to the product step.
        shadowOf(activity).receiveResult(forResult.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        assertEquals(activity.getString(R.string.choose_package_count, 1),
                ((TextView) root.findViewById(R.id.select_package)).getText().toString());

        root.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> showing(activity) instanceof ApplyCashloanPersonInfo);
    }

    @Test
    public void appliesForACashLoanThroughEveryStep() throws Exception {
        final CalApplyActivity activity = openApply();
        applyForProduct(activity);
        // The first cash-loan application holds exactly the fields the product step submitted.
        Store.ApplicationRecord app = backend.store().applications(record.id, Store.TYPE_CAL).get(0);
        assertEquals(6, app.fields.getIntValue("repayments"));
        assertEquals(5000.0, app.fields.getDoubleValue("principal"), 0.001);
        assertEquals("cl-pkg-insurance", app.fields.getJSONArray("packageList").getString(0));

        // The person info: purpose, work, income, then a home picked on the place wheel.
        waitFor(() -> !activity.isShowingProgress() && activity.wheelView != null);
        View info = showing(activity).getView();
        View next = info.findViewById(R.id.btn_next);
        // Spaces alone count as an empty purpose and keep the button disabled.
        type(info, R.id.cash_loan_purpose_et, "   ");
        assertFalse(next.isEnabled());
        type(info, R.id.cash_loan_purpose_et, "装修");
        // The first click needs no wait; later clicks on the same button go through tap() because
        // of the debounce.
        next.performClick();
        type(info, R.id.cash_loan_curr_work_et, "示例电子厂");
        tap(next);
        // Zero is cleared from the field rather than accepted, and the button stays disabled.
        type(info, R.id.cash_loan_income_et, "0");
        assertEquals("", ((TextView) info.findViewById(R.id.cash_loan_income_et)).getText().toString());
        assertFalse(next.isEnabled());
        type(info, R.id.cash_loan_income_et, "4500");
        tap(next);
        info.findViewById(R.id.cash_loan_select_home).performClick();
        View wheels = activity.wheelView.getContentView();
        final WheelView province = (WheelView) wheels.findViewById(R.id.id_province);
        // The wheel's adapter is set only after the place data arrives, so it is polled for.
        waitFor(() -> province.getViewAdapter() != null);
        assertEquals(4, province.getViewAdapter().getItemsCount());
        // Indexes 2, 1 and 2 pick the province, city and district whose names the home field then
        // shows joined with commas.
        province.setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(2);
        wheels.findViewById(R.id.btn_confirm).performClick();
        assertEquals("广东省，深圳市，南山区", ((TextView) info.findViewById(R.id.cash_loan_home_et)).getText().toString());
        type(info, R.id.cash_loan_home_detail_et, "科技园1号");
        tap(next);
        waitFor(() -> showing(activity) instanceof ApplyCashloanContact);
        // The submitted address joins the names without separators and appends the detail, and
        // livingAddressCode holds the district's code.
        assertEquals("广东省深圳市南山区科技园1号", app.supplement.getString("livingAddress"));
        assertEquals("440305", app.supplement.getString("livingAddressCode"));
        assertEquals("4500", app.supplement.getString("income"));
        // The company is stored on the user's cash-loan detail, not on the application.
        assertEquals("示例电子厂", record.calDetail.getString("company"));

        // One contact, confirmed in the dialog.
        View contact = showing(activity).getView();
        type(contact, R.id.contact_name, "张三");
        // Ten digits leave the button disabled; the eleven-digit number below enables it.
        type(contact, R.id.contact_phone, "1390013900");
        assertFalse(contact.findViewById(R.id.btn_next).isEnabled());
        type(contact, R.id.contact_phone, "13900139000");
        contact.findViewById(R.id.btn_next).performClick();
        // The contact is sent only after ConfirmDialog's OK button is pressed.
        dialog(activity, "ConfirmDialog").getDialog().findViewById(R.id.btn_action_ok).performClick();
        waitFor(() -> showing(activity) instanceof ApplyCashloanHeadPhoto);
        assertEquals("张三", app.contacts.get(0).getString("name"));
        assertEquals("13900139000", app.contacts.get(0).getString("content"));

        // The head photo, answered by the capture screen with a picture file.
        showing(activity).getView().findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CapturePhotoActivity.class.getName(), capture.intent.getComponent().getClassName());
        // A real 40 by 30 JPEG is written to the cache, so the step can read the path the capture
        // result names.
        File photo = new File(activity.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("picture_path", photo.getAbsolutePath()));
        waitFor(() -> showing(activity) instanceof CalProtocolInfo);
        assertTrue(app.photos.containsKey("headPhoto"));

        // The agreement, signed with the account password.
        View protocol = showing(activity).getView();
        final ShadowWebView web = shadowOf((WebView) protocol.findViewById(R.id.protocol));
        // The agreement is put in with loadData, and its text includes the application id.
        waitFor(() -> web.getLastLoadData() != null);
        assertTrue(web.getLastLoadData().data.contains("申请编号：" + app.id));
        // Robolectric's WebView renders nothing; its page-loaded callbacks stand for the page.
        web.performSuccessfulPageLoadClientCallbacks();
        // A wrong password first: the sign request fails and the step stays.
        signWith(activity, protocol, "123456");
        // The head photo step's "uploaded" dialog may still be there: wait for the sign answer.
        waitFor(() -> dialog(activity, "showInfoDialog") != null
                && !"上传成功".equals(dialog(activity, "showInfoDialog").getArguments().getString("info")));
        assertEquals("密码错误", dialog(activity, "showInfoDialog").getArguments().getString("info"));
        assertFalse(app.agreementSigned);
        assertTrue(showing(activity) instanceof CalProtocolInfo);
        signWith(activity, protocol, "135790");
        waitFor(() -> showing(activity) instanceof CalApplyFinish);
        assertTrue(app.agreementSigned);

        // The finish step's button closes the activity with RESULT_OK.
        showing(activity).getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Opens the password dialog tagged "dialog", types the password and sends it with the dialog's
     * action button.
     */
    private static void signWith(CalApplyActivity activity, View protocol, String password) {
        protocol.findViewById(R.id.btn_ok).performClick();
        DialogFragment pwd = dialog(activity, "dialog");
        ((EditText) pwd.getDialog().findViewById(R.id.password)).setText(password);
        pwd.getDialog().findViewById(R.id.btn_action).performClick();
    }

    @Test
    public void refusalsShowTheServersMessageAndCancelWithoutAnApplicationOnlyCloses() throws Exception {
        // Not on the white list: no product, so no amount can be chosen.
        login();
        // Cleared before the host is built, so the product request is refused.
        record.cashLoanWhiteList = false;
        CashloanUserActivity host = Robolectric.buildActivity(CashloanUserActivity.class,
                CashloanUserActivity.getNewIntent(user)).setup().get();
        host.findViewById(R.id.cashloan_apply).performClick();
        final CalApplyActivity refused = Robolectric.buildActivity(CalApplyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> dialog(refused, "showInfoDialog") != null);
        assertEquals("暂未开放现金贷申请", dialog(refused, "showInfoDialog").getArguments().getString("info"));
        assertFalse(refused.findViewById(R.id.cash_loan_bar).isEnabled());
        assertFalse(refused.findViewById(R.id.btn_ok).isEnabled());

        // Cancelling before any application only closes the screen; nothing reaches the stand-in.
        refused.findViewById(R.id.cancel).performClick();
        dialog(refused, "CancelDialog").getDialog().findViewById(R.id.btn_action_ok).performClick();
        assertTrue(refused.isFinishing());
        // Every logged request is checked, and none names cancel.
        for (String request : backend.requestLog()) {
            assertFalse(request, request.contains("cancel"));
        }
    }

    @Test
    public void anOpenApplicationKeepsTheUserOnTheProductStep() throws Exception {
        final CalApplyActivity activity = openApply();
        // An open POS application is added only after the product has loaded, so it is the submit
        // that meets it.
        JSONObject open = new JSONObject();
        open.put("principal", 3000);
        backend.store().addApplication(Store.TYPE_POS, record.id, open, "submitted");
        showing(activity).getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialog(activity, "showInfoDialog") != null);
        assertEquals("您有一笔申请正在处理中", dialog(activity, "showInfoDialog").getArguments().getString("info"));
        assertTrue(backend.store().applications(record.id, Store.TYPE_CAL).isEmpty());
        assertFalse(showing(activity) instanceof ApplyCashloanPersonInfo);
    }

    @Test
    public void cancelPanelStaysOpenThroughALayoutPassAndATapToggles() throws Exception {
        final CalApplyActivity activity = openApply();
        SwipeToCancelLayout layout = (SwipeToCancelLayout) activity.findViewById(R.id.cancel_layout);
        // Child 1 is the panel. While closed, its top sits at minus the height of its first child,
        // which keeps that child above the layout.
        View panel = layout.getChildAt(1);
        int hidden = -((ViewGroup) panel).getChildAt(0).getHeight();
        assertEquals(hidden, panel.getTop());

        // A tap with no move opens the panel.
        press(layout, 0, 0);
        assertTrue(layout.isShowCancelLayout());
        assertEquals(0, panel.getTop());
        // A layout pass must not reset the open panel to its hidden offset.
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, panel.getTop());

        // Pushed up by a drag, then a tap whose finger shifts by less than a pixel opens it again.
        press(layout, -30, -30);
        // A 30-pixel upward drag closes the panel again.
        assertEquals(hidden, panel.getTop());
        press(layout, 0, 0.4f);
        assertTrue(layout.isShowCancelLayout());
        assertEquals(0, panel.getTop());
    }

    /** Presses the panel's arrow, moves the finger by move and lifts it at lift, both from the press. */
    private static void press(View layout, float move, float lift) {
        View arrow = layout.findViewById(R.id.arrow);
        // The arrow's top is relative to its parent, so the parent's top is added to reach layout
        // coordinates.
        float x = arrow.getLeft() + arrow.getWidth() / 2f;
        float y = ((View) arrow.getParent()).getTop() + arrow.getTop() + arrow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move is sent only when it is nonzero, so press(layout, 0, 0) is a plain tap.
        if (move != 0) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + move, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + lift, 0));
        // Idling for a second lets posted work and animations settle before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cancelFromTheHostReachesTheStandIn() throws Exception {
        final CalApplyActivity activity = openApply();
        applyForProduct(activity);
        Store.ApplicationRecord app = backend.store().applications(record.id, Store.TYPE_CAL).get(0);

        // Cancelled after the product step, so an application exists for the cancel request to
        // reach.
        activity.findViewById(R.id.cancel).performClick();
        dialog(activity, "CancelDialog").getDialog().findViewById(R.id.btn_action_ok).performClick();
        waitFor(activity::isFinishing);
        assertTrue(app.cancelled);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
