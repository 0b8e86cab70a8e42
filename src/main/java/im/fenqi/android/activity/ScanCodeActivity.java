package im.fenqi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.zxing.activity.CaptureActivity;
import com.zxing.view.ViewfinderView;

import im.fenqi.android.R;
import im.fenqi.android.server.LocationTracker;

/**
 * Barcode scanner on the zxing CaptureActivity, using its own layout and views.
 */
public class ScanCodeActivity extends CaptureActivity {

    @Override
    protected SurfaceView b() {
        // Gives the base class this layout's preview surface.
        return (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        Intent intent = getIntent();
        if (intent != null) {
            // show_info defaults to true. Passing false hides the info view.
            boolean showInfo = intent.getBooleanExtra("show_info", true);
            findViewById(R.id.info).setVisibility(showInfo ? View.VISIBLE : View.GONE);
            getSupportActionBar().setTitle(R.string.scan);
        }
        LocationTracker.UpdateGPS("scanner");
    }

    @Override
    public View getRootView() {
        return null;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return (ViewfinderView) findViewById(R.id.viewfinder_view);
    }


}
