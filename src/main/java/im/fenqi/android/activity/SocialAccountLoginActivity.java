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
import im.fenqi.android.fragment.social.WeChatLogin;
import im.fenqi.android.model.User;

/**
 * Hosts a social login fragment picked by "type". Only 0 (WeChatLogin) exists, and other values
 * leave the container empty.
 */
public class SocialAccountLoginActivity extends BaseActivity {
    @Override
    public View getRootView() {
        return findViewById(R.id.container);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(getIntent().getIntExtra("title", R.string.social_account_title)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupActionBar();
        // Adds the fragment only on first creation, so recreation does not add a second one.
        if (savedInstanceState == null) {
            int type = getIntent().getIntExtra("type", 0);
            Fragment fragment = null;
            switch (type) {
                case 0://微信登录
                    fragment = new WeChatLogin();
                    break;
            }
            if (fragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }

    public static Intent getWeChatIntent(User user) {
        Intent intent = new Intent(App.getInstance(), SocialAccountLoginActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("title", R.string.social_account_title);
        // "user" rides on the intent. This activity never reads it itself.
        intent.putExtra("user", user);
        return intent;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            // Up finishes directly here instead of going through onBackPressed.
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }
}
