package im.fenqi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.R;
import im.fenqi.android.fragment.CardCapture;
import im.fenqi.android.fragment.PhotoTestBase;
import im.fenqi.android.fragment.apply.CaptureMe;
import im.fenqi.android.fragment.apply.ShowPosD1GroupError;
import im.fenqi.android.fragment.apply.UploadGroupPhoto;
import im.fenqi.android.fragment.apply.UploadPosD1GroupPhoto;
import im.fenqi.android.fragment.bank.UploadBankPhoto;
import im.fenqi.android.fragment.info.UploadAllWorkCard;
import im.fenqi.android.fragment.info.UploadIdPhoto;
import im.fenqi.android.fragment.info.UploadNotice;
import im.fenqi.android.fragment.social.SocialAccounts;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PosApplication;
import im.fenqi.standin.Store;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The re-upload steps a timeline event's action bits pick (payday loan: ID, bank card,
 * job certificates, notice form, group photo; POS: the D1 group photo), each photo reaching the
 * stand-in with the bytes of the file the step sent; and CaptureMeActivity's own shot.
 */
public class ReUploadStepsTest extends PhotoTestBase {

    @Test
    public void paydayEventWalksIdBankCertificatesNoticeAndGroupPhoto() throws Exception {
        installCameraApp();
        Store.UserRecord user = signIn("13800000023");
        Store.EventRecord record = backend.store().addEvent(user.id, Store.TYPE_PDL, Store.STATUS_SUBMITTED, "补充材料", null);
        // The bits are ORed, so the order they are written in has no effect; the step order
        // asserted below comes from the activity.
        record.appAction = 0x02 | 0x04 | 0x40 | 0x100 | 0x80;
        ReUploadPictureActivity host = Robolectric.buildActivity(ReUploadPictureActivity.class,
                ReUploadPictureActivity.getNewIntent(event(record))).setup().get();
        assertArrayEquals(new String[] {UploadIdPhoto.class.getName(), UploadBankPhoto.class.getName(),
                UploadAllWorkCard.class.getName(), UploadNotice.class.getName(), UploadGroupPhoto.class.getName()},
                host.getFragmentTags());

        // systemCameraShot returns the file sent; the test waits for the next step before
        // comparing it with the bytes stored under the step's key.
        File id = systemCameraShot(host, jpeg(800, 500, Color.RED));
        waitFor(() -> host.getShowingFragment() instanceof UploadBankPhoto);
        assertArrayEquals(read(id.getPath()), user.photos.get("idPhoto"));

        File bank = systemCameraShot(host, jpeg(850, 540, Color.BLUE));
        waitFor(() -> host.getShowingFragment() instanceof UploadAllWorkCard);
        assertArrayEquals(read(bank.getPath()), user.photos.get("bankPhoto"));

        // Every job certificate the stand-in asks for is shot again before Next opens.
        View certificatesStep = host.getShowingFragment().getView();
        LinearLayout rows = (LinearLayout) certificatesStep.findViewById(R.id.root);
        waitFor(() -> rows.getChildCount() == 2);
        View next = certificatesStep.findViewById(R.id.next);
        File[] certificates = new File[2];
        for (int i = 0; i < 2; i++) {
            // Next is checked before each of the two shots and stays disabled until every row has
            // its own.
            assertFalse(next.isEnabled());
            rows.getChildAt(i).performClick();
            // Each row opens the camera for a result, answered by cameraAnswers with a different
            // colour per row so the two files differ.
            Intent shoot = shadowOf(host).getNextStartedActivityForResult().intent;
            certificates[i] = cameraAnswers(host, shoot, jpeg(600, 400, i == 0 ? Color.GREEN : Color.GRAY));
        }
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> host.getShowingFragment() instanceof UploadNotice);
        // The first row's file is stored under the first attachment key and the second row's under
        // the second.
        assertArrayEquals(read(certificates[0].getPath()), user.photos.get("attachment-1-工牌"));
        assertArrayEquals(read(certificates[1].getPath()), user.photos.get("attachment-2-工资条"));

        File notice = systemCameraShot(host, jpeg(600, 900, Color.WHITE));
        waitFor(() -> host.getShowingFragment() instanceof UploadGroupPhoto);
        assertArrayEquals(read(notice.getPath()), user.photos.get("eNoticeForm"));

