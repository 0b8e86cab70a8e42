/*
 * Drives the withholding flow as a StepsActivity whose fragment sequence comes from the
 * R.array.withholding string array; cancelling returns result code 100.
 */
package im.fenqi.android.activity;

import android.content.Intent;

import im.fenqi.android.App;
import im.fenqi.android.R;

public class CaptureWithholdingActivity extends StepsActivity {

    /**
     * Uses the application instance as the intent's context, so callers need no activity to build
     * it.
     */
    public static Intent getNewIntent() {
        return new Intent(App.getInstance(),CaptureWithholdingActivity.class);
    }

    @Override
    public void cancelAction() {
        setResult(100);
        finish();
    }

    @Override
    public String[] getFragmentTags() {
        return getResources().getStringArray(R.array.withholding);
    }

    @Override
    public int getTitleId() {
        return R.string.withholding_title;
    }
}
