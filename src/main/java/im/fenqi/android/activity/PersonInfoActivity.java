package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;

/**
 * ID and person info steps, opened by ApplyWarn. A PaydayLoan scanner picks
 * R.array.pdl_person_info (work info with PdlWorkInfo); anything else picks R.array.person_info.
 */
public class PersonInfoActivity extends StepsActivity {

    public static Intent getNewIntent(User user, Scanner scanner, Application application) {
        Intent intent = new Intent(App.getInstance(), PersonInfoActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("scanner", scanner);
        intent.putExtra("application", application);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        Intent intent = getIntent();
        if (intent != null) {
            Application application = intent.getParcelableExtra("application");
            // Point-of-sale applications get their own layout, as in the bank and contact steps.
            if (application != null && application instanceof PosApplication) {
                return R.layout.activity_apply_pos;
            }
        }
        return super.getLayoutId();
    }

    @Override
    public void cancelAction() {
        // result code for a cancelled application, passed on to the caller
        setResult(100);
        finish();
    }

    @Override
    public String[] getFragmentTags() {
        // The scanner stays in the intent because the step list is read from there, also later by
        // CheckPersonInfo.
        Scanner scanner = getIntent().getParcelableExtra("scanner");
        if (scanner != null && "PaydayLoan".equals(scanner.getProductType())) {
            return getResources().getStringArray(R.array.pdl_person_info);
        }
        return getResources().getStringArray(R.array.person_info);
    }

    @Override
    public int getTitleId() {
        return R.string.person_info_title;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);

        if (v.getId() == R.id.qr) {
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

        // On a fresh start the user moves from the intent into the step bundle. Application and
        // scanner are copied there too and stay in the intent, where getLayoutId and
        // getFragmentTags read them again when the activity is recreated.
        if (!isRestore()) {
            Intent intent = getIntent();
            User user = intent.getParcelableExtra("user");
            if (user != null) {
                getBundle().putParcelable("user", user);
                intent.removeExtra("user");
            }
            Application application = intent.getParcelableExtra("application");
            if (application != null) {
                getBundle().putParcelable("application", application);
            }
            Scanner scanner = intent.getParcelableExtra("scanner");
            if (scanner != null) {
                getBundle().putParcelable("scanner", scanner);
            }
        }
    }
}
