/*
 * Entry screen of an apply flow, which turns a QR code into the next application screen. Pressing
 * OK uses a qr_code extra when one is present; otherwise it opens ScanCodeActivity as request 1. A
 * logged-out user is first sent to LoginActivity as request 2. Then the user id and code go to
 * FenqiApi.scanner, and the returned Scanner supplies the intent launched as request 3. On each
 * resume, a qualifying event extra can instead load the user's instalment and relaunch its apply
 * screen. The pending code is kept in qrCode across login and saved state, and the result of
 * request 3 is passed back to this activity's caller.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.model.Event;
import im.fenqi.android.model.EventActionHandler;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;

public class ApplyRootActivity extends ProgressActivity {

    /**
     * Code waiting for login or for the scanner call. It is saved and restored with the instance
     * state under "qr_code".
     */
    private String qrCode;

    private void loadInstalment() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Event event = intent.getParcelableExtra("event");
        if (!EventActionHandler.ShouldReLaunchApply(event)) {
            return;
        }
        // The event is removed after it is accepted, so later calls from onResume return early and
        // the instalment loads once per delivered event.
        intent.removeExtra("event");
        User user = DataManager.getInstance().getUser();
        if (user == null) {
            return;
        }

        showProgress(true);
        FenqiApi.getInstance().getUserInstalment(user, new BaseCallback<Instalment>(this) {
            @Override
            public void onFailed(int errorCode, String message, String errorId) {
                showToast(message);
            }

            @Override
            public void onFinish() {
                showProgress(false);
            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onSuccess(Instalment instalment) {
                // An instalment without an app id only logs, and the screen stays open. Otherwise
                // the scanner's apply intent is launched as request 3, and if there is no scanner
                // or no intent the screen closes.
                String app_id = instalment.getAppId();
                if (TextUtils.isEmpty(app_id)) {
                    LogUtils.e("ApplyRootActivity", "app id is null");
                } else {
                    Scanner scanner = instalment.Scanner();
                    if (scanner != null) {
                        Intent intent = scanner.getApplyIntent();
                        if (intent != null) {
                            startActivityForResult(intent, 3);
                            return;
                        }
                    }
                    finish();
                }
            }
        });
    }

    private void handleQrCode(final String qrCodeContent) {
        // The code is stored first because, after the login round trip, onActivityResult case 2
        // has only this field to read it from.
        qrCode = qrCodeContent;

        User user = DataManager.getInstance().getUser();
        if (user == null) {
            startActivityForResult(LoginActivity.getNewIntent(), 2);
        } else {
            getScanner(user.getId(), qrCode);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.authenticates_info));
    }

    public static Intent getNewIntent() {
        return new Intent(App.getInstance(), ApplyRootActivity.class);
    }

    public static Intent getNewIntent(Event event) {
        Intent intent = new Intent(App.getInstance(), ApplyRootActivity.class);
        intent.putExtra("event", event);
        return intent;
    }

    public static Intent getNewIntent(String code) {
        Intent intent = new Intent(App.getInstance(), ApplyRootActivity.class);
        intent.putExtra("qr_code", code);
        return intent;
    }

    public void getScanner(String userId, String qrCode) {
        // Skips the call while a spinner is showing, so a second tap before the first request
        // finishes is dropped.
        if (!isShowingProgress()) {
            showProgress(true);
            FenqiApi.getInstance().scanner(userId, qrCode, new BaseCallback<Scanner>(this) {
                @Override
                public void onFailed(int errorCode, String message, String errorId) {
                    showToast(message);
                }

                @Override
                public void onFinish() {
                    showProgress(false);
                }

                @Override
                public void onSuccess(Scanner response) {
                    // When the scanner has no apply intent, nothing else happens besides onFinish
                    // hiding the progress.
                    Intent intent = response.getApplyIntent();
                    if (intent != null) {
                        startActivityForResult(intent, 3);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the scan screen, 2 is the login screen and 3 is the apply screen taken from
        // a Scanner.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // The scanned text arrives in the "result" extra.
                    handleQrCode(data.getExtras().getString("result"));
                }
                break;
            }

            case 2: {
                if (resultCode == RESULT_OK) {
                    // After a successful login the user is read again and the saved qrCode is sent
                    // to the scanner call.
                    getScanner(DataManager.getInstance().getUser().getId(), qrCode);
                }
                break;
            }

            case 3: {
                // Passes the apply screen's result code on to whoever started this activity.
                setResult(resultCode);
                // result code 2 keeps this screen open
                if (resultCode != 2) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        setContentView(R.layout.fragment_apply_info);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UbtTracker.getInstance().onClick(ApplyRootActivity.this.getClass().getSimpleName(), null, v);
                // A code supplied in the launch intent is used directly and skips the camera.
                // Without one, the scan screen opens as request 1.
                Intent intent = getIntent();
                if (intent != null) {
                    String code = intent.getStringExtra("qr_code");
                    if (!TextUtils.isEmpty(code)) {
                        handleQrCode(code);
                        return;
                    }
                }
                Intent i = new Intent(ApplyRootActivity.this, ScanCodeActivity.class);
                startActivityForResult(i, 1);
            }
        });
        // Restores a code that was pending when the activity was recreated, for example while the
        // login screen was open.
        if (savedInstanceState != null) {
            qrCode = savedInstanceState.getString("qr_code");
        }
        LocationTracker.UpdateGPS("applyAck");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        qrCode = savedInstanceState.getString("qr_code");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. loadInstalment returns early unless a qualifying event extra is
        // still in the intent.
        loadInstalment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving qrCode lets a login started from handleQrCode still finish the scan if this
        // activity is recreated in the meantime.
        outState.putString("qr_code", qrCode);
    }
}
