/*
 * Final step of the forgotten-password flow: the user types a new password twice, and it is sent
 * together with the phone and verification code carried in the fragment arguments. One text
 * watcher on both fields enables the OK button only for a matching six-character password. A focus
 * listener uses the same rules to put errors on the fields. A successful change shows a dialog
 * whose OK button advances the step.
 */
package im.fenqi.android.fragment.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.ShowInfoDialog;
import im.fenqi.android.view.DebouncedClickListener;

public class ForgotPwdChangePwd extends StepFragment implements TextWatcher,
		View.OnFocusChangeListener {
	private TextView userNameView;
	private EditText passwordInput;
	private EditText rePasswordInput;

	private Button okButton;

	@Override
	public void afterTextChanged(Editable editable) {
		String pwd = passwordInput.getText().toString();
		String rePwd = rePasswordInput.getText().toString();

		// The button is enabled only when the first field holds exactly six characters and the
		// second equals it; for example "123456" and "12345" keep it disabled.
		if (TextUtils.isEmpty(pwd) || pwd.length() != 6 || !pwd.equals(rePwd)) {
			if (okButton != null) {
				okButton.setEnabled(false);
			}

			// Errors are cleared whenever the two fields match, even when the pair is invalid
			// (both empty, or both "123"), so a stale mismatch error disappears once the user
			// retypes. The editable check covers either field, since this watcher is attached to
			// both.
			if ((editable == passwordInput.getText() || editable == rePasswordInput.getText())
					&& pwd.equals(rePwd)) {
				passwordInput.setError(null);
				rePasswordInput.setError(null);
			}

		} else {
			passwordInput.setError(null);
			rePasswordInput.setError(null);
			if (okButton != null) {
				okButton.setEnabled(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public int getTitleId() {
		return 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must carry "success" and "data" (the phone), as put by the SMS code step;
		// without success the step backs out.
		if (!getArguments().getBoolean("success")) {
			back();
		} else {
			String phone = getArguments().getString("data");
			userNameView.setText(phone);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgot_change, container, false);

		userNameView = (TextView) view.findViewById(R.id.user_name);
		passwordInput = (EditText) view.findViewById(R.id.password);
		passwordInput.addTextChangedListener(this);
		passwordInput.setOnFocusChangeListener(this);
		rePasswordInput = (EditText) view.findViewById(R.id.re_entry_pwd);
		rePasswordInput.addTextChangedListener(this);
		rePasswordInput.setOnFocusChangeListener(this);

		okButton = (Button) view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new DebouncedClickListener(this) {

			@Override
			public void onNoDoubleClick(View v) {
				// Taps are ignored while a request is already in progress.
				if (isProgressShowing()) {
					return;
				}

				setProgressVisible(true);

				final String phone = getArguments().getString("data");
				String password = passwordInput.getText().toString();
				// The verification code comes from the previous step's arguments, not from this
				// screen.
				String code = getArguments().getString("code");

				FenqiApi.getInstance().changePassword(phone, password, code,
						new BaseCallback<String>(ForgotPwdChangePwd.this) {
							@Override
							public void onFailed(int errorCode, String message, String description) {
								showMessage(message);
							}

							@Override
							public void onFinish() {
								setProgressVisible(false);
							}

							@Override
							public void onSuccess(String data) {
								Bundle args = new Bundle();
								// The dialog has no cancel button and cannot be dismissed, so the
								// user can only leave through OK, which advances the step.
								args.putBoolean("show_cancel_button", false);
								args.putBoolean("cancelable", false);
								args.putString("info",
										getString(R.string.user_change_password_success));
								ShowInfoDialog.newInstance(new ShowInfoDialog.InfoDialogListener() {
									@Override
									public void onClickCancel() {
									}

									@Override
									public void onClickOk() {
										next();
									}
								}, args).show(getFragmentManager(), "showInfoDialog");
							}
						});
			}
		});
		// The button starts disabled; afterTextChanged enables it once both fields are valid.
		okButton.setEnabled(false);
		return view;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Errors are shown only when a field loses focus while the input is still invalid; a valid
		// pair has already enabled the button, so this is skipped.
		if (!hasFocus && !okButton.isEnabled()) {
			String pwd = passwordInput.getText().toString();
			String rePwd = rePasswordInput.getText().toString();

			// Checks run in order and set at most one error. A non-empty password of the wrong
			// length (for example five characters) comes first. Next is an empty re-entry, but
			// only when the re-entry field itself lost focus. Last is a mismatch. An empty
			// password is not flagged here.
			if (!TextUtils.isEmpty(pwd) && pwd.length() != 6) {
				passwordInput.setError(getString(R.string.error_invalid_password));
			} else if (TextUtils.isEmpty(rePwd) && view == rePasswordInput) {
				rePasswordInput.setError(getString(R.string.error_no_password));
			} else if (!TextUtils.isEmpty(rePwd) && !rePwd.equals(pwd)) {
				rePasswordInput.setError(getString(R.string.error_invalid_re_pwd));
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
