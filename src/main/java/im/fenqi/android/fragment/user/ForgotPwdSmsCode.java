/*
 * Middle step of the forgotten-password flow: it requests an SMS code for the phone in the
 * fragment arguments, runs a 60-second resend countdown on the get-code button, and verifies the
 * six-character code the user types. The countdown's end is stored as a wall-clock instant in
 * DataManager under a key built from the class name. A rebuilt view therefore resumes the
 * remaining time instead of allowing an immediate resend. After a successful verification, the
 * phone and code are passed on to the next step.
 */
package im.fenqi.android.fragment.user;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.PhoneUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class ForgotPwdSmsCode extends StepFragment implements TextWatcher,
		View.OnFocusChangeListener {
	private TextView infoView;
	private EditText smsCodeInput;

	private Button getCodeButton;
	private Button okButton;

	/**
	 * Wall-clock millisecond instant at which the resend countdown ends; it is set to 0 after a
	 * failed request.
	 */
	private long countDownStopTime;
	/**
	 * True while a countdown runs; it blocks new code requests and stops text changes from
	 * re-enabling the get-code button.
	 */
	private boolean countingDown = false;
	private CountDownTimer countDownTimer;
	/**
	 * Labels for the get-code button from R.array.get_sms_code: index 0 is the idle label chosen
	 * by setGetCodeState, index 1 is a format taking the remaining seconds, and index 2 is shown
	 * after a countdown ends.
	 */
	private String[] buttonTexts;

	private void startCountDown(final long timeMillis) {
		// Any running timer is replaced, so two timers never update the button at once.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		countingDown = true;

		getCodeButton.setEnabled(false);
		countDownTimer = new CountDownTimer(timeMillis, 1000) {

			@Override
			public void onFinish() {
				getCodeButton.setText(buttonTexts[2]);
				getCodeButton.setEnabled(true);
				countingDown = false;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 59500 ms left shows 59.
				getCodeButton.setText(String.format(buttonTexts[1], millisUntilFinished / 1000));
			}
		};
		// The stop instant is persisted so that onCreateView can read it back when the view is
		// rebuilt.
		countDownStopTime = System.currentTimeMillis() + timeMillis;
		DataManager.getInstance().setLongValue(getClass().getSimpleName() + ".countDownStopTime",
				countDownStopTime);
		countDownTimer.start();
	}

	private void setGetCodeState(boolean enabled, boolean update) {
		getCodeButton.setEnabled(enabled);

		int textIndex = 0;
		// Index 2 is used only for an enabled button with update false; every other combination
		// shows index 0.
		if (enabled && !update) {
			textIndex = 2;
		}

		getCodeButton.setText(buttonTexts[textIndex]);
	}

	private void requestSmsCode() {
		final String phone = getArguments().getString("data");
		// Without a valid phone argument there is nothing to send to, so the step backs out.
		if (TextUtils.isEmpty(phone) || !PhoneUtils.isMobileNum(phone)) {
			back();
			return;
		}

		if (countingDown) {
			return;
		}
		// The countdown starts before the network call, so repeated taps during the request are
		// stopped by the countingDown check.
		countingDown = true;
		startCountDown(60 * 1000);

		FenqiApi.getInstance().requestValidationCode(phone,
				new BaseCallback<String>(ForgotPwdSmsCode.this) {
					@Override
					public void onFailed(int errorCode, String message, String description) {
						showMessage(message);
						String info = getString(R.string.user_send_code_error);
						infoView.setText(info);
						infoView.setVisibility(View.VISIBLE);
						// Zeroing the stop time before stopCountDown persists 0, so a rebuilt view
						// will not resume a countdown for a code that was never sent.
						countDownStopTime = 0;
						stopCountDown();
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(String data) {
						String info = String.format(getString(R.string.user_send_code), phone);
						infoView.setText(info);
						infoView.setVisibility(View.VISIBLE);
					}
				});
	}

	private void stopCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			// CountDownTimer.cancel does not call onFinish, so it is called directly to restore
			// the label, enable the button and clear countingDown.
			countDownTimer.onFinish();
		}

		DataManager.getInstance().setLongValue(getClass().getSimpleName() + ".countDownStopTime",
				countDownStopTime);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String code = smsCodeInput.getText().toString();
		// The OK button is enabled only for exactly six characters.
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			if (okButton != null) {
				okButton.setEnabled(false);
			}
		} else {
			smsCodeInput.setError(null);
			if (okButton != null) {
				okButton.setEnabled(true);
			}
		}

		if (getCodeButton != null) {
			// Typing re-enables the get-code button unless a countdown is running.
			if (!countingDown) {
				getCodeButton.setEnabled(true);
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
		// The labels must be loaded before setGetCodeState or startCountDown index into them.
		buttonTexts = getResources().getStringArray(R.array.get_sms_code);
		if (!getArguments().getBoolean("success")) {
			back();
		} else {
			setGetCodeState(true, true);
			// countDownStopTime was read from DataManager in onCreateView, which runs before this
			// method. A remaining time strictly between 0 and 60 seconds resumes the countdown;
			// for example, an end instant 45000 ms ahead calls startCountDown(45000). Larger
			// differences, such as after a clock change, are ignored.
			long diff = countDownStopTime - System.currentTimeMillis();
			if (diff > 0 && diff < 60 * 1000) {
				String phone = getArguments().getString("data");
				String info = String.format(getString(R.string.user_send_code), phone);
				infoView.setText(info);
				infoView.setVisibility(View.VISIBLE);
				startCountDown(diff);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgot_code, container, false);

		infoView = (TextView) view.findViewById(R.id.info);
		infoView.setVisibility(View.GONE);
		smsCodeInput = (EditText) view.findViewById(R.id.sms_code);
		smsCodeInput.addTextChangedListener(this);
		smsCodeInput.setOnFocusChangeListener(this);

		getCodeButton = (Button) view.findViewById(R.id.get_code);
		getCodeButton.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View v) {
				requestSmsCode();
			}
		});

		okButton = (Button) view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View v) {
				if (isProgressShowing()) {
					return;
				}

				setProgressVisible(true);

				final String phone = getArguments().getString("data");
				final String code = smsCodeInput.getText().toString();
				FenqiApi.getInstance().verifyValidationCode(phone, code,
						new BaseCallback<String>(ForgotPwdSmsCode.this) {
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
								// These arguments match what the password step reads: "success"
								// must be true, "data" is the phone and "code" is the verified
								// code.
								args.putBoolean("back", false);
								args.putBoolean("success", true);
								args.putString("data", phone);
								args.putString("code", code);
								next(args);
							}
						});
			}
		});
		okButton.setEnabled(false);

		countDownStopTime = DataManager.getInstance().getLongValue(
				getClass().getSimpleName() + ".countDownStopTime", 0);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The timer is stopped along with the view so its callbacks no longer touch the destroyed
		// button. The persisted stop instant is left as it is, so a new view can resume the
		// countdown.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		countingDown = false;
		super.onDestroyView();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("countDownStopTime", countDownStopTime);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
