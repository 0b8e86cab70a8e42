package im.fenqi.android.session;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The store that every job rests on: the account table and the host setting.
 */
public class DataManagerTest extends AppTestBase {

    @Test
    public void keepsAnAccountUntilItIsCleared() {
        Account account = new Account();
        account.setUid("u1");
        account.setAccessToken("token-1");
        account.setJsonInfo("{\"id\":\"u1\",\"mobile\":\"13800138000\"}");
        DataManager.getInstance().setAccount(account);

        Account stored = DataManager.getInstance().getAccount();
        assertEquals("u1", stored.getUid());
        assertEquals("token-1", stored.getAccessToken());
        User user = DataManager.getInstance().getUser();
        assertEquals("13800138000", user.getMobile());

        DataManager.getInstance().clearAccount();
        assertNull(DataManager.getInstance().getAccount());
    }

    @Test
    public void hostSettingIsReadBack() {
        DataManager.getInstance().setBuildConfigValue("host_pos", "http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", DataManager.getInstance().getBuildConfigValue("host_pos"));
        assertEquals(backend.getUrl(), DataManager.getInstance().getBuildConfigValue("host"));
    }
}
