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
import im.fenqi.android.fragment.SignUpFragment;

/**
 * Hosts SignUpFragment in the shared container layout.
 */
public class SignUpActivity extends BaseActivity{
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.signup));
    }

    public static Intent getNewIntent() {
        return new Intent(App.getInstance(), SignUpActivity.class);
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupActionBar();
        // Adds the fragment only on first creation. A restored instance keeps the copy held by the
        // fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new SignUpFragment())
                    .commit();
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The Up arrow acts like Back, and VdsAgent gets the click result on both paths.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    public void show_protocol(View v){
        // The name has no "http" prefix, so ShowAgreementActivity loads it from the assets folder.
        startActivity(ShowAgreementActivity.getNewIntent("user_registration_agreement",getString(R.string.user_registration_agreement)));
    }
}
