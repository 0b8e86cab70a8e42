/*
 * Shows an application's agreement in a WebView built in code. The application comes in as a
 * parcelable extra. On the first resume its agreement is fetched through FenqiApi and handed to
 * Agreement.showAgreement, which renders it into the WebView. A progress indicator covers the load
 * and is cleared either when the page finishes or when the request fails. The agreementLoaded flag
 * limits the fetch to one per activity instance, unless it fails, in which case the next resume
 * tries again.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.model.Agreement;
import im.fenqi.android.model.Application;

public class ApplicationDetailActivity extends ProgressActivity {
    private WebView webView;
    /**
     * Guards the one-time agreement load done in onResume.
     */
    private boolean agreementLoaded = false;

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.me_staging_protocol));
    }

    public static Intent getNewIntent(Application application) {
        Intent intent = new Intent(App.getInstance(), ApplicationDetailActivity.class);
        intent.putExtra("application", application);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        setContentView(webView);

        setupActionBar();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner shown before the agreement request. On the success path this
                // is the only place it is cleared, since the callback's onFinish is empty.
                showProgress(false);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the activity lifecycle, so the WebView pauses its own processing while the
        // activity is not in front.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
            if (!agreementLoaded) {
                // The flag is set before the request starts, so a resume that arrives while the
                // request is still running does not start a second fetch.
                agreementLoaded = true;
                Application application = getIntent().getParcelableExtra("application");
                // Without an application, the agreement helper is called with null and no progress
                // indicator is shown.
                if (application == null) {
                    Agreement.showAgreement(null, webView);
                } else {
                    showProgress(true);
                    FenqiApi.getInstance().getAgreement(application, "agreement", new BaseCallback<Agreement>() {
                        @Override
                        public void onFailed(int errorCode, String message, String errorId) {
                            // Clearing the flag lets the next onResume retry the request.
                            agreementLoaded = false;
                            showProgress(false);
                            showToast(message);
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onProgress(int progress, int total) {
                        }

                        @Override
                        public void onSuccess(Agreement agreement) {
                            Agreement.showAgreement(agreement, webView);
                        }
                    });
                }
            }
        }
    }
}
