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
import im.fenqi.android.fragment.BaseFragment;
import im.fenqi.android.fragment.CLPackageFragment;
import im.fenqi.android.fragment.JobNamesFragment;
import im.fenqi.android.fragment.PosPackageFragmentNew;
import im.fenqi.android.fragment.RelationShipFragment;
import im.fenqi.android.model.CLMultiProduct;
import im.fenqi.android.model.PosProduct;

/**
 * Hosts one picker fragment chosen by the "type" extra. The static builders below set the type and
 * title together.
 */
public class SelectActivity extends BaseActivity {
    @Override
    public View getRootView() {
        return null;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // "title" is a string resource id and defaults to the relationship title.
        actionBar.setTitle(getString(getIntent().getIntExtra("title", R.string.relationship_title)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupActionBar();
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // 0 relationship, 1 job names, 2 PosPackageFragmentNew, 3 CLPackageFragment. Any other
            // value adds nothing and leaves the container empty.
            int type = getIntent().getIntExtra("type", 0);
            BaseFragment fragment = null;
            switch (type) {
                case 0:
                    fragment = new RelationShipFragment();
                    break;
                case 1:
                    fragment = new JobNamesFragment();
                    break;
                case 2:
                    fragment = new PosPackageFragmentNew();
                    break;
                case 3:
                    fragment = new CLPackageFragment();
                    break;

            }
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("application", getIntent().getStringExtra("application"));
                fragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }

    public static Intent getJobNameIntent(String application) {
        Intent intent = new Intent(App.getInstance(), SelectActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("application", application);
        intent.putExtra("title", R.string.job_name_title);
        return intent;
    }

    public static Intent getRelationshipIntent(String application) {
        Intent intent = new Intent(App.getInstance(), SelectActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("application", application);
        intent.putExtra("title", R.string.relationship_title);
        return intent;
    }

    /**
     * The product, periods and borrow amount ride on the intent as "data", "month" and "borrow".
     * No "application" extra is set here.
     */
    public static Intent getPosPackageIntent(PosProduct product, int periods, double borrow) {
        Intent intent = new Intent(App.getInstance(), SelectActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("title", R.string.pos_package_title);
        intent.putExtra("data", product);
        intent.putExtra("month", periods);
        intent.putExtra("borrow", borrow);
        return intent;
    }

    /**
     * Same as the POS builder but with no "month" extra, and it reuses the POS package title.
     */
    public static Intent getCLPackageIntent(CLMultiProduct product, double borrow) {
        Intent intent = new Intent(App.getInstance(), SelectActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("title", R.string.pos_package_title);
        intent.putExtra("data", product);
        intent.putExtra("borrow", borrow);
        return intent;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The Up arrow acts like Back. VdsAgent gets the click result on both return paths.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }
}
