/*
 * Steps screen for the bank card part of an application. The user, application and scanner come in
 * as intent extras. On a fresh start the user and application move into the step bundle and are
 * removed from the intent, while a pos_application flag remembers the application type. That flag,
 * or a PosApplication still in the intent, selects a separate layout. The scanner's product type
 * chooses the string array of fragment tags that drives the steps, and the QR button opens
 * CreateQRActivity for the stored user.
 */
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

public class BankInfoActivity extends StepsActivity {
    public static Intent getNewIntent(User user, Application application, Scanner scanner) {
        Intent Intent = new Intent(App.getInstance(), BankInfoActivity.class);
        Intent.putExtra("user", user);
        Intent.putExtra("application", application);
        Intent.putExtra("scanner", scanner);
        return Intent;
    }

    @Override
    protected int getLayoutId() {
        Intent intent = getIntent();
        if (intent != null) {
            Application application = intent.getParcelableExtra("application");
            // Because && binds before ||, either a PosApplication extra or a true pos_application
            // flag selects the POS layout. The flag covers recreation after the application extra
            // has been removed.
            if (application != null && application instanceof PosApplication
                    || intent.getBooleanExtra("pos_application", false)) {
                return R.layout.activity_apply_pos;
            }
        }
        return super.getLayoutId();
    }

    @Override
    public void cancelAction() {
        // result code for a cancelled application
        setResult(100);
        finish();
    }

    @Override
    public String[] getFragmentTags() {
        // The scanner is not moved into the bundle, so it is read from the intent each time.
        Scanner scanner = getIntent().getParcelableExtra("scanner");
        if (scanner == null) {
            return getResources().getStringArray(R.array.bank_info);
        }
        // PaydayLoan maps to pdl_bank_info. MobileCredit, any other product type, or a missing
        // scanner all use bank_info.
        return scanner.getProductType().equals("MobileCredit") ? getResources().getStringArray(R.array.bank_info) :
                scanner.getProductType().equals("PaydayLoan") ? getResources().getStringArray(R.array.pdl_bank_info) :
                        getResources().getStringArray(R.array.bank_info);
    }

    @Override
    public int getTitleId() {
        return R.string.bankcard_info_title;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);

        if (v.getId() == R.id.qr) {
            hiddenCancelLayout();
            // The user comes from the step bundle filled in onCreate. If it is absent, the tap
            // only hides the cancel layout.
            User user = getBundle().getParcelable("user");
            if (user != null) {
                startActivity(CreateQRActivity.getNewIntent(user));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View qrView = findViewById(R.id.qr);
        if (qrView != null) {
            qrView.setOnClickListener(this);
        }

        // This block runs only when isRestore returns false. On that path the user and application
        // extras are copied into the step bundle and removed from the intent.
        if (!isRestore()) {
            User user = getIntent().getParcelableExtra("user");
            if (user != null) {
                getBundle().putParcelable("user", user);
                getIntent().removeExtra("user");
            }
            Application application= getIntent().getParcelableExtra("application");
            if (application != null) {
                getBundle().putParcelable("application", application);
                // Only a flag stays in the intent so that getLayoutId picks the same layout on recreation.
                getIntent().putExtra("pos_application", application instanceof PosApplication);
                getIntent().removeExtra("application");
            }
        }
    }

}
