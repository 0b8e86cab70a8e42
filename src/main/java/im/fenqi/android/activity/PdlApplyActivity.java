package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.apply.ApplyWarn;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;

/**
 * Payday-loan application steps (R.array.pdl_apply). A fresh start begins at the welcome step. An
 * instalment that already has an application resumes at ApplyWarn, which reads the instalment
 * from its arguments.
 */
public class PdlApplyActivity extends StepsActivity {

    public static Intent getNewIntent(Instalment instalment, User user, PaydayloanScanner scanner) {
        Intent intent = new Intent(App.getInstance(), PdlApplyActivity.class);
        intent.putExtra("instalment", instalment);
        intent.putExtra("user", user);
        intent.putExtra("scanner", scanner);
        return intent;
    }

    /**
     * DataManager key of the scanner saved as JSON when the steps start. PdlApplyFinish reads it
     * when the step bundle holds no scanner.
     */
    public static String getSaveScannerTag() {
        return PdlApplyActivity.class.getSimpleName() + ".scanner";
    }

    /**
     * On a fresh start, user and scanner move from the intent into the step bundle, and the
     * scanner is also kept in DataManager under getSaveScannerTag(). An instalment with an
     * application puts that application in the bundle and shows ApplyWarn with the instalment as
     * its argument.
     */
    private void setupSteps() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        User user = intent.getParcelableExtra("user");
        if (user != null) {
            getBundle().putParcelable("user", user);
            intent.removeExtra("user");
        }
        PaydayloanScanner scanner = intent.getParcelableExtra("scanner");
        if (scanner != null) {
            getBundle().putParcelable("scanner", scanner);
            intent.removeExtra("scanner");
            DataManager.getInstance().setValue(getSaveScannerTag(),
                    JSON.toJSONString(scanner, PaydayloanScanner.JsonFilter()));
        }
        Instalment instalment = intent.getParcelableExtra("instalment");
        if (instalment != null) {
            intent.removeExtra("instalment");
            Application application = instalment.Application();
            if (application != null) {
                getBundle().putParcelable("application", application);
                Bundle args = new Bundle();
                args.putParcelable("instalment", instalment);
                showFragmentByTag(ApplyWarn.class.getName(), args);
            }
        }
    }

    @Override
    public void cancelAction() {
        Application application = getBundle().getParcelable("application");
        // Without an application there is nothing to cancel on the server.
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
                public void onSuccess(String response) {
                    showMessage(response);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public String[] getFragmentTags() {
        return getResources().getStringArray(R.array.pdl_apply);
    }

    @Override
    public int getTitleId() {
        return R.string.apply_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (!isRestore()) {
            setupSteps();
        }
    }
}
