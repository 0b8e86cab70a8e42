package im.fenqi.android;

import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.StandInBackend;

import org.json.JSONObject;

import static org.junit.Assert.assertNotNull;

/**
 * Logs a user in through the app's own api, as LoginUseCodeFragment does: a login code for the
 * number, loginBySmsCode with the code the stand-in issued, getUser, saveUser.
 */
public final class SmsLogin {

    private SmsLogin() {
    }

    public static User logIn(StandInBackend backend, String mobile) throws Exception {
        FenqiApi api = FenqiApi.getInstance();
        Result<String> sent = new Result<>();
        api.requestAuthValidationCode(mobile, sent);
        sent.await();
        Result<User> login = new Result<>();
        api.loginBySmsCode(mobile, backend.store().smsCode(mobile), login);
        login.await();
        // A failed call leaves value null, so the assertion fails with the error text.
        assertNotNull(login.error, login.value);
        Result<User> user = new Result<>();
        api.getUser(login.value.getId(), user);
        user.await();
        assertNotNull(user.error + " " + backend.requestLog(), user.value);
        // The saved user carries the number used to log in, whatever getUser returned.
        user.value.setMobile(mobile);
        DataManager.getInstance().saveUser(user.value);
        return user.value;
    }

    /** Keeps what one api call answered. */
    public static class Result<T> implements ResponseCallback<T> {
        public volatile T value;
        public volatile String error;
        /**
         * A success may carry a null value, so this separate flag marks that the call answered at
         * all.
         */
        private volatile boolean answered;

        @Override
        public void onSuccess(T result) {
            value = result;
            answered = true;
        }

        @Override
        public void onFailed(int code, String message, String errorCode, JSONObject response) {
            error = code + " " + message + " " + errorCode;
            answered = true;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onProgress(int written, int total) {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        /**
         * Returns null after onFailed; fails through waitFor when there is no answer within ten
         * seconds.
         */
        public T await() throws Exception {
            AppTestBase.waitFor(() -> answered);
            return value;
        }
    }
}
