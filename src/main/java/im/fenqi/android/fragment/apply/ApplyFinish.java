/*
 * Final screen of the apply flow, with a fixed info text and an OK button. A debounced tap on OK
 * clears the scanner record held by DataManager, then moves the step activity forward with next().
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.view.DebouncedClickListener;

public class ApplyFinish extends StepFragment {

	@Override
	public int getTitleId() {
		return R.string.apply_finish_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_apply_finish, container, false);
		TextView infoText = (TextView) view.findViewById(R.id.info);
		infoText.setText(R.string.apply_finish_info);
		View doneButton = view.findViewById(R.id.btn_ok);

		doneButton.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View view) {
				// Clearing comes first, so the stored scanner is already gone when the next step
				// starts.
				DataManager.getInstance().savePaydayloanScanner(null);
				next();
			}
		});

		// The inherited handleBackKey flag is set before the view is returned, so it is in place
		// as soon as the screen exists.
		handleBackKey = true;

		return view;
	}

}
