/*
 * Runs the point-of-sale instalment step of an application flow. It loads a product for the
 * scanner kept in the shared save bundle and lets the user pick an item, a borrow amount on a seek
 * bar, a repayment term, an optional down payment and optional packages. Each change is priced
 * through the product's calculator and shown as fee and monthly amounts; OK then submits a
 * PosApplication. Scanning a code from the icon swaps in a replacement product and keeps the
 * previous one in oldProduct. That shows struck-through old prices and the saving, and puts a
 * proviso dialog before submission.
 */
package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.activity.ScanCodeActivity;
import im.fenqi.android.activity.SelectActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api.parser.FreezingInfoParser;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.FreezingDialog;
import im.fenqi.android.fragment.dialog.ShowInfoDialog;
import im.fenqi.android.model.FreezingInfo;
import im.fenqi.android.model.Item;
import im.fenqi.android.model.MonthlyRepayment;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.PosProduct;
import im.fenqi.android.model.PosScanner;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.Proviso;
import im.fenqi.android.model.Purpose;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.model.ZeroFeesScanner;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.CustomSpinner;
import im.fenqi.android.view.CustomSuperscriptSpan;
import im.fenqi.android.view.DebouncedClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both spinners, the seek bar, the down-payment field and the proviso dialog, and
 * routes every change back through applyItemSelection or updateRepayment.
 */
