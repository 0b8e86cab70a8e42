/*
 * Checks that an account set on the DataManager singleton reads back with its uid and token, that
 * getUser derives the user from the account's JSON info, and that clearing the account leaves
 * none.
 */
package im.fenqi.android.session;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The store that every job rests on: the account table (the host setting: HostDialogTest).
 */
public class DataManagerTest extends AppTestBase {

    @Test
    public void keepsAnAccountUntilItIsCleared() {
        Account account = new Account();
        account.setUid("u1");
        account.setAccessToken("token-1");
        // The mobile asserted below exists only in this JSON, so getUser must build the User from
        // jsonInfo rather than from a separate field.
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
}
