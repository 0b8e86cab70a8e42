package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.apply.ApplyPurpose;
import im.fenqi.android.fragment.apply.ApplyWarn;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PosScanner;
import im.fenqi.android.model.User;

/**
 * Point-of-sale application steps (R.array.pos_apply). The first step, ApplyInfo, only makes sure
 * a user is in the step bundle, so it is passed over when the intent brings one. An instalment
 * that already has an application resumes at ApplyWarn, which reads the instalment from its
 * arguments.
 */
public class PosApplyActivity extends StepsActivity {

    public static Intent getNewIntent(Instalment instalment, User user, PosScanner scanner) {
        Intent intent = new Intent(App.getInstance(), PosApplyActivity.class);
        intent.putExtra("instalment", instalment);
        intent.putExtra("user", user);
        intent.putExtra("scanner", scanner);
        return intent;
    }

    /**
     * User and scanner move from the intent into the step bundle, where the steps read them.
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
        PosScanner scanner = intent.getParcelableExtra("scanner");
        if (scanner != null) {
            getBundle().putParcelable("scanner", scanner);
            intent.removeExtra("scanner");
        }
        Instalment instalment = intent.getParcelableExtra("instalment");
        intent.removeExtra("instalment");
        Application application = instalment != null ? instalment.Application() : null;
        if (application != null) {
            getBundle().putParcelable("application", application);
            Bundle args = new Bundle();
            args.putParcelable("instalment", instalment);
            showFragmentByTag(ApplyWarn.class.getName(), args);
        } else if (user != null) {
            showFragmentByTag(ApplyPurpose.class.getName(), null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_pos;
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
        return getResources().getStringArray(R.array.pos_apply);
    }

    @Override
    public int getTitleId() {
        return R.string.apply_title;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);

        if (v.getId() == R.id.qr) {
            // The POS layout offers the user's QR code, as in the other POS step screens.
            hiddenCancelLayout();
            User user = getBundle().getParcelable("user");
            if (user != null) {
                startActivity(CreateQRActivity.getNewIntent(user));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        View qrView = findViewById(R.id.qr);
        if (qrView != null) {
            qrView.setOnClickListener(this);
        }
        if (!isRestore()) {
            setupSteps();
        }
    }
}
