package im.fenqi.android.fragment.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.activity.DebugActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.LoginApiTest.Answer;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.StandInBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Host setting: HostDialog shows the host in use; the host typed in is saved to the "dev"
 * preferences, and the next request goes there.
 */
public class HostDialogTest extends AppTestBase {

    @Test
    public void savedHostIsReadBackAndUsed() throws Exception {
        // A second server, so that which one logs the validation-code request shows which host the
        // app used; the finally block stops it even when an assertion fails.
        StandInBackend other = StandInBackend.start(0);
        try {
            FragmentActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
            // A one-element array, because the anonymous listener must reach a dialog that only
            // exists once newInstance returns, and a captured local has to be effectively final.
            HostDialog[] dialog = new HostDialog[1];
            // The developer menu's listener: keep the typed host under the dialog's host type.
            dialog[0] = HostDialog.newInstance(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataManager.getInstance().setBuildConfigValue("host", dialog[0].getEditText().getText().toString());
                    dialog[0].dismiss();
                }
            }, "host");
            dialog[0].show(activity.getSupportFragmentManager(), "host");
            // The dialog builds its view after show returns, so the edit text stays null until
            // then.
            waitFor(() -> dialog[0].getEditText() != null);

            assertEquals(backend.getUrl(), dialog[0].getEditText().getText().toString());
            dialog[0].getEditText().setText(other.getUrl());
            dialog[0].getDialog().findViewById(R.id.btn_action).performClick();
            waitFor(() -> !dialog[0].isAdded());

            assertEquals(other.getUrl(), DataManager.getInstance().getBuildConfigValue("host"));
            // Saving "host" leaves the separate "host_pos" key still pointing at the original
            // backend.
            assertEquals(backend.getUrl(), DataManager.getInstance().getBuildConfigValue("host_pos"));
            Answer<String> answer = new Answer<>();
            FenqiApi.getInstance().requestValidationCode("13800138000", answer);
            waitFor(() -> answer.answered);
            assertNull(answer.error);
            assertNotNull(other.store().smsCode("13800138000"));
            // Together with the stored code on the other server, an empty log here shows the
            // request went only to the new host.
            assertTrue(backend.requestLog().stream().noneMatch(r -> r.contains("validationCode")));
        } finally {
            other.stop();
        }
    }
}
