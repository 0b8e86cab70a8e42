/*
 * Runs PersonInfoActivity's steps for a payday-loan application and a POS application, and checks
 * what lands in the user's record in the backend store. Each test creates an application in the
 * store and opens the activity with it. The helpers then go step by step, and before touching a
 * step each waits in waitForStep until the expected fragment is resumed with a view. The
 * payday-loan flow ends in PdlWorkInfo and the POS flow in WorkInfo; both pass through
 * confirmAndFinish, which checks the profile, the ID photo and the grade bits. The third test
 * stops at IdInfo to check that an ID number is refused.
 */
package im.fenqi.android.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.R;
import im.fenqi.android.fragment.PhotoTestBase;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.info.CheckIdInfo;
import im.fenqi.android.fragment.info.CheckPersonInfo;
import im.fenqi.android.fragment.info.IdCardTips;
import im.fenqi.android.fragment.info.IdInfo;
import im.fenqi.android.fragment.info.PdlWorkInfo;
import im.fenqi.android.fragment.info.QQInfo;
import im.fenqi.android.fragment.info.WorkInfo;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PersonInfoActivity as ApplyWarn opens it for a payday-loan (and a POS) application. The ID-card OCR
 * recognises nothing, so the name and ID number are typed in; marriage status comes from the
 * stand-in's enumType; work info takes a job from JobNamesFragment and a date joined from
 * DatePickerFragment; the stand-in ends up holding all of it with the grade bits.
 */
public class PersonInfoActivityTest extends PhotoTestBase {
    private static final String VALID_ID = "11010519491231002X";
    private static final String WRONG_CHECK_DIGIT_ID = "110105194912310021";

    /**
     * Set before each test and read live by confirmAndFinish, since the backend writes the uploads
     * into this same record.
     */
    private Store.UserRecord record;

