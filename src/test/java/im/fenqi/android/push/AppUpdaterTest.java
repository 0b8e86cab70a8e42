package im.fenqi.android.push;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.activity.UserActivity;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The api clients send the app's version; an HTTP 405 reply opens AppUpdater's notice; its download fetches the stand-in's file,
 * which is no build of this app and is refused.
 */
public class AppUpdaterTest extends AppTestBase {

    @Test
    public void lowestVersionBelowTheAppsIsServedWithoutNotice() throws Exception {
        // Lower than the app's version, so the server serves requests normally.
        backend.data().setMinAppVersion("0.9");
        Store.UserRecord record = backend.store().addUser("13800000025", "secret1");
        logIn(record.mobile, "secret1");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, UserActivity.getNewIntent(new User(record.id)))
                .setup().get();
        TextView phone = (TextView) screen.findViewById(R.id.phone_number);
        // The phone number appears only if the profile request succeeded.
        waitFor(() -> record.mobile.equals(phone.getText().toString()));
        // No shown dialog may be the update notice, recognised by its update button.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.dummy_btn_update));
        }
    }

    @Test
    public void http405OffersUpdateAndRefusesForeignPackage() throws Exception {
        // The server wants a newer app than this one; the update file is on the stand-in.
        backend.data().setMinAppVersion("99.0");
        DataManager.getInstance().setBuildConfigValue("internal_download_path", backend.getUrl() + "/download/app.apk");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Registers 100000 blocks with 50000 free and 50000 available for external storage, so the
        // updater sees enough room to download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

        // A screen whose request gets the 405: the profile of a user whose number it must fetch.
        User user = new User();
        // A user that is not logged in; the screen must fetch its number, and that request is the
        // one answered with 405.
        user.setId("100001");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, UserActivity.getNewIntent(user)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dummy_btn_update) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The failed request leaves the phone field empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.phone_number)).getText().toString());

        notice.findViewById(R.id.dummy_btn_update).performClick();
        // Pressing update closes the notice, and a progress dialog takes its place.
        assertFalse(notice.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pb_download_progress));
        String refused = screen.getString(R.string.update_not_apk);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requestLog().contains("GET /download/app.apk"));
        // The rejected file is not kept in the downloads folder.
        assertFalse(new File(downloads, "maidanxia.apk").exists());
        // No installer or other activity is started for the rejected file.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
