/*
 * Runs a one-fragment StepsActivity flow that shows ReUploadCaptureFragment. Its action bar title
 * comes from the launching intent's "title" extra, not from the resource returned by getTitleId.
 * Cancelling returns result code 100, and the arrow view is hidden after creation.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import im.fenqi.android.R;
import im.fenqi.android.fragment.ReUploadCaptureFragment;

public class CapturePhotoActivity extends StepsActivity {

    /**
     * Replaces the base action bar setup. If the intent has no "title" extra, getStringExtra
     * returns null and the title is set to null.
     */
    @Override
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        Intent intent = getIntent();
        if (intent != null) {
            actionBar.setTitle(intent.getStringExtra("title"));
        }
    }

    @Override
    public void cancelAction() {
        setResult(100);
        finish();
    }

    @Override
    public String[] getFragmentTags() {
        return new String[]{ReUploadCaptureFragment.class.getName()};
    }

    @Override
    public int getTitleId() {
        return R.string.id_capture_take;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenArrowView();
    }
}
