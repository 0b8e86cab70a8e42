/*
 * Generic step page that shows one message and one button. The text and button label come from the
 * arguments, or from the saved-data bundle when no arguments are set, and a click is forwarded to
 * the subclass's onButtonClick.
 */
package im.fenqi.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;

abstract public class CheckInfo extends StepFragment implements OnClickListener {

	private TextView infoText;
	private Button okButton;

	public Button getButton() {
		return okButton;
	}

	public TextView getTextView() {
		return infoText;
	}

	public abstract void onButtonClick();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Arguments take priority; the saved-data bundle is only a fallback when they are absent.
		if (bundle == null) {
			bundle = getSaveDataBundle();
		}

		if (bundle != null) {
			String info = bundle.getString("check_info");
			infoText.setText(info);

			// button_info holds a string resource id; the -1 default keeps the layout's own button
			// label.
			int titleId = bundle.getInt("button_info", -1);
			if (titleId != -1)
				okButton.setText(titleId);
		}
	}

	@Override
	@Instrumented
	public void onClick(@NonNull View v) {
		VdsAgent.onClick(this, v);
		onGlobalClick(v);
		// Only the OK button registers this listener, so every click reaching here is that button.
		onButtonClick();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_check_info, container, false);

		infoText = (TextView) view.findViewById(R.id.check_info);
		okButton = (Button) view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onVisibleToUser() {
		super.onVisibleToUser();
	}
}
