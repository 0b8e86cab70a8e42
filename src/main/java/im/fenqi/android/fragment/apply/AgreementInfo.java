/*
 * Shows an agreement in a WebView as one step of an application flow. When the step becomes
 * visible, it requests the agreement of the subclass's type for the application held in the
 * saved-data bundle, and renderAgreement loads the result into the WebView. Progress stays visible
 * from the request until the page finishes loading, and only then is the confirm button enabled.
 * After a success, agreementLoaded stops later visits from fetching again, while a failure leaves
 * it false so the next visit retries.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Agreement;

public abstract class AgreementInfo extends StepFragment implements View.OnClickListener {

    protected WebView webView;

    protected Button confirmButton;

    /**
     * Set only after a successful render, so later calls to onVisibleToUser keep the loaded page
     * instead of requesting it again.
     */
    private boolean agreementLoaded;

    protected abstract String getAgreementType();

    /**
     * Subclasses can override this to display the agreement another way.
     */
    protected void renderAgreement(Agreement agreement) {
        Agreement.showAgreement(agreement, webView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so that a newly created activity fetches the agreement again.
        agreementLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apply_protocol, container, false);

        webView = (WebView) v.findViewById(R.id.protocol);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Loading ends here: the progress shown in onVisibleToUser is hidden here, not in
                // onSuccess, and confirmButton is assigned later in onCreateView, before any page
                // can finish.
                confirmButton.setEnabled(true);
                setProgressVisible(false);
            }
        });

        WebView webView1 = webView;
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    stepsActivity.showTitle(title);
                }
            }
        };
        if (!(webView1 instanceof WebView)) {
            webView1.setWebChromeClient(webChromeClient);
        } else {
            VdsAgent.setWebChromeClient((WebView) webView1, webChromeClient);
        }


        confirmButton = (Button) v.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        // Stays disabled until onPageFinished runs.
        confirmButton.setEnabled(false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        if (webView != null) {
            webView.onResume();
            // The progress check keeps a second request from starting while one is still pending.
            if (!agreementLoaded && !isProgressShowing()) {
                setProgressVisible(true);
                Bundle args = getSaveDataBundle();
                Application application = args.getParcelable("application");
                FenqiApi.getInstance().getAgreement(application, getAgreementType(), new BaseCallback<Agreement>(this) {
                    @Override
                    public void onSuccess(Agreement data) {
                        // The response can arrive after the fragment is detached; nothing is
                        // rendered then, and the flag stays false, so a later visit requests the
                        // agreement again.
                        if (isAdded()) {
                            renderAgreement(data);
                            agreementLoaded = true;
                        }
                    }

                    @Override
                    public void onFailed(int code, String message, String errorCode) {
                        setProgressVisible(false);
                        showMessage(message);
                        agreementLoaded = false;
                    }
                });
            }
        }
    }


}
