/*
 * Shows CashloanUserFragment for a User passed in as a parcelable extra, inside the shared
 * activity_main layout with an up-navigation action bar. onCreate records a GPS update labelled
 * "cashLoanUser", reads the user, and adds the fragment only on a first launch, so after
 * recreation it relies on the fragment manager to restore the fragment. The home button goes to
 * onBackPressed, and each menu selection is reported to the VdsAgent hooks.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.fragment.CashloanUserFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;

public class CashloanUserActivity extends BaseActivity {

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.cashloan_activity_title));
    }

    /**
     * Puts the user under the "user" key, which onCreate reads back with getParcelableExtra.
     */
    public static Intent getNewIntent(User user) {
        Intent intent = new Intent(App.getInstance(),CashloanUserActivity.class);
        intent.putExtra("user",user);
        return intent;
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
        LocationTracker.UpdateGPS("cashLoanUser");
        User user = getIntent().getParcelableExtra("user");
        if(user == null){
            finish();
        }
        // A null state means this is a first creation. After recreation the fragment manager
        // restores the fragment itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new CashloanUserFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the selection to VdsAgent before handling it, then reports whether it was
        // consumed.
        VdsAgent.onOptionsItemSelected(this, item);
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
            VdsAgent.handleClickResult(Boolean.valueOf(true));
        } else {
            ret = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(Boolean.valueOf(ret));
        }
        return ret;
    }

}
