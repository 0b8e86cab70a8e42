/*
 * Runs the contact-information step flow, whose fragment tags come from R.array.contact_info, and
 * can jump straight to a later step based on the instalment passed in. onCreate copies the
 * "application" extra into the shared step bundle and wires the QR button if the layout has one.
 * onStart then calls setupSwitcher, which moves the instalment into the bundle and picks
 * SocialAccounts or ParentContactInfo from its step status. A PosApplication switches the layout
 * to activity_apply_pos.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.fragment.contact.ParentContactInfo;
import im.fenqi.android.fragment.social.SocialAccounts;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.User;

public class ContactInfoActivity extends StepsActivity {

    /**
     * 切换页面
     */
    private void setupSwitcher() {
        // The do-while(false) lets each guard break out early. The instalment extra is removed
        // after it is copied, so a later onStart finds it gone and does not switch again. A
        // restored activity never switches.
        do {
            if (isRestore()) {
                break;
            }
            Intent intent = getIntent();
            if (intent == null) {
                break;
            }
            Instalment instalment = intent.getParcelableExtra("instalment");
            if (instalment == null) {
                break;
            }
            getBundle().putParcelable("instalment", instalment);
            intent.removeExtra("instalment");
            int status = instalment.getStepStatus();
            // Step 32 is checked before 4096, so when both pass CheckStep, SocialAccounts wins and
            // opens with "back" set to false.
            if (Instalment.CheckStep(32, status)) {
                Bundle args = new Bundle();
                args.putBoolean("back", false);
                showFragmentByTag(SocialAccounts.class.getName(), args);
            } else if (Instalment.CheckStep(4096, status)) {
                showFragmentByTag(ParentContactInfo.class.getName(), null);
            }
        } while (false);
    }

    public static Intent getNewIntent(Application application,Instalment instalment){
        Intent intent = new Intent(App.getInstance(),ContactInfoActivity.class);
        intent.putExtra("application",application);
        intent.putExtra("instalment",instalment);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        Intent intent = getIntent();
        if(intent != null){
            // Only a PosApplication extra selects the POS layout. A missing intent, a missing
            // extra or any other Application falls back to the base layout.
            Application application = intent.getParcelableExtra("application");
            if(application != null && application instanceof PosApplication){
                return R.layout.activity_apply_pos;
            }
        }
        return super.getLayoutId();
    }

    @Override
    public void cancelAction() {
        setResult(100);
        finish();
    }

    @Override
    public String[] getFragmentTags() {
        return getResources().getStringArray(R.array.contact_info);
    }

    @Override
    public int getTitleId() {
        return R.string.contact_info_title;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        super.onClick(view);
        switch (view.getId()){
            case R.id.qr:
                // Hides the cancel layout before opening CreateQRActivity for the logged-in user;
                // when there is no user, nothing is started.
                hiddenCancelLayout();
                User user = DataManager.getInstance().getUser();
                if(user != null){
                    startActivity(CreateQRActivity.getNewIntent(user));
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.qr);
        if(view!=null){
            view.setOnClickListener(this);
        }
        Application application = getIntent().getParcelableExtra("application");
        getBundle().putParcelable("application", application);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupSwitcher();
    }
}
