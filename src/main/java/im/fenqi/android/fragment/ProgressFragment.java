/*
 * Base fragment that shows and hides a single progress dialog tagged "progress" and shows long
 * toasts, in both cases only while the fragment is attached. The progressDialog field doubles as
 * the showing flag: it is set when a dialog is shown, cleared when the dialog is hidden or fails
 * to show, and re-linked in onActivityCreated to a dialog the fragment manager already holds.
 */
package im.fenqi.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

import im.fenqi.android.App;
import im.fenqi.android.fragment.dialog.ProgressDialog;

public class ProgressFragment extends BaseFragment implements ProgressDialog.ProgressListener {
    private ProgressDialog progressDialog;

    /**
     * Requests that match the current state do nothing, so calling it twice with true opens only
     * one dialog.
     */
    protected synchronized void showProgress(boolean showProgress) {
        if (isAdded()) {
            if (showProgress && !isProgressShowing()) {
                progressDialog = ProgressDialog.newInstance();
                progressDialog.setProgressDialogListener(this);
                try {
                    progressDialog.show(getFragmentManager(), "progress");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared so that isProgressShowing reports false when show throws.
                    progressDialog = null;
                }
            } else if (!showProgress && isProgressShowing()) {
                try {
                    progressDialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even if dismissal threw, so a later call can open a fresh dialog.
                progressDialog = null;
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {

    }

    protected void showToast(String message) {
        // Nothing is shown for a null or empty message or when the fragment is not attached.
        if (isAdded() && !TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG);
            if (!(toast instanceof Toast))
                toast.show();
            else
                VdsAgent.showToast((Toast) toast);
        }
    }

    protected boolean isProgressShowing() {
        return progressDialog != null;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picks up a dialog the fragment manager already holds under the same tag, such as one
        // restored with the activity, so that showProgress(false) can still dismiss it.
        Fragment progress = getFragmentManager().findFragmentByTag("progress");
        if (progress != null && progress instanceof ProgressDialog) {
            progressDialog = (ProgressDialog) progress;
        }
    }
}