        File group = systemCameraShot(host, jpeg(900, 600, Color.CYAN));
        waitFor(host::isFinishing);
        assertArrayEquals(read(group.getPath()), user.photos.get("groupPhoto"));
        assertEquals(0, record.appAction);
    }

    @Test
    public void posEventAsksForTheD1GroupPhotoOfItsApplication() throws Exception {
        installCameraApp();
        Store.UserRecord user = signIn("13800000024");
        Store.ApplicationRecord app = backend.store().addApplication(Store.TYPE_POS, user.id, new JSONObject(), "申请已提交");
        Store.EventRecord record = backend.store().event(user.id, app.eventId);
        // One bit gives the single step UploadPosD1GroupPhoto; the reason map is keyed "128", the
        // decimal of 0x80.
        record.appAction = 0x80;
        record.data.put("data", "{\"reuploadReason\":{\"128\":\"合影不清晰\"},\"restCount\":1}");
        ReUploadPictureActivity host = Robolectric.buildActivity(ReUploadPictureActivity.class,
                ReUploadPictureActivity.getNewIntent(event(record))).setup().get();
        assertTrue(host.getShowingFragment() instanceof UploadPosD1GroupPhoto);
        assertEquals(host.getString(R.string.re_upload_reason, "合影不清晰", 1),
                ((TextView) host.findViewById(R.id.textView)).getText().toString());

        File group = systemCameraShot(host, jpeg(900, 600, Color.YELLOW));
        waitFor(host::isFinishing);
        // The D1 group photo goes to the application, and nothing is stored on the user.
        assertArrayEquals(read(group.getPath()), app.photos.get("d1GroupPhoto"));
        assertEquals(0, record.appAction);
        assertTrue(user.photos.isEmpty());
    }

    /**
     * After WeChat, a POS application's D1 group check fails: the error screen shows the
     * stand-in's message, and OK asks again.
     */
    @Test
    public void failedD1GroupCheckShowsTheErrorAndBackLeaves() throws Exception {
        signIn("13800000025");
        Instalment instalment = new Instalment();
        instalment.setStepStatus(32);
        ContactInfoActivity host = Robolectric.buildActivity(ContactInfoActivity.class,
                ContactInfoActivity.getNewIntent(new PosApplication("no-such-application"), instalment)).setup().get();
        assertTrue(host.getShowingFragment() instanceof SocialAccounts);
        host.findViewById(R.id.btn_ok).performClick();
        // The SocialAccounts step starts a login screen for a result; answering RESULT_OK with no
        // data moves the flow on to the check.
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> host.getShowingFragment() instanceof ShowPosD1GroupError);
        TextView error = (TextView) host.getShowingFragment().getView().findViewById(R.id.error);
        assertEquals("申请不存在", error.getText().toString());

        // Clearing the text first makes the wait below show that OK fetched the message again
        // rather than leaving the old one in place.
        error.setText("");
        host.getShowingFragment().getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "申请不存在".equals(error.getText().toString()));
        assertTrue(host.getShowingFragment() instanceof ShowPosD1GroupError);
        // No result_data bundle is set while the check keeps failing.
        assertNull(host.getBundle().getBundle("result_data"));

        // Reached from an instalment, the error screen offers no way back: back leaves the flow.
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    /** Nothing in the app opens CaptureMeActivity: its back-camera shot comes back as me.jpg. */
    @Test
    public void captureMeReturnsItsShotUpright() throws Exception {
        CaptureMeActivity host = Robolectric.buildActivity(CaptureMeActivity.class).setup().get();
        assertTrue(host.getShowingFragment() instanceof CaptureMe);

        // The 640x480 shot is wider than it is tall.
        CardCapture capture = shootWithCamera(host, jpeg(640, 480, Color.MAGENTA));

        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        String path = shadowOf(host).getResultIntent().getStringExtra("picture_path");
        assertEquals(savedShot(capture), path);
        assertEquals("me.jpg", new File(path).getName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Only the bounds are decoded; a height greater than the width shows the landscape shot
        // was turned upright before saving.
        assertTrue(bounds.outHeight > bounds.outWidth);
    }
}
