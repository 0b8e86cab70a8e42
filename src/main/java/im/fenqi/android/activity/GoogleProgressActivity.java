/*
 * Manages a single GoogleProgressDialog for subclasses, shown either at once through showProgress
 * or after a 200 ms delay through showProgressDelay. The progressDialog field doubles as the
 * showing flag, and progressDelayed lets closeProgress cancel a pending delayed show before
 * ProgressHandler runs it. The activity also finishes itself when request 401 returns anything but
 * RESULT_OK. The home button goes to onBackPressed with VdsAgent reporting, and any dialog
 * fragment can be dismissed by its tag.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.fragment.dialog.GoogleProgressDialog;
import im.fenqi.android.utils.LogUtils;

public class GoogleProgressActivity extends BaseActivity implements GoogleProgressDialog.ProgressDialogListener {

    private GoogleProgressActivity.ProgressHandler progressHandler;
    private GoogleProgressDialog progressDialog;

    /**
     * Set by showProgressDelay and cleared by closeProgress; the handler shows the dialog only if
     * this is still set when the message arrives.
     */
    private boolean progressDelayed;

    /**
     * Clearing progressDelayed first means a delayed message that is already queued will not show
     * the dialog.
     */
    public synchronized void closeProgress() {
        progressDelayed = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public View getRootView() {
        return null;
    }

    public boolean isShowingProgress() {
        return progressDialog != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("ProgressActivity", "onActivityResult " + requestCode + " " + resultCode);
        // Any result from request 401 other than RESULT_OK, including a cancel, finishes this
        // activity as well.
        if(requestCode == 401 && resultCode != RESULT_OK){
            finish();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHandler = new GoogleProgressActivity.ProgressHandler();
        progressDelayed = false;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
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

    public void removeOldDialogByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only dialog fragments are dismissed. Dismissing with state loss lets this run after
        // state has been saved, and any exception is printed and swallowed.
        if (fragment != null && fragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            try {
                dialogFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void showProgress(boolean show) {
        // Showing is refused once the activity is destroyed, but hiding always goes ahead so a
        // dialog can still be cleared.
        if (!show || !hasDestroyed()) {
            if (show) {
                if (!isShowingProgress()) {
                    progressDialog = GoogleProgressDialog.newInstance();
                    progressDialog.setProgressDialogListener(this);
                    try {
                        // If show throws, the field is reset so isShowingProgress does not report
                        // a dialog that never appeared.
                        progressDialog.show(getSupportFragmentManager(), "progress");
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog = null;
                    }
                }
            } else if (isShowingProgress()) {
                try {
                    progressDialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when dismissal throws, so the next showProgress(true) can create a
                // new dialog.
                progressDialog = null;
            }
        }
    }

    public synchronized void showProgressDelay() {
        progressDelayed = true;
        Message msg = new Message();
        msg.what = 1;
        // The message with what 1 is handled after 200 ms. progressHandler is only created in
        // onCreate, so this must not be called before onCreate runs.
        progressHandler.sendMessageDelayed(msg, 200);
    }

    class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        if (progressDelayed) {
                            progressDialog = GoogleProgressDialog.newInstance();
                            progressDialog.setProgressDialogListener(GoogleProgressActivity.this);
                            try {
                                progressDialog.show(getSupportFragmentManager(), "progress");
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog = null;
                            }
                        }
                        break;
                    // What 2 goes to closeProgress, which clears the delay flag and dismisses any
                    // dialog.
                    case 2:
                        closeProgress();
                        break;
                }
            }
        }
    }
}
