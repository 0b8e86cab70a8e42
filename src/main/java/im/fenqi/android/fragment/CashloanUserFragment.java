/*
 * Cash-loan page for the user passed in the arguments. Its apply button starts CalApplyActivity
 * with a new CashLoanScanner for that user, and its protocols button opens
 * UserApplicationsActivity. When the apply screen returns RESULT_OK, the host activity closes and
 * an IndexAnimationHolder event is posted on the app event bus.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.activity.CalApplyActivity;
import im.fenqi.android.activity.UserApplicationsActivity;
import im.fenqi.android.holder.IndexAnimationHolder;
import im.fenqi.android.model.CashLoanScanner;
import im.fenqi.android.model.User;

public class CashloanUserFragment extends BaseFragment implements OnClickListener {
	private User user;

	@Override
	public String getAppId() {
		return null;
	}

	@Override
	public String getPageName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are required here and must carry a User parcelable under "user", since onClick
		// dereferences it without a check.
		Bundle bundle = getArguments();
		user = bundle.getParcelable("user");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the apply launch in onClick; any other result, or a cancelled
		// apply, leaves the user on this page.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			getActivity().finish();
			App.getEventBus().post(new IndexAnimationHolder(0, false));
		}
	}

	@Override
	@Instrumented
	public void onClick(@NonNull View v) {
		VdsAgent.onClick(this, v);
		onGlobalClick(v);

		switch (v.getId()) {
		case R.id.cashloan_apply:
			CashLoanScanner scanner = new CashLoanScanner();
			scanner.setUserId(user.getId());
			// The scanner carries only the user's id, and null is passed as the first intent
			// argument.
			startActivityForResult(CalApplyActivity.getNewIntent(null, user, scanner), 1);
			break;

		case R.id.cashloan_protocols:
			startActivity(UserApplicationsActivity.getNewIntent(user, 2));
			break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_cashloan_user, container, false);
		View applyView = view.findViewById(R.id.cashloan_apply);
		applyView.setOnClickListener(this);
		view.findViewById(R.id.cashloan_protocols).setOnClickListener(this);
		return view;
	}

}