    /** The phone's address book: WorkInfo and PdlWorkInfo need at least one readable contact. */
    public static class AddressBook extends DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // When no projection is asked for, a single _ID column is used.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[] {ContactsContract.CommonDataKinds.Phone._ID});
            Object[] row = new Object[cursor.getColumnCount()];
            // Exactly one row: the first column is 1 and any others stay null.
            row[0] = 1;
            cursor.addRow(row);
            return cursor;
        }
    }

    /** A user who logged in earlier through the app's own login. */
    @Before
    public void loggedIn() throws Exception {
        // signIn is inherited from PhotoTestBase; every test starts logged in as this number.
        record = signIn("13912345678");
    }

    private String newApplication(int type) {
        // The application has empty fields and the status "submitted"; only its id reaches the
        // model passed to the activity.
        return backend.store().addApplication(type, record.id, new JSONObject(), "submitted").id;
    }

    /** Opens the activity as ApplyWarn does, with the scanner of a payday-loan QR code. */
    private PersonInfoActivity open(Application application) {
        // Only payday loans get a scanner; a POS application passes null. PdlWorkInfo shows the
        // factory name from the scanner, while WorkInfo needs the company typed in.
        PaydayloanScanner scanner = null;
        if (application instanceof PaydayloanApplication) {
            scanner = new PaydayloanScanner();
            scanner.setFactoryName("示例电子厂");
        }
        Intent intent = PersonInfoActivity.getNewIntent(DataManager.getInstance().getUser(), scanner, application);
        return Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
    }

    /** IdCardTips: the OCR screen takes the photo with the camera app but recognises nothing. */
    private static void captureIdPhoto(PersonInfoActivity activity) throws Exception {
        assertTrue(activity.getShowingFragment() instanceof IdCardTips);
        // ocrShot, from PhotoTestBase, answers the capture activity named here; since nothing is
        // recognised, the flow moves on to IdInfo for typing.
        ocrShot(activity, "com.exidcard.CaptureActivity", true);
        waitForStep(activity, IdInfo.class);
    }

    private static View view(StepFragment step, int id) {
        return step.getView().findViewById(id);
    }

    private static void waitForStep(PersonInfoActivity activity, Class<?> step) throws Exception {
        // Resumed with a view, so that the setText and click calls that follow hit live views
        // instead of null.
        waitFor(() -> step.isInstance(activity.getShowingFragment()) && activity.getShowingFragment().isResumed()
                && activity.getShowingFragment().getView() != null);
    }

    /** IdInfo and CheckIdInfo: the name and number typed in, checked and uploaded with the photo. */
    private static void typeId(PersonInfoActivity activity) throws Exception {
        StepFragment step = activity.getShowingFragment();
        ((EditText) view(step, R.id.person_name)).setText("张 三");
        ((EditText) view(step, R.id.person_id)).setText(VALID_ID);
        // A name and a number that pass the check enable the button before anything is sent.
        assertTrue(view(step, R.id.btn_ok).isEnabled());
        view(step, R.id.btn_ok).performClick();

        waitForStep(activity, CheckIdInfo.class);
        step = activity.getShowingFragment();
        // The name, typed with an inner space, comes back without it, on the line above the ID
        // number.
        assertEquals("张三\n" + VALID_ID, ((TextView) view(step, R.id.check_info)).getText().toString());
        view(step, R.id.btn_ok).performClick();
    }

    /** QQInfo, marriage status from the stand-in's enumType, then its CheckPersonInfo. */
    private static void typeQqInfo(PersonInfoActivity activity) throws Exception {
        waitForStep(activity, QQInfo.class);
        StepFragment step = activity.getShowingFragment();
        final Spinner marital = (Spinner) view(step, R.id.person_marital_status);
        waitFor(() -> marital.getAdapter() != null);
        // Five choices come from the backend's enumType. Position 2 is stored as marriageStatus 1
        // (see confirmAndFinish), so list positions are not the stored values.
        assertEquals(5, marital.getAdapter().getCount());
        marital.setSelection(2);
        ((EditText) view(step, R.id.person_qq)).setText("123456789");
        ((EditText) view(step, R.id.live_now)).setText("深圳市宝安区福永街道 18 号");
        assertTrue(view(step, R.id.btn_ok).isEnabled());
        view(step, R.id.btn_ok).performClick();

        waitForStep(activity, CheckPersonInfo.class);
        view(activity.getShowingFragment(), R.id.btn_ok).performClick();
    }

    /** The job view opens JobNamesFragment in SelectActivity; 销售 (value 5) is picked there. */
    private static void pickJob(PersonInfoActivity activity, StepFragment step) throws Exception {
        view(step, R.id.job).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Type 1 makes SelectActivity show the job list.
        assertEquals(1, pick.getIntExtra("type", -1));
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
        final ViewGroup grid = (ViewGroup) select.findViewById(R.id.grid);
        waitFor(() -> grid.getChildCount() > 0);
        // Rows of two per group: the second group's first row holds 文员 and 销售.
        grid.getChildAt(2).findViewById(android.R.id.text2).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The two activities are built separately, so SelectActivity's result is passed back to
        // PersonInfoActivity by hand with the original intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("销售", ((TextView) view(step, R.id.job)).getText().toString());
    }

    /** The last CheckPersonInfo uploads the person and work info and ends the activity. */
    private void confirmAndFinish(PersonInfoActivity activity) throws Exception {
        waitForStep(activity, CheckPersonInfo.class);
        view(activity.getShowingFragment(), R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        System.out.println("stand-in user: " + record.profile + " grade " + record.grade);
        assertEquals("张三", record.profile.getString("idName"));
        assertEquals(VALID_ID, record.profile.getString("idNumber"));
        assertEquals("123456789", record.profile.getString("qq"));
        // The address typed with spaces around 18 is stored without them, as the name was.
        assertEquals("深圳市宝安区福永街道18号", record.profile.getString("livingAddress"));
        assertEquals(1, record.profile.getIntValue("marriageStatus"));
        assertEquals(5, record.profile.getIntValue("jobPositionType"));
        assertTrue(record.photos.containsKey("idPhoto"));
        // The grade is masked with these four bits, so other bits may be set or clear without
        // failing the check.
        int bits = UserGrade.ID_INFO | UserGrade.ID_PHOTO | UserGrade.PERSON_INFO | UserGrade.WORK_INFO;
        assertEquals(bits, record.grade & bits);
    }

    @Test
    public void typedIdAndWorkInfoReachTheStandIn() throws Exception {
        PersonInfoActivity activity = open(new PaydayloanApplication(newApplication(Store.TYPE_PDL)));
        // Prints the step tags the activity set up for this application type.
        System.out.println("screen: PersonInfoActivity steps " + java.util.Arrays.toString(activity.getFragmentTags()));
        captureIdPhoto(activity);
        typeId(activity);
        typeQqInfo(activity);

        // PdlWorkInfo: the factory from the QR code, a leader's phone, a job and a date joined.
        waitForStep(activity, PdlWorkInfo.class);
        StepFragment step = activity.getShowingFragment();
        assertEquals("示例电子厂", ((TextView) view(step, R.id.company_name)).getText().toString());
        ((EditText) view(step, R.id.leader_phone)).setText("13800138000");
        pickJob(activity, step);

        // Registered before the date is confirmed, because the work step reads the address book;
        // the POS test does the same before it opens the activity.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        view(step, R.id.job_entry).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months are zero-based, so month 2 appears as 03 in the field.
        date.updateDate(2015, 2, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TextView joined = (TextView) view(step, R.id.job_entry);
        // Only year and month are kept; the day picked is dropped.
        waitFor(() -> "2015-03".equals(joined.getText().toString()));
        assertTrue(view(step, R.id.btn_ok).isEnabled());
        view(step, R.id.btn_ok).performClick();

        confirmAndFinish(activity);
        assertEquals("示例电子厂", record.profile.getString("companyName"));
        assertEquals("13800138000", record.profile.getString("leaderPhone"));
        assertEquals("2015-03", record.profile.getString("dateJoined"));
    }

    /** A POS application's list: WorkInfo takes a company and its phone instead. */
    @Test
    public void posListTakesCompanyPhone() throws Exception {
        // Registered before opening, so WorkInfo finds its contact.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        PersonInfoActivity activity = open(new PosApplication(newApplication(Store.TYPE_POS)));
        captureIdPhoto(activity);
        typeId(activity);
        typeQqInfo(activity);

        waitForStep(activity, WorkInfo.class);
        StepFragment step = activity.getShowingFragment();
        ((EditText) view(step, R.id.company_name)).setText("示例科技有限公司");
        ((EditText) view(step, R.id.company_phone)).setText("0755-12345678");
        pickJob(activity, step);
        assertTrue(view(step, R.id.btn_ok).isEnabled());
        view(step, R.id.btn_ok).performClick();

        confirmAndFinish(activity);
        assertEquals("示例科技有限公司", record.profile.getString("companyName"));
        assertEquals("0755-12345678", record.profile.getString("companyPhone"));
    }

    @Test
    public void wrongCheckDigitIsRefusedWithItsMessage() throws Exception {
        PersonInfoActivity activity = open(new PaydayloanApplication(newApplication(Store.TYPE_PDL)));
        captureIdPhoto(activity);
        StepFragment step = activity.getShowingFragment();
        EditText name = (EditText) view(step, R.id.person_name);
        EditText id = (EditText) view(step, R.id.person_id);
        name.setText("张三");
        // Focus goes to the ID field and then back to the name, so the ID field loses focus and
        // its check runs, setting the error below.
        id.requestFocus();
        id.setText(WRONG_CHECK_DIGIT_ID);
        name.requestFocus();

        // WRONG_CHECK_DIGIT_ID differs from VALID_ID only in its last character, and that alone
        // keeps the button disabled.
        assertFalse(view(step, R.id.btn_ok).isEnabled());
        assertEquals(activity.getString(R.string.error_invalid_id), String.valueOf(id.getError()));
        // Nothing was uploaded: the record still has no idNumber.
        assertNull(record.profile.getString("idNumber"));
    }
}
