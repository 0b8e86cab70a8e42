package im.fenqi.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.R;
import im.fenqi.android.fragment.PhotoTestBase;
import im.fenqi.android.fragment.apply.ApplyCashloanHeadPhoto;
import im.fenqi.android.fragment.apply.UploadGroupPhoto;
import im.fenqi.android.fragment.apply.UploadHeadPhoto;
import im.fenqi.android.fragment.info.UploadNotice;
import im.fenqi.android.fragment.iou.UploadIOU;
import im.fenqi.standin.Store;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lender asks for photos again on a timeline event; tapping the row opens
 * ReUploadPictureActivity with the steps the event's parser picks, and each photo reaches the
 * stand-in as the bytes of the file the step sent.
 */
public class ReUploadPictureActivityTest extends PhotoTestBase {

    /** Taps the timeline row with the message on the main screen; returns what it started. */
    private Intent tapTimelineRow(String message) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        final View[] row = new View[1];
        // Measuring and layout repeat on every poll, because rows appear only after the timeline
        // loads and Robolectric lays nothing out by itself.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
                if (title != null && message.equals(title.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.select).performClick();
        // Tapping the row's select view starts ReUploadPictureActivity for a result; its intent is
        // returned so the test can build the activity directly.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ReUploadPictureActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void posEventAsksForHeadPhotoAndIou() throws Exception {
        installCameraApp();
        Store.UserRecord user = signIn("13800000021");
        Store.ApplicationRecord app = backend.store().addApplication(Store.TYPE_POS, user.id, new JSONObject(), "申请已提交");
        Store.EventRecord event = backend.store().event(user.id, app.eventId);
        event.message = "请重新上传照片";
        // Two bits, 0x01 and 0x10, yield two steps; the reason map is keyed "1", the decimal of
        // 0x01, and restCount 2 is the count shown in the reason text.
        event.appAction = 0x01 | 0x10;
        event.data.put("data", "{\"reuploadReason\":{\"1\":\"头像不清晰\"},\"restCount\":2}");

        ReUploadPictureActivity host = Robolectric.buildActivity(ReUploadPictureActivity.class,
                tapTimelineRow("请重新上传照片")).setup().get();
        assertArrayEquals(new String[] {UploadHeadPhoto.class.getName(), UploadIOU.class.getName()},
                host.getFragmentTags());
        assertEquals(host.getString(R.string.re_upload_reason, "头像不清晰", 2),
                ((TextView) host.findViewById(R.id.textView)).getText().toString());

        File head = systemCameraShot(host, jpeg(800, 600, Color.YELLOW));
        waitFor(() -> host.getShowingFragment() instanceof UploadIOU);
        // The head photo is stored on the user; the IOU below is stored on the application.
        assertArrayEquals(read(head.getPath()), user.photos.get("headPhoto"));

        File iou = systemCameraShot(host, jpeg(600, 800, Color.CYAN));
        waitFor(host::isFinishing);
        assertArrayEquals(read(iou.getPath()), app.photos.get("iouIdentifier"));
        assertEquals(0, event.appAction);
    }

    @Test
    public void paydayAndCashLoanEventsPickTheirOwnSteps() throws Exception {
        Store.UserRecord user = signIn("13800000022");
        Store.EventRecord pdl = backend.store().addEvent(user.id, Store.TYPE_PDL, Store.STATUS_SUBMITTED, "补充材料", null);
        pdl.appAction = 0x01 | 0x80 | 0x100;
        ReUploadPictureActivity pdlHost = Robolectric.buildActivity(ReUploadPictureActivity.class,
                ReUploadPictureActivity.getNewIntent(event(pdl))).setup().get();
        assertArrayEquals(new String[] {UploadHeadPhoto.class.getName(), UploadNotice.class.getName(),
                UploadGroupPhoto.class.getName()}, pdlHost.getFragmentTags());

        // A cash-loan head photo is taken in the app and goes to the application.
        Store.ApplicationRecord app = backend.store().addApplication(Store.TYPE_CAL, user.id, new JSONObject(), "现金贷申请");
        Store.EventRecord cal = backend.store().event(user.id, app.eventId);
        cal.message = "请重新上传头像";
        cal.appAction = 0x01;
        ReUploadPictureActivity host = Robolectric.buildActivity(ReUploadPictureActivity.class,
                tapTimelineRow("请重新上传头像")).setup().get();
        // The same bit 0x01 yields ApplyCashloanHeadPhoto on a cash-loan event, not
        // UploadHeadPhoto as on the POS event.
        assertArrayEquals(new String[] {ApplyCashloanHeadPhoto.class.getName()}, host.getFragmentTags());
        // This step uses the in-app CapturePhotoActivity, which is built and shot with, and its
        // result intent is then forwarded to the host.
        Intent capture = clickTakePhoto(host);
        assertEquals(CapturePhotoActivity.class.getName(), capture.getComponent().getClassName());
        CapturePhotoActivity camera = Robolectric.buildActivity(CapturePhotoActivity.class, capture).setup().get();
        shootWithCamera(camera, jpeg(480, 640, Color.MAGENTA));
        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(host).receiveResult(capture, android.app.Activity.RESULT_OK, result);
        waitFor(() -> app.photos.containsKey("headPhoto"));
        assertArrayEquals(read(result.getStringExtra("picture_path")), app.photos.get("headPhoto"));
        assertEquals(0, cal.appAction);
        // The cash-loan head photo lands only on the application; the user's photos stay empty.
        assertTrue(user.photos.isEmpty());
    }
}
