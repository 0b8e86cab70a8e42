/*
 * Shows the user's mobile number on an account screen and sends a GPS update with the label
 * "personalInfo" at creation. The User comes as a parcel under "user" in the intent. On each
 * resume, if the mobile number is missing, it is fetched by id with a progress indicator shown.
 * The fetched user is written back into the intent and saved through DataManager, so later resumes
 * skip the request.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.TextView;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;

public class UserActivity extends ProgressActivity {
    private TextView phoneNumberView;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(getString(R.string.user_account));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        phoneNumberView = (TextView) findViewById(R.id.phone_number);
        setupActionBar();
        LocationTracker.UpdateGPS("personalInfo");
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is read on every resume, so a user stored back into the intent after a fetch is
        // picked up here.
        User user = getIntent().getParcelableExtra("user");
        if (user != null) {
            if (!TextUtils.isEmpty(user.getMobile())) {
                phoneNumberView.setText(user.getMobile());
            } else {
                showProgress(true);
                FenqiApi.getInstance().getUser(user.getId(), new BaseCallback<User>(this) {
                    @Override
                    public void onFailed(int code, String message, String detailMessage) {
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        showProgress(false);
                    }

                    @Override
                    public void onSuccess(User user) {
                        phoneNumberView.setText(user.getMobile());
                        // Storing the fetched user in the intent means the next onResume finds the
                        // mobile number and makes no request.
                        getIntent().putExtra("user", user);
                        DataManager.getInstance().saveUser(user);
                    }
                });
            }
        }
    }

    /**
     * Builds the intent that carries the User parcel onResume expects under "user".
     */
    public static Intent getNewIntent(User user) {
        Intent intent = new Intent(App.getInstance(), UserActivity.class);
        intent.putExtra("user", user);
        return intent;
    }
}
