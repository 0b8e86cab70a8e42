/*
 * Shows a static about screen from its layout, with an up button and a title in the action bar.
 * getNewIntent builds the launch intent from the application instance, so callers need no Context
 * of their own.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import im.fenqi.android.App;
import im.fenqi.android.R;

public class AboutActivity extends ProgressActivity {
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The theme must supply an action bar, because the result of getSupportActionBar is used
        // without a null check.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.me_about));
    }

    public static Intent getNewIntent() {
        return new Intent(App.getInstance(), AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupActionBar();
    }
}
