/*
 * Capture fragment with no title and no preview surface of its own.
 */
package im.fenqi.android.fragment;

import android.view.SurfaceView;

public class CardOCRCapture extends CaptureFragment {

	@Override
	public int getTitleId() {
		return 0;
	}

	@Override
	protected SurfaceView getPreviewSurface() {
		return null;
	}

}
