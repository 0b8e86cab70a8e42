/*
 * Runs a one-step StepsActivity flow that shows the fragment registered under the CaptureMe tag.
 * On creation it asks LocationTracker for a GPS update labelled "headPhoto", and cancelling
 * finishes with result code 100.
 */
package im.fenqi.android.activity;

import android.os.Bundle;

import im.fenqi.android.R;
import im.fenqi.android.server.LocationTracker;

public class CaptureMeActivity extends StepsActivity {

    @Override
    public void cancelAction() {
        setResult(100);
        finish();
    }

    @Override
    public String[] getFragmentTags() {
        return new String[]{"im.fenqi.android.fragment.apply.CaptureMe"};
    }

    @Override
    public int getTitleId() {
        return R.string.apply_capture_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationTracker.UpdateGPS("headPhoto");
    }
}
