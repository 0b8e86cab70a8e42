/*
 * Drives the payday-loan repayment screen against the in-process backend. borrow() creates a user,
 * logs in through FenqiApi, applies for a loan and confirms the transfer by SMS code, so that a
 * bill exists. openFromTimeline() or open() then builds PDLRepaymentActivity and waits until the
 * sum label is filled. The first test checks the bill shown, submits a new sum and reopens the
 * screen to see it; the second types out-of-range and over-precise sums and checks that no
 * repayment request reaches the backend. borrow() runs first in each test because openFromTimeline
 * reads the user that borrow saves into DataManager.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.fenqi.android.App;
import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.SmsLogin.Result;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.UploadEventParser;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The repayment screen, opened from the loan's timeline event (EventActionHandler), shows the bill the stand-in works out, and changes the sum to be withheld within its range.
 */
public class PDLRepaymentActivityTest extends AppTestBase {
    private static final String MOBILE = "13812345678";
    /**
     * Serves both as the login password and as the pay password passed to putMoneyTransfer.
     */
    private static final String PASSWORD = "123456";

    // The default product: 1000 yuan for 14 days at 0.1% a day is 1014 due; at least 20% of it.
    private static final double TOTAL = 1014;
    /**
     * Twenty percent of 1014 is 202.8; the expected minimum is 203, the next whole yuan. It is a
     * double because the format strings below take it that way.
     */
    private static final double MIN = 203;

    @Test
    public void showsTheBillAndChangesTheSum() throws Exception {
        Store.UserRecord user = borrow();
        PDLRepaymentActivity screen = openFromTimeline();
        // Sums are shown with two decimals and the 元 suffix; the input field starts at the full
        // total, without the suffix.
        assertEquals("1014.00元", text(screen, R.id.tv_content_sum));
        assertEquals("203.00元", text(screen, R.id.tv_content_repayment_min));
        assertEquals("1014.00", text(screen, R.id.et_content_repayment));
        // The hint is built from the same format resource with MIN and TOTAL, so it matches
        // whatever formatting that resource applies.
        assertEquals(screen.getString(R.string.str_repayment_section, MIN, TOTAL), text(screen, R.id.tv_content_inputhint));

        ((EditText) screen.findViewById(R.id.et_content_repayment)).setText("500");
        Button modify = (Button) screen.findViewById(R.id.btn_modify_repaymentsum);
        // 500 lies between 203 and 1014, so the button is enabled.
        assertTrue(modify.isEnabled());
        modify.performClick();
        // The screen finishes itself once the request returns, so the toast and the record checked
        // below are read only after that.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.str_set_repayment_success), ShadowToast.getTextOfLatestToast());
        // The record borrow() returned is the backend's own object, so the saved sum shows up here
        // without another fetch.
        assertEquals(500.0, user.customizedRepayment, 0.001);

        // Opened again, the screen shows the new bill.
        PDLRepaymentActivity again = open();
        assertEquals("500.00", text(again, R.id.et_content_repayment));
    }

    @Test
    public void sumOutOfRangeIsRefusedWithoutARequest() throws Exception {
        borrow();
        PDLRepaymentActivity screen = open();
        EditText sum = (EditText) screen.findViewById(R.id.et_content_repayment);
        Button modify = (Button) screen.findViewById(R.id.btn_modify_repaymentsum);

        sum.setText("100");
        // 100 is below the 203 minimum, so the hint switches to the undersize text with MIN filled
        // in.
        assertEquals(screen.getString(R.string.str_repayment_undersize, MIN), text(screen, R.id.tv_content_inputhint));
        assertFalse(modify.isEnabled());

        sum.setText("2000");
        // 2000 is above the 1014 total, so the oversize text is shown and the button stays
        // disabled.
        assertEquals(screen.getString(R.string.str_repayment_oversize, TOTAL), text(screen, R.id.tv_content_inputhint));
        assertFalse(modify.isEnabled());

        // Three decimals are cut to two as they are typed.
        sum.setText("300.125");
        // Truncated, not rounded: .125 becomes .12, not .13.
        assertEquals("300.12", sum.getText().toString());
        // 300.12 is in range, so the button is enabled again after the two refused values.
        assertTrue(modify.isEnabled());

        // No logged request may contain /repayment: neither the refused values nor the valid one
        // sent anything.
        for (String request : backend.requestLog()) {
            assertFalse(request, request.contains("/repayment"));
        }
        // customizedRepayment is still null here, unlike the first test, where it became 500.
        assertNull(backend.store().user(DataManager.getInstance().getUser().getId()).customizedRepayment);
    }

