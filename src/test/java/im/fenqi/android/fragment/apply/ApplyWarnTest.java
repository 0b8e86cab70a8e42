package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.activity.ApplyRootActivity;
import im.fenqi.android.activity.BankInfoActivity;
import im.fenqi.android.activity.ContactInfoActivity;
import im.fenqi.android.activity.PosApplyActivity;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApplyWarn in a POS application resumed from the timeline: ApplyRootActivity loads the
 * instalment from the stand-in and opens PosApplyActivity at ApplyWarn, which opens the first
 * screen the instalment's step status says is not done.
 */
public class ApplyWarnTest extends AppTestBase {

    private Store.UserRecord record;
    private Store.ApplicationRecord application;

    /** A user who logged in earlier, with a POS application in progress on the stand-in. */
    @Before
    public void signIn() {
        record = backend.store().addUser("13912345670", "secret1");
        Account account = new Account();
        account.setUid(record.id);
        account.setAccessToken(backend.store().openSession(record));
        User user = new User(record.id);
        user.setMobile(record.mobile);
        account.setJsonInfo(JSON.toJSONString(user));
        DataManager.getInstance().setAccount(account);
        application = backend.store().addApplication(Store.TYPE_POS, record.id, new JSONObject(), "submitted");
    }

    /** The timeline event relaunches the application; returns the screen ApplyWarn opens. */
    private IntentForResult resume(PosApplyActivity[] pos) throws Exception {
        Event event = new Event();
        event.setType(0);
        event.setStatus(0);
        event.setAction(0);
        ApplyRootActivity root = Robolectric.buildActivity(ApplyRootActivity.class,
                ApplyRootActivity.getNewIntent(event)).setup().get();
        final IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(root).getNextStartedActivityForResult()) != null);
        assertEquals(PosApplyActivity.class.getName(), started[0].intent.getComponent().getClassName());

        pos[0] = Robolectric.buildActivity(PosApplyActivity.class, started[0].intent).setup().get();
        assertTrue(pos[0].getShowingFragment() instanceof ApplyWarn);
        waitFor(() -> (started[0] = shadowOf(pos[0]).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    @Test
    public void resumedApplicationOpensTheFirstUnfinishedScreen() throws Exception {
        // ID info and photo done (step bit 1): the bank card comes next.
        record.grade = UserGrade.ID_INFO | UserGrade.ID_PHOTO;
        PosApplyActivity[] pos = new PosApplyActivity[1];
        IntentForResult next = resume(pos);
        System.out.println("screen: ApplyWarn opens " + next.intent.getComponent().getShortClassName());
        assertEquals(BankInfoActivity.class.getName(), next.intent.getComponent().getClassName());
        PosApplication app = next.intent.getParcelableExtra("application");
        assertEquals(application.id, app.getId());

        // The bank card done as well, with a bank that has no withholding (buckleFlag false):
        // the contacts screen comes next, handed the instalment, and UploadBuckle is dropped.
        record.grade |= UserGrade.BANK_CARD;
        next = resume(pos);
        System.out.println("screen: ApplyWarn opens " + next.intent.getComponent().getShortClassName());
        assertEquals(ContactInfoActivity.class.getName(), next.intent.getComponent().getClassName());
        Instalment instalment = next.intent.getParcelableExtra("instalment");
        assertEquals(application.id, instalment.getAppId());
        assertEquals(1 | 16, instalment.getStepStatus());
        // Contacts answered with the D1 group photo still wanted: the step after ApplyWarn is
        // that photo, not UploadBuckle.
        Bundle result = new Bundle();
        result.putBoolean("d1group", true);
        shadowOf(pos[0]).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("result_data", result));
        waitFor(() -> !(pos[0].getShowingFragment() instanceof ApplyWarn));
        assertTrue(pos[0].getShowingFragment() instanceof UploadPosD1GroupPhoto);
    }
}
