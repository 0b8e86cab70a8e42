/*
 * Hosts the login screen. onCreate puts LoginUseCodeFragment into activity_main's container on
 * first creation, and the click handlers open the password-change flow in ContainerActivity or
 * open SignUpActivity for a result. A sign-up result of RESULT_OK or 101 is passed back as this
 * activity's own result before it finishes. Backing out when the intent's "data" extra equals 401
 * clears the stored account and exits the app.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.fragment.LoginUseCodeFragment;

public class LoginActivity extends BaseActivity {

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.login));
    }

    public static Intent getNewIntent(){
        Intent intent = new Intent(App.getInstance(),LoginActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking another
        // login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Opens ContainerActivity titled user_forgot_title with the user_change_password fragment
     * sequence; no result is awaited.
     */
    public void forgot_pwd(View view) {
        startActivity(ContainerActivity
                .getNewIntent(
                        ContainerActivity.buildArgs(R.string.user_forgot_title,
                                getResources().getStringArray(R.array.user_change_password))
                ));
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Any other result code from sign-up keeps the login screen open.
            if (resultCode == RESULT_OK || resultCode == 101) {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The account is then cleared and the app exited only when
        // the launching intent carried 401 under "data"; tokenExpiry defaults to false when there
        // is no intent.
        super.onBackPressed();
        Intent intent = getIntent();
        boolean tokenExpiry = false;
        if(intent != null){
            tokenExpiry = intent.getIntExtra("data", 0) == 401;
        }
        if(tokenExpiry) {
            DataManager.getInstance().clearAccount();
            ((App) getApplication()).AppExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupActionBar();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginUseCodeFragment()).commit();
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            // The home button goes through onBackPressed, so it also takes the 401 exit path.
            onBackPressed();
            ret = true;
            VdsAgent.handleClickResult(Boolean.valueOf(true));
        } else {
            ret = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(Boolean.valueOf(ret));
        }
        return ret;
    }

    public void sign_up(View view) {
        Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
        startActivityForResult(intent, 1);
    }
}
