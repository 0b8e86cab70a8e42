/*
 * Lets the user pick a loan principal and a loan length on two seek bars, then submits the choice
 * as a loan application. A product is fetched when the data load starts or when a ScannerHolder
 * event arrives: by scanner if one exists, otherwise the default one. The product's minimum,
 * maximum and step values set the seek bar ranges. Each seek bar change recomputes the shown
 * amount, the day count, the monthly payment kept in monthlyPay, and the repayment date, all from
 * the shared product field. The OK button posts the application and either starts the loan flow
 * or, for one error code, shows a FreezingDialog whose OK refreshes the timeline.
 */
package im.fenqi.android.fragment.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api2.PaydayloanProductApi;
import im.fenqi.android.api.parser.FreezingInfoParser;
import im.fenqi.android.fragment.dialog.FreezingDialog;
import im.fenqi.android.holder.ScannerHolder;
import im.fenqi.android.model.FreezingInfo;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.PaydayloanProduct;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.CustomSuperscriptSpan;
import im.fenqi.android.view.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationApply extends NavigationFragment implements SeekBar.OnSeekBarChangeListener, FreezingDialog.ClickOkListener {


	private SeekBar borrowSeekBar;
	private SeekBar longSeekBar;
	private TextView dayText;
	private TextView moneyText;
	private Button okButton;
	private Button infoButton;
    private TextView protocolPay;
    private TextView protocolDay;
	private String yuanUnit;
	private String yuanFormat;
    private String dayUnit;
	private String payDateFormat;
	/**
	 * Null until a product load succeeds; the click and seek bar handlers check it, but
	 * updateProductViews and refreshRepaymentInfo assume it is set.
	 */
	private PaydayloanProduct product;
    /**
     * Last monthly payment computed by refreshRepaymentInfo; it is sent unrounded with the
     * application, while the label shows its floor.
     */
    private double monthlyPay;

	/**
	 * Truncates the time to local midnight before adding, so the result is a day boundary: a time
	 * of 14:30 with days 7 gives 00:00 seven days later, and Calendar rolls the month and year as
	 * needed.
	 */
	private Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * Renders everything from the first '.' to the end at 0.75 size, raised by
	 * CustomSuperscriptSpan, so "12.50" shows ".50" small and high; text without a dot is set
	 * unstyled.
	 */
	private void setSpannableText(TextView _textView, String _content) {
		Spannable WordtoSpan = new SpannableString(_content);
		int len = _content.length();
		int k = _content.indexOf(".");
		if (k != -1) {
			WordtoSpan.setSpan(new RelativeSizeSpan(0.75f), k, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new CustomSuperscriptSpan(0.25f), k, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		_textView.setText(WordtoSpan);
	}

	/**
	 * Shows the dialog on the activity's fragment manager with this fragment as its OK listener,
	 * which lands in onClickOk.
	 */
	private void showFreezingDialog(FreezingInfo freezingInfo) {
		FreezingDialog freezingDialog = FreezingDialog.getInstance(freezingInfo, this);
		freezingDialog.show(mainActivity.getSupportFragmentManager(), "FreezingDialog");
	}

	/**
	 * Fetches the product that matches the scanner; the result is cast to PaydayloanProduct, and
	 * both buttons are enabled only in onSuccess, while onFinish calls OnLoadFinish to swap the
	 * loading bar for the content.
	 */
	private void loadProduct(PaydayloanScanner paydayloanScanner) {
		FenqiApi.getInstance().getProduct(paydayloanScanner, new BaseCallback<Product>(this) {
			@Override
			public void onSuccess(Product response) {
				okButton.setEnabled(true);
				infoButton.setEnabled(true);
				product = (PaydayloanProduct) response;
				updateProductViews(true);
			}

			@Override
			public void onFailed(int errorCode, String msg, String errorContent) {
				showToast(msg);
			}

			@Override
			public void onFinish() {
				OnLoadFinish();
			}
		});
	}

	/**
	 * Maps the product onto seek bar positions, where position p means principal min + p * step
	 * and day min + p. Example: min 500, max 3000, step 100 and default 1000 give max 25 and
	 * progress 5; days 7 to 30 with default 14 give max 23 and progress 7. Casting to int
	 * truncates any partial step. With resetSeekBar false, only the labels and repayment info are
	 * refreshed from the current positions.
	 */
	private void updateProductViews(boolean resetSeekBar) {
		if (resetSeekBar) {
			double lengthMoney = (product.getMaxPrincipal() - product.getMinPrincipal()) / product.getStep();
			double defaultMoney = (product.getDefaultPrincipal() - product.getMinPrincipal()) / product.getStep();
			borrowSeekBar.setMax((int) lengthMoney);
			borrowSeekBar.setProgress((int) defaultMoney);

			double lengthDay = product.getMaxLoanDays() - product.getMinLoanDays();
			int defaultDay = product.getDefaultLoanDays() - product.getMinLoanDays();
			longSeekBar.setMax((int) lengthDay);
			longSeekBar.setProgress(defaultDay);
		}
		// The labels are set here because setProgress above does not come from the user, so
		// onProgressChanged skips it.
		double progressMoney = borrowSeekBar.getProgress() * product.getStep() + product.getMinPrincipal();
		moneyText.setText(String.format(yuanUnit, String.valueOf(progressMoney)));
		int progressDay = longSeekBar.getProgress() + product.getMinLoanDays();
		dayText.setText(String.format(dayUnit, String.valueOf(progressDay)));
		refreshRepaymentInfo();
	}

	/**
	 * Same handling as loadProduct, but for the product used when no scanner is stored; the OK
	 * button refuses to apply with it.
	 */
	private void loadDefaultProduct() {
		FenqiApi.getInstance().getDefaultProduct(new BaseCallback<PaydayloanProduct>(this) {
			@Override
			public void onSuccess(PaydayloanProduct response) {
				okButton.setEnabled(true);
				infoButton.setEnabled(true);
				product = response;
				updateProductViews(true);
			}

			@Override
			public void onFailed(int errorCode, String msg, String errorContent) {
				showToast(msg);
			}

			@Override
			public void onFinish() {
				OnLoadFinish();
			}
		});
	}

	/**
	 * Reads the product's repayment entry for the current positions, then shows the floored
	 * monthly payment and the due date (today at midnight plus the chosen days) formatted by
	 * payDateFormat.
	 */
	private void refreshRepaymentInfo() {
        double progressMoney = borrowSeekBar.getProgress() * product.getStep() + product.getMinPrincipal();
        int progressDay = longSeekBar.getProgress() + product.getMinLoanDays();
        // one entry per principal step and loan day combination
        int repaymentIndex = borrowSeekBar.getProgress() * (longSeekBar.getMax() + 1) + longSeekBar.getProgress();
        // Row-major index with money positions as rows: money position 5 and day position 3 with a
        // day max of 23 give 5 * 24 + 3 = 123, the entry passed to Repayment along with the
        // principal.
        monthlyPay = product.Repayment(repaymentIndex, progressMoney).getMonthPay();
        setSpannableText(protocolPay, String.format(yuanFormat, Math.floor(monthlyPay)));
        SimpleDateFormat sdf = new SimpleDateFormat(payDateFormat);
        String payDateString = sdf.format(addDays(new Date(), progressDay));
        protocolDay.setText(payDateString);
	}

	/**
	 * Prefers the scanner stored in DataManager and falls back to the default product.
	 */
	@Override
	protected void loadData(ViewGroup root) {
		PaydayloanScanner paydayloanScanner = DataManager.getInstance().getPaydayloanScanner();
		if (paydayloanScanner != null) {
			loadProduct(paydayloanScanner);
		} else {
			loadDefaultProduct();
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_navigation_apply, container, false);
		okButton = (Button) rootView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View v) {
				// Applies only with a signed-in user and a loaded, non-default product; otherwise
				// a skip hint is toasted.
				final User user = DataManager.getInstance().getUser();
				if (user != null && product != null && !PaydayloanProductApi.isDefaultProduct(product)) {
					double progressMoney = borrowSeekBar.getProgress() * product.getStep() + product.getMinPrincipal();
					// Rejects a position whose principal would exceed the product maximum.
					if (progressMoney > product.getMaxPrincipal()) {
						showToast(getString(R.string.error_invalid_money));
						return;
					}
					int progressDay = longSeekBar.getProgress() + product.getMinLoanDays();
					final PaydayloanApplication paydayloanApplication = new PaydayloanApplication();
					paydayloanApplication.setLoanDay(progressDay);
					paydayloanApplication.setPrincipal(progressMoney);
					paydayloanApplication.setMonthlyPay(monthlyPay);
					// The progress indicator is turned off again in onFinish.
					getMainActivity().showProgress(true);
					FenqiApi.getInstance().putPaydayloanProduct(user, paydayloanApplication, new BaseCallback<String>(NavigationApply.this) {
						@Override
						public void onSuccess(String id) {
							// The server id is stored on the application before the loan flow
							// starts with it.
							paydayloanApplication.setId(id);
							getMainActivity().startPaydayloan(user, paydayloanApplication);
						}

						@Override
						public void onFailed(int errorCode, String msg, String errorContent, JSONObject responseJson) {
							// Only this error content is parsed from responseJson into freezing
							// details; if parsing throws, the plain message is shown instead.
							if ("GCAC0001".equals(errorContent)) {
								try {
									FreezingInfo freezingInfo = new FreezingInfoParser().Create(responseJson);
									showFreezingDialog(freezingInfo);
								} catch (JSONException e) {
									e.printStackTrace();
									LogUtils.e("NavigationApply", "JSONException");
									showToast(msg);
								}
							} else {
								showToast(msg);
							}
						}

						@Override
						public void onFinish() {
							getMainActivity().showProgress(false);
						}
					});
				} else {
					showToast(getString(R.string.navigation_apply_skip));
				}
			}
		});

		infoButton = (Button) rootView.findViewById(R.id.info);
		infoButton.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View v) {
				startActivity(ShowAgreementActivity.getNewIntent(FenqiApi.getInstance().getPdlUrl(), getString(R.string.pdl_penalty)));
			}
		});
		// Stays disabled until a product load succeeds.
		infoButton.setEnabled(false);
		moneyText = (TextView) rootView.findViewById(R.id.money);
		borrowSeekBar = (SeekBar) rootView.findViewById(R.id.i_borrow);
		dayText = (TextView) rootView.findViewById(R.id.day);
		longSeekBar = (SeekBar) rootView.findViewById(R.id.i_long);
        protocolDay = (TextView) rootView.findViewById(R.id.protocol_day);
        protocolPay = (TextView) rootView.findViewById(R.id.protocol_pay);

		// Both bars share this listener, and onProgressChanged tells them apart by view id.
		borrowSeekBar.setOnSeekBarChangeListener(this);
		longSeekBar.setOnSeekBarChangeListener(this);

		return rootView;
	}

	/**
	 * Event bus subscriber: a posted ScannerHolder reloads the product with the same
	 * scanner-or-default choice as loadData, which resets both seek bars.
	 */
	@Subscribe
	public void checkPaydayloanScanner(ScannerHolder scannerHolder) {
		PaydayloanScanner paydayloanScanner = scannerHolder.getScanner();
		if (paydayloanScanner != null) {
			loadProduct(paydayloanScanner);
		} else {
			loadDefaultProduct();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The format strings are read here, before the content view exists, so the load callbacks
		// and seek bar handlers can use them.
		yuanUnit = getString(R.string.yuan);
		yuanFormat = getString(R.string.yuan_double);
		dayUnit = getString(R.string.day);
		payDateFormat = getString(R.string.paydayloan_pay);
	}

	/**
	 * FreezingDialog OK callback; refreshes the main activity timeline.
	 */
	@Override
	public void onClickOk() {
		mainActivity.refreshTimeline();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so a rebuilt content view registers nothing twice.
		App.getEventBus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		App.getEventBus().unregister(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Acts only on user drags, and only once a product exists; programmatic updates are
		// labelled by updateProductViews.
		if (fromUser && product != null) {
			switch (seekBar.getId()) {
				case R.id.i_borrow:
					// Reports the raw position, not the amount, under the key money.
					UbtTracker.getInstance().dataChange(getClass().getSimpleName(), "money", String.valueOf(progress), null);
					// Position 5 with step 100 and minimum 500 shows 1000.
					double progressMoney = progress * product.getStep() + product.getMinPrincipal();
					moneyText.setText(String.format(yuanUnit, String.valueOf(progressMoney)));
					refreshRepaymentInfo();
					break;
				case R.id.i_long:
					UbtTracker.getInstance().dataChange(getClass().getSimpleName(), "long", String.valueOf(progress), null);
					int currentDay = progress + product.getMinLoanDays();
					dayText.setText(String.format(dayUnit, String.valueOf(currentDay)));
					refreshRepaymentInfo();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	@Instrumented
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Hands the stop-tracking event to VdsAgent; nothing else is done here.
		VdsAgent.onStopTrackingTouch(this, seekBar);
	}
}
