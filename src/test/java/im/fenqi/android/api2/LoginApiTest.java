/*
 * Calls FenqiApi directly and waits on its callbacks instead of screens. A password login must
 * store an account in DataManager. Later getUser calls must then be accepted by the backend, both
 * before and after the singleton is reset by reflection, which shows the saved token is sent each
 * time. A wrong password must leave no account.
 */
package im.fenqi.android.api2;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.model.Account;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Password login through LoginApi saves the account, and later calls (also after a
 * restart of the api) carry its access-token header.
 */
public class LoginApiTest extends AppTestBase {
    private static final String PHONE = "13700137000";

    /** Keeps what a call answered. */
    public static class Answer<T> implements ResponseCallback<T> {
        /**
         * answered turns true in both onSuccess and onFailed. Tests wait on it rather than on
         * onFinish.
         */
        public T value;
        public String error;
        public boolean answered;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            answered = true;
        }

        @Override
        public void onFailed(int code, String error, String responseBody, JSONObject data) {
            this.error = error;
            answered = true;
        }

        @Override
        public void onFinish() {
            // loopj parses JSON off the main thread: the finish may come before the answer.
        }

        @Override
        public void onProgress(int current, int max) {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    }

    /**
     * Fails on any server error, so a missing or wrong token shows up here as an assertion.
     */
    private User fetchUser(String id) throws Exception {
        Answer<User> answer = new Answer<>();
        FenqiApi.getInstance().getUser(id, answer);
        waitFor(() -> answer.answered);
        assertNull(answer.error);
        return answer.value;
    }

    @Test
    public void passwordLoginSavesTheAccountAndSendsItsToken() throws Exception {
        Store.UserRecord record = backend.store().addUser(PHONE, "123456");
        Answer<User> login = new Answer<>();
        FenqiApi.getInstance().login(PHONE, "123456", login);
        waitFor(() -> login.answered);

        assertEquals(record.id, login.value.getId());
        Account account = DataManager.getInstance().getAccount();
        assertEquals(record.id, account.getUid());
        // The saved token must be a session the store maps back to this user.
        assertEquals(record.id, backend.store().userForToken(account.getAccessToken()).id);
        assertEquals(PHONE, fetchUser(record.id).getMobile());

        // A restart builds the api afresh: the stored account's token goes out again.
        Field instance = FenqiApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(PHONE, fetchUser(record.id).getMobile());
    }

    @Test
    public void wrongPasswordSavesNothing() throws Exception {
        backend.store().addUser(PHONE, "123456");
        Answer<User> login = new Answer<>();
        FenqiApi.getInstance().login(PHONE, "654321", login);
        waitFor(() -> login.answered);

        // The server's message for a bad login reaches onFailed as the error.
        assertEquals("手机号或密码错误", login.error);
        assertNull(login.value);
        // No account is saved when the login fails.
        assertNull(DataManager.getInstance().getAccount());
    }
}