public class ApplyPosProduct extends StepFragment implements TextWatcher, SeekBar.OnSeekBarChangeListener,
        ShowInfoDialog.InfoDialogListener, CustomSpinner.ItemSelectedListener {

	private String picturePath;
	private PosProduct product;
	/**
	 * Selected position in the item spinner; isSelectionMissing and onRestoreData treat 0 as
	 * nothing chosen.
	 */
	private int buyPosition;
	/**
	 * Selected position in the term spinner, whose entry 0 is the "choose" label, so the term in
	 * months is getRepaymentMonths()[longPosition - 1].
	 */
	private int longPosition;
	/**
	 * Last seek bar progress, kept so it can be saved and restored with the instance state.
	 */
	private int borrowProgress;
	private CustomSpinner buySpinner;
	private TextView moneyView;
	private SeekBar borrowSeekBar;
	private CustomSpinner longSpinner;
	private TextView feePayInfoView;
	private TextView monthPayInfoView;
	private TextView feePayView;
	private TextView protocolPayView;
	private View monthPayGroup;
	private Button okButton;
	private View downPaymentGroup;
	private EditText downPaymentInput;
	/**
	 * Repayment last shown; onRestoreData reads its monthly pay to decide whether OK may be
	 * enabled.
	 */
	private MonthlyRepayment repayment;
	private ArrayAdapter<Item> itemAdapter;
	private ArrayAdapter<String> monthAdapter;
	private TextView favorableView;
	private View monthFavorableGroup;
	private TextView feePayOldView;
	private TextView protocolPayOldView;
	private ImageView zeroFeesIcon;
	/**
	 * Product that was active before a scanned replacement; while non-null, back() finishes the
	 * activity and OK shows the proviso first.
	 */
	private PosProduct oldProduct;
	private View packagesRoot;
	private TextView selectPackageView;
	/**
	 * Pending item, term and progress to apply after setProduct rebuilds the adapters, used by
	 * restore and by the replacement flow.
	 */
	private int itemPosition;
	private int repaymentPosition;
	private int targetBorrowProgress;
	/**
	 * When true, showRepaymentInfo prices the same term and amount on oldProduct and shows the
	 * difference.
	 */
	private boolean productChanged;
	private View tipsView;

	@Override
	public void afterTextChanged(Editable editable) {
		// Any edit of the down-payment field rechecks whether OK may be enabled.
		onRestoreData();
	}

	@Override
	public void back() {
		// Result code 2 tells the host that the step ended after a replacement product was loaded,
		// instead of stepping back normally.
		if (oldProduct != null) {
			stepsActivity.setResult(2);
			stepsActivity.finish();
		} else {
			super.back();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public int getTitleId() {
		return R.string.apply_title;
	}

	/**
	 * Prices the given product for a term and amount. When packages apply, it adds the monthly
	 * package cost from the current product's selection to both monthPay and feePay. For example,
	 * a base of 300 monthly and 350 fee with packages at 20 gives 320 and 370. repayments is 0
	 * when no term is chosen.
	 */
	private MonthlyRepayment calculateRepayment(PosProduct product, int repayments, double borrowMoney) {
		MonthlyRepayment repayment;
		// needShowPackage2 looks at this.product and the current selections, even when the product
		// passed in is oldProduct.
		if (!needShowPackage2()) {
			repayment = product.Repayment(repayments, borrowMoney);
		} else {
			MonthlyRepayment packagesRepayment = this.product.Calculate().getPackagesRepayment(
					repayments, borrowMoney);

			repayment = product.Repayment(repayments, borrowMoney);

			if (packagesRepayment != null) {
				repayment.setMonthPay(repayment.getMonthPay() + packagesRepayment.getMonthPay());
				repayment.setFeePay(repayment.getFeePay() + packagesRepayment.getMonthPay());
			}
		}
		return repayment;
	}

	/**
	 * Makes position the calculator's item before anything else, because the down-payment need and
	 * the seek bar maximum both depend on the chosen item. It then resets the term spinner as
	 * described below and reprices.
	 */
	private void applyItemSelection(int position, boolean isProductChanged) {
		product.Calculate().selectItem(position);

		if (product.Calculate().isNeedInputDownPayment()) {
			downPaymentGroup.setVisibility(View.VISIBLE);
			// Clearing the field fires the text watcher, so OK is disabled again until a down
			// payment is typed.
			downPaymentInput.setText(null);
		} else {
			downPaymentGroup.setVisibility(View.GONE);
		}

		int progressMax = product.Calculate().getBorrowMoneySeekBarMax();
		borrowSeekBar.setMax(progressMax);

		// A zero maximum leaves only progress 0, so the calculator is told so directly.
		if (progressMax == 0) {
			product.Calculate().setBorrowMoneySeekBarProgress(0);
		}

		// A changed product jumps the seek bar to its maximum. The term returns to "choose" when
		// no item is picked, or otherwise to the last entry, the longest position in the list.
		if (isProductChanged) {
			borrowSeekBar.setProgress(progressMax);
			if (buyPosition == 0) {
				longPosition = 0;
				longSpinner.setSpinnerSelection(0);
			} else {
				longPosition = monthAdapter.getCount() - 1;
				longSpinner.setSpinnerSelection(longPosition);
			}
		} else if (buyPosition == 0) {
			longSpinner.setSpinnerSelection(0);
		}
		updateRepayment();
	}

	/**
	 * Optionally strikes through the whole string, then shrinks everything from the first '.' to
	 * the end to 0.75 size and raises it. For "12.50" the spans cover indexes 2 to 5 (".50"); a
	 * string with no '.' keeps one size.
	 */
	private void setPriceText(TextView textView, String priceStr, boolean strikethrough) {
		SpannableString spannableString = new SpannableString(priceStr);
		if (strikethrough) {
			spannableString.setSpan(new StrikethroughSpan(), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int point = priceStr.indexOf(".");
		if (point != -1) {
			spannableString.setSpan(new RelativeSizeSpan(0.75f), point, priceStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString
					.setSpan(new CustomSuperscriptSpan(0.25f), point, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannableString);
	}

	private void showFreezingDialog(FreezingInfo freezingInfo) {
		FreezingDialog.getInstance(freezingInfo, null).show(
				stepsActivity.getSupportFragmentManager(), "FreezingDialog");
	}

	/**
	 * Posts the application. Code "GCAC0001" carries freezing details in errorData, shown in a
	 * dialog; if they cannot be parsed, the plain message is shown instead. On success the server
	 * id is stored, the application is put in the save bundle under "application" for later steps,
	 * and the flow advances.
	 */
	private void submitApplication(final PosApplication application) {
		FenqiApi.getInstance().addApplication(application, new BaseCallback<String>(this) {

			@Override
			public void onFailed(int status, String msg, String code, JSONObject errorData) {
				if ("GCAC0001".equals(code)) {
					try {
						FreezingInfo freezingInfo = new FreezingInfoParser().Create(errorData);
						showFreezingDialog(freezingInfo);
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtils.e("ApplyProduct", "JSONException");
						showMessage(msg);
					}
				} else {
					showMessage(msg);
				}
			}

			@Override
			public void onFinish() {
				setProgressVisible(false);
			}

			@Override
			public void onSuccess(String applicationId) {
				application.setId(applicationId);
				getSaveDataBundle().putParcelable("application", application);
				setNeedRefreshTimeline();
				next();
			}
		});
	}

	/**
	 * Rebuilds both spinner adapters for a product. The term list gets an extra leading "choose"
	 * entry, so months {3, 6, 12} become four labels and label i shows months[i - 1].
	 */
	private void setProduct(final PosProduct product) {
		this.product = product;
		itemAdapter = new ArrayAdapter<Item>(getStepActivity(),
				R.layout.spinner_item,
				android.R.id.text1, this.product.getItems());
		buySpinner.setAdapter(itemAdapter);

		int[] months = this.product.getRepaymentMonths();
		String[] month = new String[months.length + 1];
		String label = getStringSafe(R.string.month);

		month[0] = getStringSafe(R.string.choose);
		for (int i = 1; i < month.length; ++i) {
			month[i] = String.format(label, Integer.valueOf(months[i - 1]));
		}
		monthAdapter = new ArrayAdapter<String>(getStepActivity(),
				R.layout.spinner_item,
				android.R.id.text1, month);
		longSpinner.setAdapter(monthAdapter);
	}

	/**
	 * Skips the request while progress is already showing, so repeated triggers do not send
	 * duplicate loads. Callbacks check that the fragment is still attached before touching the UI.
	 */
	private void loadProductByScanner(PosScanner scanner) {
		if (!isProgressShowing()) {
			setProgressVisible(true);
			FenqiApi.getInstance().getProduct(scanner, new BaseCallback<Product>(this) {

				@Override
				public void onFailed(int statusCode, String content, String code) {
					if (getStepActivity() != null) {
						showMessage(content);
					}
				}

				@Override
				public void onFinish() {
					if (getStepActivity() != null) {
						setProgressVisible(false);
					}
				}

				@Override
				public void onSuccess(Product product) {
					if (getStepActivity() != null) {
						setProduct((PosProduct) product);
						// Passing true sets the seek bar to its maximum and picks a default term
						// for the freshly loaded product.
						applyItemSelection(buyPosition, true);
					}
				}
			});
		}
	}

	/**
	 * Restores positions, progress and both products from saved state. It reapplies them in order:
	 * adapters, spinner selections, item pricing, and progress last, because applyItemSelection
	 * sets the seek bar maximum that bounds the progress.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			buyPosition = savedInstanceState.getInt("BuyPosition");
			longPosition = savedInstanceState.getInt("LongPosition");
			borrowProgress = savedInstanceState.getInt("progress");
			product = savedInstanceState.getParcelable("product");
			oldProduct = savedInstanceState.getParcelable("product_old");
		}
		// The scan icon is offered only once an item is chosen and no replacement product is
		// active yet.
		if (buyPosition > 0 && oldProduct == null) {
			zeroFeesIcon.setVisibility(View.VISIBLE);
		} else {
			zeroFeesIcon.setVisibility(View.GONE);
		}
		buySpinner.setOnItemSelectedListener(this);
		borrowSeekBar.setOnSeekBarChangeListener(this);
		longSpinner.setOnItemSelectedListener(this);
		if (product != null) {
			itemPosition = buyPosition;
			repaymentPosition = longPosition;
			targetBorrowProgress = borrowProgress;
			setProduct(product);
			buySpinner.setSpinnerSelection(itemPosition);
			longSpinner.setSpinnerSelection(repaymentPosition);
			applyItemSelection(itemPosition, false);
			borrowSeekBar.setProgress(targetBorrowProgress);
		}
	}

	/**
	 * Request 1 returns a scanned code under "result", which starts the replacement-product load.
	 * Request 2 returns chosen packages under "data"; they are handed to the calculator and then
	 * repriced.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				loadZeroFeesScanner(data.getExtras().getString("result"));
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList packages = data.getParcelableArrayListExtra("data");
				product.Calculate().SelectPackages(packages);
				updateRepayment();
			}
		}
	}

	/**
	 * Reads the borrow amount from the calculator and converts the term position to months. With
	 * months {3, 6, 12} and longPosition 2 that is 6; position 0 gives 0.
	 */
	private void updateRepayment() {
		double borrowMoney = product.Calculate().getBorrowMoney();
		int repayments = 0;

		if (longPosition != 0) {
			repayments = product.getRepaymentMonths()[longPosition - 1];
		}

		refreshPackageView();
		// Packages are refreshed first, so the visibility and count match the selections that
		// calculateRepayment prices.
		showRepaymentInfo(calculateRepayment(product, repayments, borrowMoney), productChanged);
	}

	/**
	 * Shows the borrow amount and the repayment, and stores the repayment for onRestoreData. When
	 * the product changed, it also compares against the old product. Layout: with no fee months
	 * one line shows monthPay; when every month is a fee month one line shows feePay; otherwise
	 * two lines show feePayTimes months at feePay and the remaining months at monthPay.
	 */
	private void showRepaymentInfo(MonthlyRepayment repayment, boolean isProductChanged) {
		moneyView.setText(String.format(getStringSafe(R.string.yuan),
				String.valueOf(product.Calculate().getBorrowMoney())));
		this.repayment = repayment;
		if (!isProductChanged) {
			monthFavorableGroup.setVisibility(View.GONE);
			feePayOldView.setText("");
			protocolPayOldView.setText("");
		} else {
			// The old product is priced with exactly the new repayment's term and principal, so
			// the two totals are comparable.
			MonthlyRepayment oldRepayment = calculateRepayment(oldProduct, repayment.getMonth(),
					repayment.getBorrow());
			if (MonthlyRepayment.Comparable(oldRepayment, repayment)) {
				// Borrowing the old fee-month count changes the stored repayment, so the layout
				// chosen below also follows the old split.
				if (repayment.getFeePayTimes() == 0) {
					repayment.setFeePayTimes(oldRepayment.getFeePayTimes());
				}
				if (repayment.getFeePayTimes() != 0) {
					if (oldRepayment.getFeePay() == repayment.getFeePay()) {
						feePayOldView.setText("");
					} else {
						LogUtils.d("ApplyProduct", "oldFee " + oldRepayment.getFeePay());
						setPriceText(feePayOldView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf(oldRepayment.getFeePay())), true);
					}
					if (repayment.getMonthPay() == oldRepayment.getMonthPay()) {
						protocolPayOldView.setText("");
					} else {
						LogUtils.d("ApplyProduct", "oldPay " + oldRepayment.getMonthPay());
						setPriceText(protocolPayOldView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf(oldRepayment.getMonthPay())), true);
					}
				} else {
					if (repayment.getMonthPay() == oldRepayment.getMonthPay()) {
						feePayOldView.setText("");
					} else {
						LogUtils.d("ApplyProduct", "oldFee " + oldRepayment.getMonthPay());
						setPriceText(feePayOldView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf(oldRepayment.getMonthPay())), true);
					}
				}

				// The saving is shown only when the new total is lower: an old total of 3600 and a
				// new total of 3300 show 300. Otherwise the struck-through prices are cleared as
				// well.
				double oldRealPay = oldRepayment.total();
				double realPay = repayment.total();
				if (realPay >= oldRealPay) {
					monthFavorableGroup.setVisibility(View.GONE);
					feePayOldView.setText("");
					protocolPayOldView.setText("");
				} else {
					monthFavorableGroup.setVisibility(View.VISIBLE);
					LogUtils.d("ApplyProduct", "mFavorable " + (oldRealPay - realPay));
					setPriceText(favorableView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf((oldRealPay - realPay))), false);
				}
			} else {
				monthFavorableGroup.setVisibility(View.GONE);
				feePayOldView.setText("");
				protocolPayOldView.setText("");
			}
		}
		if (repayment.getFeePayTimes() == 0) {
			feePayInfoView.setText(R.string.protocol_pay);
			LogUtils.d("ApplyProduct", "mFeePay " + repayment.getMonthPay());
			setPriceText(feePayView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf(repayment.getMonthPay())), false);
			monthPayGroup.setVisibility(View.GONE);
		} else {
			// Example: with a 12-month term and 3 fee months, the labels read 3 months at the fee
			// amount and 9 months at the monthly amount; 12 fee months fall into the single-line
			// case.
			if ((repayment.getMonth() - repayment.getFeePayTimes()) == 0) {
				feePayInfoView.setText(R.string.protocol_pay);
				LogUtils.d("ApplyProduct", "mFeePay " + repayment.getMonthPay());
				setPriceText(feePayView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf(repayment.getFeePay())), false);
				monthPayGroup.setVisibility(View.GONE);
			} else {
				feePayInfoView.setText(Html.fromHtml(String.format(getStringSafe(R.string.fee_pay_info), repayment.getFeePayTimes())));
				LogUtils.d("ApplyProduct", "mFeePay " + repayment.getFeePay());
				setPriceText(feePayView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf(repayment.getFeePay())), false);
				monthPayGroup.setVisibility(View.VISIBLE);
				monthPayInfoView.setText(Html.fromHtml(String.format(getStringSafe(R.string.month_pay_info), repayment.getMonth() - repayment.getFeePayTimes())));
				LogUtils.d("ApplyProduct", "mPay " + repayment.getMonthPay());
				setPriceText(protocolPayView, String.format(getStringSafe(R.string.yuan_double), Double.valueOf(repayment.getMonthPay())), false);
			}
		}
	}

	@Override
	public void onClickCancel() {
	}

	/**
	 * Reached from the proviso dialog's OK button; cancelling that dialog leaves the form
	 * unchanged.
	 */
	@Override
	public void onClickOk() {
		submit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the views. OK starts disabled until onRestoreData finds a complete, priced
		// selection.
		View view = inflater.inflate(R.layout.fragment_apply_start, container, false);
		okButton = (Button) view.findViewById(R.id.btn_ok);
		okButton.setEnabled(false);
		okButton.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View view) {
				// Without a replacement product the application is submitted directly; otherwise
				// the product's proviso must be shown and accepted first.
				if (oldProduct == null) {
					submit();
				} else {
					showProviso();
				}
			}
		});
		buySpinner = (CustomSpinner) view.findViewById(R.id.i_buy);
		moneyView = (TextView) view.findViewById(R.id.money);
		borrowSeekBar = (SeekBar) view.findViewById(R.id.i_borrow);
		longSpinner = (CustomSpinner) view.findViewById(R.id.i_long);

		View feePayInfoGroup = view.findViewById(R.id.fee_pay_group);
		feePayInfoView = (TextView) view.findViewById(R.id.fee_pay_info);
		monthPayInfoView = (TextView) view.findViewById(R.id.month_pay_info);
		protocolPayView = (TextView) view.findViewById(R.id.protocol_pay);
		feePayView = (TextView) view.findViewById(R.id.fee_pay);
		monthPayGroup = view.findViewById(R.id.month_pay_group);
		downPaymentGroup = view.findViewById(R.id.down_payment_group);
		downPaymentInput = (EditText) downPaymentGroup.findViewById(R.id.down_payment);
		downPaymentInput.addTextChangedListener(this);

		favorableView = (TextView) view.findViewById(R.id.favorable);
		monthFavorableGroup = view.findViewById(R.id.month_favorable_group);

		feePayOldView = (TextView) feePayInfoGroup.findViewById(R.id.fee_pay_old);
		protocolPayOldView = (TextView) monthPayGroup.findViewById(R.id.protocol_pay_old);

		zeroFeesIcon = (ImageView) view.findViewById(R.id.zero_fees);
		// Opens the scanner with request code 1; its result is handled in onActivityResult.
		zeroFeesIcon.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View view) {
				Intent intent = new Intent(getStepActivity(), ScanCodeActivity.class);
				intent.putExtra("show_info", false);
				startActivityForResult(intent, 1);
			}
		});

		packagesRoot = view.findViewById(R.id.packages_root);
		selectPackageView = (TextView) packagesRoot.findViewById(R.id.select_package);
		selectPackageView.setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View view) {
				// needShowPackage2 requires a chosen term, so longPosition - 1 is a valid index
				// here.
				if (needShowPackage2()) {
					final double borrowMoney = product.Calculate().getBorrowMoney();
					final int repayments = product.getRepaymentMonths()[longPosition - 1];

					startActivityForResult(
							SelectActivity.getPosPackageIntent(product, repayments, borrowMoney), 2);
				}
			}
		});

		tipsView = view.findViewById(R.id.tips);

		if (savedInstanceState != null) {
			picturePath = savedInstanceState.getString("picture_path");
		}

		final TextView infoView = (TextView) view.findViewById(R.id.info);

		// Runs once after the first layout pass and removes itself with the call each API level
		// provides. If the info text already fills the parent's inner width, it is narrowed by the
		// icon's layout width so the icon still fits beside it.
		infoView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							infoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							infoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						final View parent = (View) infoView.getParent();

						if ((parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - infoView
								.getWidth()) <= 0) {
							int extraWidth = zeroFeesIcon.getLayoutParams().width;
							int textWidth = infoView.getWidth() - extraWidth;
							ViewGroup.LayoutParams params = infoView
									.getLayoutParams();
							params.width = textWidth;
							infoView.setLayoutParams(params);
							infoView.requestLayout();
						}
					}
				});

		LocationTracker.UpdateGPS("product");

		return view;
	}

	/**
	 * Chains two requests: the scanned code is exchanged for a scanner, which takes the merchant
	 * store id of the original scanner, and that scanner is then used to fetch the replacement
	 * product. Progress stays visible across both; the first callback hides it only on failure.
	 */
	private void loadZeroFeesScanner(String cid) {
		if (!isProgressShowing()) {
			setProgressVisible(true);
			final User user = getSaveDataBundle().getParcelable("user");
			FenqiApi.getInstance().zeroFeesScanner(user.getId(), cid,
					new BaseCallback<Scanner>(this) {

						@Override
						public void onFailed(int statusCode, String content, String code) {
							showMessage(content);
							setProgressVisible(false);
						}

						@Override
						public void onSuccess(Scanner scanner) {
							final PosScanner posScanner = getSaveDataBundle().getParcelable(
									"scanner");
							ZeroFeesScanner zeroFeesScanner = (ZeroFeesScanner) scanner;
							zeroFeesScanner.setMerchantStoreId(posScanner.getMerchantStoreId());

							FenqiApi.getInstance().getProduct(zeroFeesScanner,
									new BaseCallback<Product>(ApplyPosProduct.this) {

										@Override
										public void onFailed(int statusCode, String content,
												String code) {
											showMessage(content);
										}

										@Override
										public void onFinish() {
											setProgressVisible(false);
										}

										@Override
										public void onSuccess(Product product) {
											// Keeps the product being replaced as oldProduct
											// before switching, so prices can be compared against
											// it.
											zeroFeesIcon.setVisibility(View.GONE);
											PosProduct newProduct = (PosProduct) product;
											oldProduct = ApplyPosProduct.this.product;
											ApplyPosProduct.this.product = newProduct;
											// Keep the previous item and repayment term where the new product offers them
											Item oldItem = oldProduct.getItems()[buyPosition];
											// Counts items until one has the same name as the old
											// item. If none matches, the count ends at the item
											// count, but the not-found branch resets it to 0.
											itemPosition = 0;
											boolean flag = false;
											for (Item item : ApplyPosProduct.this.product.getItems()) {
												if (item.getName().equals(oldItem.getName())) {
													flag = true;
													break;
												}
												itemPosition = itemPosition + 1;
											}
											if (flag) {
												repaymentPosition = 0;
												// Matches the term by its month value, not its
												// position. With old months {6, 12} at position 2
												// (12 months) and new months {3, 12}, the position
												// becomes 2. With new months {3, 6} there is no
												// match, and the length 2 selects the last entry,
												// because entry 0 is "choose".
												if (longPosition != 0) {
													repaymentPosition = repaymentPosition + 1;
													int oldRepaymentMonth = oldProduct.getRepaymentMonths()[longPosition - 1];
													int[] newRepaymentMonths = ApplyPosProduct.this.product.getRepaymentMonths();
													flag = false;
													for (int monthCount : newRepaymentMonths) {
														if (monthCount == oldRepaymentMonth) {
															flag = true;
															break;
														}
														repaymentPosition = repaymentPosition + 1;
													}
													if (!flag) {
														repaymentPosition = ApplyPosProduct.this.product.getRepaymentMonths().length;
													}
												}
												ApplyPosProduct.this.product.Calculate().selectItem(itemPosition);
												// Converts the old borrow amount into progress on
												// the new seek bar, so the same amount stays
												// selected.
												targetBorrowProgress = ApplyPosProduct.this.product.Calculate()
														.getBorrowMoneySeekBarProgress(oldProduct.Calculate().getBorrowMoney());
											} else {
												itemPosition = 0;
												repaymentPosition = 0;
												targetBorrowProgress = 0;
												ApplyPosProduct.this.product.Calculate().selectItem(itemPosition);
											}

											buyPosition = itemPosition;
											longPosition = repaymentPosition;
											borrowProgress = targetBorrowProgress;
											ApplyPosProduct.this.product.Calculate().setBorrowMoneySeekBarProgress(borrowProgress);

											// Products with different term sets are not compared:
											// making oldProduct the new product makes
											// isProductChanged false, while oldProduct stays
											// non-null for back() and OK.
											if (!PosProduct.haveSameRepaymentMonth(ApplyPosProduct.this.product, oldProduct)) {
												oldProduct = newProduct;
											}
											setProduct(ApplyPosProduct.this.product);
											buySpinner.setSpinnerSelection(itemPosition);
											longSpinner.setSpinnerSelection(repaymentPosition);

											// The comparison flag must be set before
											// applyItemSelection, which reprices and reads it
											// through updateRepayment.
											productChanged = isProductChanged(itemPosition);
											applyItemSelection(itemPosition, false);
											borrowSeekBar.setProgress(targetBorrowProgress);
										}
									});
						}
					});
		}
	}

	/**
	 * Programmatic selections only record the position; user selections are also tracked and
	 * repriced. A new item refreshes the comparison flag and resets the seek bar and term, while a
	 * new term reprices the current item.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean byuser) {
		switch (parent.getId()) {
		case R.id.i_buy:
			if (byuser) {
				UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), "phone",
						String.valueOf(position), null);
			}
			// The scan icon fades in over 200 ms the first time a real item is picked while no
			// replacement product is active.
			if (oldProduct == null && buyPosition == 0 && position > 0) {
				zeroFeesIcon.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(200);
				zeroFeesIcon.startAnimation(animation);
			}
			buyPosition = position;
			if (byuser) {
				productChanged = isProductChanged(buyPosition);
				applyItemSelection(buyPosition, true);
			}
			break;
		case R.id.i_long:
			if (byuser) {
				UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), "long",
						String.valueOf(position), null);
			}
			longPosition = position;
			if (byuser) {
				applyItemSelection(buyPosition, false);
			}
			break;
		}
		// Refreshes the OK button state once the selection has been priced.
		onRestoreData();
	}

	/**
	 * True only while a replacement product is held and it is a different object from the current
	 * product.
	 */
	private boolean isProductChanged(int itemPosition) {
		return oldProduct != null && (product != oldProduct);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress events can arrive before any product is loaded, and there is nothing to price
		// then.
		if (product != null) {
			if (fromUser) {
				UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), "money",
						String.valueOf(progress), null);
			}
			// Progress is recorded for saving, given to the calculator, and then repriced.
			borrowProgress = progress;
			product.Calculate().setBorrowMoneySeekBarProgress(progress);
			updateRepayment();
		}
	}

	@Override
	protected void onRestoreData() {
		if (product != null) {
			if (buySpinner.getSelectedItemPosition() != 0 && longSpinner.getSelectedItemPosition() != 0 && repayment != null &&
					repayment.getMonthPay() != 0) {
				okButton.setEnabled(true);
			} else {
				okButton.setEnabled(false);
			}

			if (product.Calculate().isNeedInputDownPayment()) {
				if (TextUtils.isEmpty(downPaymentInput.getText().toString())) {
					okButton.setEnabled(false);
				}
			}
		} else {
			okButton.setEnabled(false);
		}
	}

	/**
	 * Keys here match those read in onCreateView and onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picture_path", this.picturePath);
		outState.putInt("BuyPosition", buyPosition);
		outState.putInt("LongPosition", longPosition);
		outState.putInt("progress", borrowProgress);
		outState.putParcelable("product", product);
		outState.putParcelable("product_old", oldProduct);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	@Instrumented
	public void onStopTrackingTouch(SeekBar arg0) {
		// Passes the event to the GrowingIO agent.
		VdsAgent.onStopTrackingTouch(this, arg0);
	}

	/**
	 * Rejects an amount above the item's maximum or price. The down payment uses -1 to mean "not
	 * entered"; when it is required, it must parse as a number of at least 0. The term index
	 * assumes a chosen term, which onRestoreData requires before enabling OK.
	 */
	private void submit() {
		if (!isProgressShowing()) {
			final User user = getSaveDataBundle().getParcelable("user");
			Purpose purpose = getSaveDataBundle().getParcelable("purpose");
			Item item = product.getItems()[buySpinner.getSelectedItemPosition()];
			final double borrowMoney = product.Calculate().getBorrowMoney();

			if (borrowMoney > item.getMax() || borrowMoney > item.getPrice()) {
				String msg = getString(R.string.error_invalid_money);
				showWarnMessage(msg);
				return;
			}
			double downPayment = -1;
			if (product.Calculate().isNeedInputDownPayment()) {
				try {
					downPayment = Double.parseDouble(downPaymentInput.getText().toString());
					if (downPayment < 0) {
						downPaymentInput.setError(getString(R.string.pos_down_payment_error));
						return;
					}
				} catch (NumberFormatException e) {
					LogUtils.e("ApplyProduct", e.toString());
					downPaymentInput.setError(getString(R.string.pos_down_payment_error));
					return;
				}
			}
			setProgressVisible(true);
			// Progress is shown before the request is built; submitApplication's onFinish hides it
			// again.
			final int repayments = product.getRepaymentMonths()[longPosition - 1];
			final PosApplication application = new PosApplication();
			application.setProductId(product.getId());
			application.setUserId(user.getId());
			application.setPrincipal(borrowMoney);
			application.setRepayments(repayments);
			application.setInstalmentPurposeId(purpose.getPurposeId());
			application.setProductName(item.getName());
			application.setItemPrice(item.getPrice());
			if (downPayment != -1) {
				application.setDownPayment(downPayment);
			}
			application.setPackages(product.Calculate().getSelectPackages());
			submitApplication(application);
		}
	}

	/**
	 * Fetches the proviso for the current product and shows its title and content with apply and
	 * back buttons; apply reaches submit through onClickOk.
	 */
	private void showProviso() {
		if (!isProgressShowing()) {
			setProgressVisible(true);
			FenqiApi.getInstance().getProviso(product, new BaseCallback<Proviso>(this) {

				@Override
				public void onFailed(int statusCode, String content, String code) {
					showMessage(content);
				}

				@Override
				public void onFinish() {
					setProgressVisible(false);
				}

				@Override
				public void onSuccess(Proviso proviso) {
					// The response can arrive after the fragment has been detached, so the dialog
					// is shown only while it is attached.
					if (getActivity() != null) {
						String title = proviso.buildTitle();
						String info = proviso.buildContent();

						Bundle args = new Bundle();
						args.putBoolean("show_title", true);
						args.putString("title", title);
						args.putString("info", info);

						args.putString("ok_text", getStringSafe(R.string.apply_button));
						args.putString("cancel_text", getStringSafe(R.string.back_button));

						ShowInfoDialog.newInstance(ApplyPosProduct.this, args).show(
								getChildFragmentManager(), "ShowInfoDialog");
					}
				}
			});
		}
	}

	/**
	 * Packages apply only with a chosen item and term and the calculator's flag set. The label
	 * then shows the selected count, and the tips appear once at least one package is chosen.
	 * Otherwise the section is hidden and reset to its default label.
	 */
	private void refreshPackageView() {
		if (needShowPackage2()) {
			int count = product.Calculate().getSelectPackagesCount();
			if (count <= 0) {
				selectPackageView.setText(R.string.choose_package_default);
				tipsView.setVisibility(View.GONE);
			} else {
				selectPackageView.setText(getString(R.string.choose_package_count,
						count));

				tipsView.setVisibility(View.VISIBLE);
			}
			packagesRoot.setVisibility(View.VISIBLE);
		} else {
			selectPackageView.setText(R.string.choose_package_default);
			packagesRoot.setVisibility(View.GONE);
			tipsView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onVisibleToUser() {
		super.onVisibleToUser();
		if (product == null && getSaveDataBundle() != null) {
			final PosScanner scanner = getSaveDataBundle().getParcelable("scanner");
			if (scanner == null) {
				showMessage(getStringSafe(R.string.error_cid));
				back();
			} else {
				loadProductByScanner(scanner);
			}
		}
	}

	/**
	 * Packages apply only when a product is loaded, its calculator asks for them, and both an item
	 * and a term are chosen.
	 */
	private boolean needShowPackage2() {
		return product != null && product.Calculate().needShowPackage() && !isSelectionMissing();
	}

	private boolean isSelectionMissing() {
		return buyPosition == 0 || longPosition == 0;
	}
}
