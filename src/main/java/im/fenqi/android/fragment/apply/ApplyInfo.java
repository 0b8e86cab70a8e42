/*
 * Step that scans a code and makes sure a user is logged in before the flow moves on. The OK
 * button opens ScanCodeActivity with request 1, and a successful result is stored in the save-data
 * bundle as "scan_code". If DataManager has no user, LoginActivity is started with request 2, and
 * its OK result stores the user and advances. If a user is already present, it is stored and
 * next() is called at once.
 */
package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.activity.LoginActivity;
import im.fenqi.android.activity.ScanCodeActivity;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.User;
import im.fenqi.android.view.DebouncedClickListener;

public class ApplyInfo extends StepFragment {

	@Override
	public int getTitleId() {
		return R.string.authenticates_info;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is the scan started by the OK button. A non-OK result, such as a cancelled
		// scan, leaves the screen as it is.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
                String scannerCode = extras.getString("result");
				getSaveDataBundle().putString("scan_code", scannerCode);
                User user = DataManager.getInstance().getUser();
                // With no logged-in user, login is asked for first. The scan code is already
                // saved, so it is kept through the login step.
                if (user == null) {
                    Intent intent = LoginActivity.getNewIntent();
                    startActivityForResult(intent, 2);
                } else {
                    getSaveDataBundle().putParcelable("user", user);
                    next();
                }
			}
			break;
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                // After login the user is read again from DataManager, not from the returned
                // intent.
                User user = DataManager.getInstance().getUser();
                getSaveDataBundle().putParcelable("user", user);
                next();
            }
            break;
        default:
            break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_info, container, false);
		view.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View view) {
				Intent intent = new Intent(getStepActivity(), ScanCodeActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		return view;
	}

}
