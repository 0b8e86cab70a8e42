package im.fenqi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.R;
import im.fenqi.android.fragment.PhotoTestBase;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.bank.BankCardTips;
import im.fenqi.android.fragment.bank.BankInfo;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.model.ValidateBank;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BankInfoActivity as ApplyWarn opens it for a POS application. The bank-card OCR
 * recognises nothing, so the number is typed twice; validateBank names the bank; submit stores
 * the card and its photo on the stand-in.
 */
public class BankInfoActivityTest extends PhotoTestBase {
    private static final String ICBC_CARD = "6222020200112233445";

    private Store.UserRecord record;

    /** A user who logged in earlier and has done the ID step (the bank step needs the ID name). */
    @Before
    public void loggedIn() throws Exception {
        record = backend.store().addUser("13912345679", PASSWORD);
        record.profile.put("idName", "张三");
        logIn(record.mobile, PASSWORD);
    }

    /** Opens the activity at BankCardTips, as ApplyWarn does. */
    private BankInfoActivity open() {
        String appId = backend.store().addApplication(Store.TYPE_POS, record.id, new JSONObject(), "submitted").id;
        Intent intent = BankInfoActivity.getNewIntent(DataManager.getInstance().getUser(), new PosApplication(appId), null);
        BankInfoActivity activity = Robolectric.buildActivity(BankInfoActivity.class, intent).setup().get();
        assertTrue(activity.getShowingFragment() instanceof BankCardTips);
        return activity;
    }

    /** Passes BankCardTips: the OCR screen takes the photo with the camera app and reads no number. */
    private BankInfoActivity openAtBankInfo() throws Exception {
        BankInfoActivity activity = open();
        ocrShot(activity, "dalravex.bankcard.CardRecoActivity", true);
        waitFor(() -> activity.getShowingFragment() instanceof BankInfo && activity.getShowingFragment().isResumed());
        return activity;
    }

    private static View view(StepFragment step, int id) {
        return step.getView().findViewById(id);
    }

    /** The finger lifts on the confirmation field: BankInfo validates the first number then. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void cardTypedTwiceIsValidatedAndStored() throws Exception {
        BankInfoActivity activity = openAtBankInfo();
        StepFragment step = activity.getShowingFragment();
        assertEquals("张三", ((TextView) view(step, R.id.bankcard_name)).getText().toString());
        EditText number = (EditText) view(step, R.id.bankcard_id);
        EditText again = (EditText) view(step, R.id.bankcard_id2);
        final TextView bank = (TextView) view(step, R.id.btn_info);

        number.setText(ICBC_CARD);
        touch(again);
        waitFor(() -> bank.getVisibility() == View.VISIBLE);
        assertEquals("中国工商银行", bank.getText().toString());
        System.out.println("screen: BankInfo, bank " + bank.getText());
        again.setText(ICBC_CARD);
        assertTrue(view(step, R.id.btn_ok).isEnabled());
        view(step, R.id.btn_ok).performClick();

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ValidateBank result = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("中国工商银行", result.getBankName());
        assertEquals(1, record.bankCards.size());
        assertEquals(ICBC_CARD, record.bankCards.get(0).getString("bankCardAccount"));
        assertEquals("中国工商银行", record.bankCards.get(0).getString("bankName"));
        assertTrue(record.photos.containsKey("bankPhoto"));
        int bits = UserGrade.BANK_CARD | UserGrade.PENDING;
        assertEquals(bits, record.grade & bits);
    }

    @Test
    public void posLayoutStaysWhenTheScreenIsRecreated() throws Exception {
        String appId = backend.store().addApplication(Store.TYPE_POS, record.id, new JSONObject(), "submitted").id;
        Intent intent = BankInfoActivity.getNewIntent(DataManager.getInstance().getUser(), new PosApplication(appId), null);
        ActivityController<BankInfoActivity> controller = Robolectric.buildActivity(BankInfoActivity.class, intent).setup();
        assertNotNull(controller.get().findViewById(R.id.qr));
        // The screen turns: the activity is built again from the same intent.
        controller.recreate();
        assertNotNull(controller.get().findViewById(R.id.qr));
    }

    @Test
    public void cancelledPhotoOrMismatchedOrUnknownCardsAreRefused() throws Exception {
        // The camera app cancelled: the tips step stays, and its button starts the OCR again.
        BankInfoActivity activity = open();
        ocrShot(activity, "dalravex.bankcard.CardRecoActivity", false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getShowingFragment() instanceof BankCardTips);
        Thread.sleep(1100);
        ocrShot(activity, "dalravex.bankcard.CardRecoActivity", true);
        waitFor(() -> activity.getShowingFragment() instanceof BankInfo && activity.getShowingFragment().isResumed());
        StepFragment step = activity.getShowingFragment();
        EditText number = (EditText) view(step, R.id.bankcard_id);
        EditText again = (EditText) view(step, R.id.bankcard_id2);
        TextView bank = (TextView) view(step, R.id.btn_info);

        // A card of no bank the stand-in knows: its message, no bank name.
        number.setText("9999888877776666");
        touch(again);
        waitFor(() -> "暂不支持该银行的银行卡".equals(shownMessage(activity)) && !activity.isShowingProgress());
        assertEquals(View.GONE, bank.getVisibility());

        // A known card confirmed with another number: the code's own message, submit stays off.
        number.setText(ICBC_CARD);
        touch(again);
        waitFor(() -> bank.getVisibility() == View.VISIBLE);
        again.requestFocus();
        again.setText("6222020200112233446");
        number.requestFocus();
        assertEquals(activity.getString(R.string.error_bank2), String.valueOf(again.getError()));
        assertFalse(view(step, R.id.btn_ok).isEnabled());
        assertTrue(record.bankCards.isEmpty());
    }
}