    /**
     * A user who logged in with the app, applied for 1000 yuan over 14 days and confirmed the
     * transfer with the password and the SMS code the stand-in sent: the loan now has a bill.
     */
    private Store.UserRecord borrow() throws Exception {
        Store.UserRecord record = backend.store().addUser(MOBILE, PASSWORD);
        record.profile.put("idName", "张三");
        FenqiApi api = FenqiApi.getInstance();
        Result<User> login = new Result<>();
        api.login(MOBILE, PASSWORD, login);
        // await() blocks until the callback and returns the value, or null on failure; the error
        // text becomes the assertion message.
        assertTrue(login.error, login.await() != null);
        Result<User> user = new Result<>();
        api.getUser(login.value.getId(), user);
        // getTimeline and MainActivity's intent read the user and account from DataManager, so the
        // fetched user is saved there.
        DataManager.getInstance().saveUser(user.await());

        PaydayloanApplication application = new PaydayloanApplication();
        application.setUserId(record.id);
        application.setPrincipal(1000);
        application.setLoanDay(14);
        Result<String> id = new Result<>();
        api.addApplication(application, id);
        assertTrue(id.error, id.await() != null);
        Result<String> transfer = new Result<>();
        // The order is transfer, then code request, then validation. The code is read straight
        // from the backend store for the validation call, so it must have been requested first.
        api.putMoneyTransfer(id.value, PASSWORD, transfer);
        transfer.await();
        Result<String> sent = new Result<>();
        api.requestValidationCode(MOBILE, sent);
        sent.await();
        Result<String> confirmed = new Result<>();
        api.validationCode(id.value, MOBILE, backend.store().smsCode(MOBILE), confirmed);
        confirmed.await();
        // Only the last step's error is checked; the earlier awaits only wait for completion.
        assertNull(confirmed.error);
        return record;
    }

    /** The loan's event on the timeline, acted on by MainActivity as a tapped notification is. */
    private PDLRepaymentActivity openFromTimeline() throws Exception {
        Result<Event[]> timeline = new Result<>();
        FenqiApi.getInstance().getTimeline(DataManager.getInstance().getUser(), "201701010000", timeline);
        Event bill = null;
        // If several events qualify, the last one wins. If none qualifies, bill stays null and
        // MainActivity receives a null event.
        for (Event event : timeline.await()) {
            if (UploadEventParser.couldViewRepaymentBill(event)) {
                bill = event;
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getNewIntent(DataManager.getInstance().getAccount(), bill)).setup().get();
        // Robolectric only records the start; open(started) then builds the screen from that exact
        // intent, so it gets the extras the timeline route sets.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PDLRepaymentActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    private PDLRepaymentActivity open() throws Exception {
        // An intent with no extras, as a plain start of the screen would be.
        return open(new Intent(App.getInstance(), PDLRepaymentActivity.class));
    }

    private PDLRepaymentActivity open(Intent intent) throws Exception {
        PDLRepaymentActivity screen = Robolectric.buildActivity(PDLRepaymentActivity.class, intent).setup().get();
        // The 元 suffix appears only once the bill has loaded; before that, the text checks in the
        // tests would fail.
        waitFor(() -> text(screen, R.id.tv_content_sum).endsWith("元"));
        return screen;
    }

    private static String text(PDLRepaymentActivity screen, int id) {
        // EditText is a TextView, so this also reads the input field.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
