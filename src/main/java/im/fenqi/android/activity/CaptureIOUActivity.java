/*
 * Steps screen for capturing an IOU, driven by the tags in R.array.iou. It is launched with an
 * application id string, which is placed in a fresh step bundle before the base onCreate runs.
 * Cancelling returns result 100.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;

import im.fenqi.android.App;
import im.fenqi.android.R;

public class CaptureIOUActivity extends StepsActivity {
    public static Intent getNewIntent(String applicationId) {
        Intent Intent = new Intent(App.getInstance(), CaptureIOUActivity.class);
        Intent.putExtra("application", applicationId);
        return Intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id goes into the step bundle, where UploadIOU reads it (StepsActivity.getAppId).
        setStepBundle(new Bundle());
        // A missing extra is stored as null under "application".
        getBundle().putString("application", getIntent().getStringExtra("application"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void cancelAction() {
        // result code for a cancelled application
        setResult(100);
        finish();
    }

    @Override
    public String[] getFragmentTags() {
        return getResources().getStringArray(R.array.iou);
    }

    @Override
    public int getTitleId() {
        return R.string.iou_title;
    }
}
