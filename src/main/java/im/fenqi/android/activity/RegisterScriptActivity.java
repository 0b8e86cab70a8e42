package im.fenqi.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api2.ResponseCallback;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.LogUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Registers accounts in a loop for consecutive phone numbers after one button press. Each round
 * requests an SMS code, fetches the code's value through the API, then signs up with it.
 */
public class RegisterScriptActivity extends ActionBarActivity {
    @Bind(R.id.button) Button btnStart;
    private String tag = getClass().getSimpleName();
    /**
     * BigDecimal holds the 11-digit number exactly so it can be incremented. It is only ever sent
     * as its string form.
     */
    private BigDecimal phoneNumber;
    private RegisterHandler handler;
    private boolean logEnabled = true;
    private int counter = 0;
    private boolean running = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_script);
        ButterKnife.bind(this);
        // Starting number. Rounds continue while the number is below 13800138100, so 13800138002
        // through 13800138099 are used, 98 numbers in all.
        phoneNumber = new BigDecimal("13800138002");
        handler = new RegisterHandler();

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (running)
                    return;
                running = true;
                Message msg = new Message();
                // what 0 starts the chain at the SMS code request.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Created on the main thread, so every step runs there. The steps are what 0 (request code), 1
     * (fetch code value) and 2 (sign up). Each step queues the next only from its success
     * callback, so any failure stops the chain.
     */
    class RegisterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && running) {
                switch (msg.what) {
                    case 0: //获取验证码
                        FenqiApi.getInstance().requestValidationCode(phoneNumber.toString(), new BaseCallback<String>(RegisterScriptActivity.this) {
                            @Override
                            public void onFailed(int statusCode, String error, String url) {
                                if (logEnabled)
                                    LogUtils.debug(tag, "requestGetSmsCode onFailed " + error);
                                running = false;
                            }

                            @Override
                            public void onFinish() {
                                if (logEnabled)
                                    LogUtils.debug(tag, "requestGetSmsCode onFinish");
                            }

                            @Override
                            public void onSuccess(String result) {
                                if (logEnabled)
                                    LogUtils.debug(tag, "requestGetSmsCode onSuccess");
                                // The next step goes through the handler instead of being called
                                // here, so it runs on the handler's thread.
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        });
                        break;
                    case 1: //获取验证码值
                        FenqiApi.getInstance().getValidationCode(phoneNumber.toString(), new ResponseCallback<String>() {

                            @Override
                            public void onProgress(int progress, int total) {

                            }

                            @Override
                            public void onFailed(int statusCode, String error, String url, JSONObject errorObject) {
                                if (logEnabled)
                                    LogUtils.debug(tag, "get code onFailed " + error);
                                running = false;
                            }

                            @Override
                            public boolean isCanceled() {
                                return false;
                            }

                            @Override
                            public void onSuccess(String res) {
                                if (logEnabled)
                                    LogUtils.debug(tag, "get code onSuccess:" + res);
                                Message msg = new Message();
                                msg.what = 2;
                                // The code value travels to step 2 in obj.
                                msg.obj = res;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFinish() {
                                if (logEnabled)
                                    LogUtils.debug(tag, "get code onFinished");
                            }
                        });
                        break;
                    case 2://注册用户
                        Log.d(tag, "register user:" + msg.obj.toString());
                        // Every account gets the same password, "123456", plus the fetched code.
                        FenqiApi.getInstance().signUp(phoneNumber.toString(), "123456", msg.obj.toString(), new BaseCallback<User>(RegisterScriptActivity.this) {
                            @Override
                            public void onSuccess(User user) {
                                if (logEnabled)
                                    LogUtils.debug(tag, "sign up success:" + user.getId() + ",phone:" + phoneNumber.toString());

                                //号码递增
                                phoneNumber = phoneNumber.add(BigDecimal.ONE);

                                // Exclusive upper bound for the loop.
                                BigDecimal compareNumber = new BigDecimal("13800138100");


                                if (phoneNumber.compareTo(compareNumber) < 0) {
                                    Message msg2 = new Message();
                                    msg2.what = 0;
                                    // One second passes between rounds. After the bound is
                                    // reached, nothing more is queued.
                                    handler.sendMessageDelayed(msg2, 1000);
                                } else {
                                    running = false;
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg, String errorDescription, JSONObject result) {
                                if (logEnabled)
                                    LogUtils.debug(tag, "sign up success fail" + errorMsg);
                                running = false;
                            }

                            @Override
                            public void onFinish() {
                                if (logEnabled)
                                    LogUtils.debug(tag, "sign up success finish");

                            }

                            @Override
                            public void onProgress(int progress, int total) {

                            }
                        });
                        break;


                }
            }
        }
    }
}
