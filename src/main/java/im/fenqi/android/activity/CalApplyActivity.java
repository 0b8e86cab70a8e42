/*
 * Steps screen for the cash loan application, driven by the tags in R.array.cal_apply. On a fresh
 * start each onStart moves the user and scanner extras into the step bundle. It also starts a
 * background HandlerThread that loads place data through DataManager and then builds the
 * PlacePickerPopup on the UI thread, exposed as wheelView. Cancelling asks FenqiApi to cancel the
 * application held in the step bundle, or simply finishes when there is none. On the cash loan
 * person-info page, back steps inside that fragment instead of leaving.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.apply.ApplyCashloanPersonInfo;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.CashLoanScanner;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.view.wheel.PlacePickerPopup;

public class CalApplyActivity extends StepsActivity {
    private HandlerThread locationThread;
    /**
     * Null until the background place load has finished, and set back to null in onDestroy, so
     * users of this field must check it.
     */
    public PlacePickerPopup wheelView;

    private void setupSwitcher() {
        // Extras are moved only when isRestore is false. Removing them means a later onStart finds
        // nothing left to copy.
        if (!isRestore()) {
            Intent intent = getIntent();
            if (intent != null) {
                User user = intent.getParcelableExtra("user");
                if (user != null) {
                    getBundle().putParcelable("user", user);
                    intent.removeExtra("user");
                }
                Scanner scanner = intent.getParcelableExtra("scanner");
                if (scanner != null) {
                    getBundle().putParcelable("scanner", scanner);
                    intent.removeExtra("scanner");
                }
            }
        }
    }

    private void setupIndicators() {
        // onStart can run many times, so any earlier thread is quit before a new one is created.
        if (locationThread != null) {
            locationThread.quit();
        }
        locationThread = new HandlerThread("INIT_LOCATION");
        locationThread.start();
        // Place values are loaded off the UI thread. The popup is built on the UI thread only
        // after that load returns.
        Handler locationHandler = new Handler(locationThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                DataManager.getInstance().setPlaceValue(App.getInstance());
                CalApplyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wheelView = new PlacePickerPopup(CalApplyActivity.this);
                    }
                });
                return false;
            }
        });
        // One empty message triggers the single load; its what value is never read.
        locationHandler.sendEmptyMessage(0);
    }

    public static Intent getNewIntent(Instalment instalment, User user, CashLoanScanner scanner) {
        Intent intent = new Intent(App.getInstance(), CalApplyActivity.class);
        intent.putExtra("instalment", instalment);
        intent.putExtra("user", user);
        intent.putExtra("scanner", scanner);
        return intent;
    }

    @Override
    public void cancelAction() {
        Application application = getBundle().getParcelable("application");
        // With no application in the step bundle there is nothing to cancel on the server, so the
        // screen just closes.
        if (application == null) {
            finish();
        } else {
            showProgress(true);
            FenqiApi.getInstance().cancelApplication(application, new BaseCallback<String>(this) {
                @Override
                public void onFailed(int errorCode, String message, String errorId) {
                    showMessage(message);
                }

                @Override
                public void onFinish() {
                    showProgress(false);
                }

                @Override
                public void onProgress(int progress, int total) {
                }

                @Override
                public void onSuccess(String response) {
                    // On success the server's text is shown and the caller receives RESULT_OK.
                    showMessage(response);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public String[] getFragmentTags() {
        return getResources().getStringArray(R.array.cal_apply);
    }

    @Override
    public int getTitleId() {
        return R.string.cal_apply_title;
    }

    @Override
    public void onBackPressed() {
        // When getPageName reports the ApplyCashloanPersonInfo page, the showing fragment is cast
        // to that class and its perStep handles back.
        if (getPageName().equals(ApplyCashloanPersonInfo.class.getSimpleName())) {
            ((ApplyCashloanPersonInfo) getShowingFragment()).perStep();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // locationThread is created in onStart, so this relies on onStart having run at least
        // once.
        locationThread.quit();
        wheelView = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hiding the arrow, moving the extras and starting the place thread all run again on every
        // start.
        hiddenArrowView();
        setupSwitcher();
        setupIndicators();
    }
}
