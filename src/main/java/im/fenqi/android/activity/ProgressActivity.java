package im.fenqi.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import im.fenqi.android.App;
import im.fenqi.android.fragment.dialog.ProgressDialog;

/**
 * Base activity with one ProgressDialog under the tag "progress", shown at once or after a
 * 200 ms delay, plus toast helpers and Up navigation that acts as Back.
 */
public class ProgressActivity extends BaseActivity implements ProgressDialog.ProgressListener {

    private static final int MSG_SHOW_DELAYED = 1;
    private static final long PROGRESS_DELAY_MS = 200;

    private ProgressHandler progressHandler;
    private ProgressDialog progressDialog;
    private boolean progressDelayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHandler = new ProgressHandler();
        progressDelayed = false;
        // A dialog restored with the activity is taken over, so it can still be closed.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("progress");
        if (restored instanceof ProgressDialog) {
            progressDialog = (ProgressDialog) restored;
            progressDialog.setProgressDialogListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        progressDelayed = false;
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_SHOW_DELAYED);
        }
        super.onDestroy();
    }

    @Override
    public View getRootView() {
        return null;
    }

    /**
     * True only while a dialog reference is held.
     */
    public boolean isShowingProgress() {
        return progressDialog != null;
    }

    /**
     * Showing is skipped once the activity is destroyed; hiding always works and allows state
     * loss. Repeated show calls keep a single dialog.
     */
    public synchronized void showProgress(boolean show) {
        if (show) {
            if (!hasDestroyed() && !isShowingProgress()) {
                showProgressDialog();
            }
        } else {
            progressDelayed = false;
            progressHandler.removeMessages(MSG_SHOW_DELAYED);
            dismissProgressDialog();
        }
    }

    /**
     * The dialog appears 200 ms later unless closeProgress or showProgress(false) comes first.
     */
    public synchronized void showProgressDelay() {
        progressDelayed = true;
        progressHandler.removeMessages(MSG_SHOW_DELAYED);
        progressHandler.sendEmptyMessageDelayed(MSG_SHOW_DELAYED, PROGRESS_DELAY_MS);
    }

    /**
     * Cancels a pending delayed show and closes the dialog if one is showing.
     */
    public synchronized void closeProgress() {
        progressDelayed = false;
        progressHandler.removeMessages(MSG_SHOW_DELAYED);
        dismissProgressDialog();
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.newInstance();
        progressDialog.setProgressDialogListener(this);
        try {
            progressDialog.show(getSupportFragmentManager(), "progress");
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that a later call can try again.
            progressDialog = null;
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * Short toast; null or empty messages show nothing.
     */
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows message as a toast, or defaultMessage when message is null or empty.
     */
    public void showMessage(String message, String defaultMessage) {
        showToast(TextUtils.isEmpty(message) ? defaultMessage : message);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound to the main looper through onCreate's thread.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_DELAYED) {
                synchronized (ProgressActivity.this) {
                    if (progressDelayed && !hasDestroyed() && !isShowingProgress()) {
                        showProgressDialog();
                    }
                    progressDelayed = false;
                }
            }
        }
    }
}
