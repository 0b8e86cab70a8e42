/*
 * Lets the user pick a cash loan amount on a seek bar and a repayment term in a spinner, shows the
 * repayment that results, and submits the choice as a loan application. When the step becomes
 * visible without a product, the product is fetched using the scanner stored in the step's shared
 * data bundle, then bound to the spinner and seek bar. Seek bar and spinner callbacks feed
 * recalculateRepayment, which asks the product for a MonthlyRepayment and hands it to
 * showRepayment. On a successful submit the created application is put into the shared bundle and
 * the flow moves to the next step.
 */
package im.fenqi.android.fragment.apply;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.model.CashLoanProduct;
import im.fenqi.android.model.CashLoanScanner;
import im.fenqi.android.model.MonthlyRepayment;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.CustomSpinner;
import im.fenqi.android.view.CustomSuperscriptSpan;
import im.fenqi.android.view.DebouncedClickListener;

import org.json.JSONObject;

public class ApplyCashloanProduct extends StepFragment implements SeekBar.OnSeekBarChangeListener,
        CustomSpinner.ItemSelectedListener {

    private Button okButton;
    private TextView moneyView;
    private SeekBar borrowSeekBar;
    private CustomSpinner longSpinner;

    private View feePayGroup;
    private TextView feePayInfoView;
    private TextView feePayView;
    private View monthPayGroup;
    private TextView monthPayInfoView;
    private TextView protocolPayView;

    private View monthFavorableGroup;
    private TextView favorableView;

    /**
     * Spinner index of the chosen term; 0 is the "choose" placeholder, so the term in months is
     * getRepaymentMonths()[longPosition - 1].
     */
    private int longPosition;
    /**
     * Copies of the saved spinner position and bar progress, taken before rebinding, because
     * listener callbacks fired while the adapter and bar are set up can write into longPosition
     * and progress.
     */
    private int restoredLongPosition;
    /**
     * Last seek bar position; the amount is minPrincipal + progress * step.
     */
    private int progress;
    private int restoredProgress;

    private CashLoanProduct product;
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Applies an optional strikethrough over the whole text, and shrinks and raises everything
     * from the first "." to the end. For "88.50", ".50" is drawn at 0.75 size and lifted. Text
     * without a dot gets no size change.
     */
    private void setSpannedText(TextView textView, String text, boolean strike) {
        SpannableString ss = new SpannableString(text);
        if (strike) {
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            ss.setSpan(strikethroughSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int i = text.indexOf(".");
        if (i != -1) {
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.75f);
            ss.setSpan(relativeSizeSpan, i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            CustomSuperscriptSpan superscriptSpan = new CustomSuperscriptSpan(0.25f);
            ss.setSpan(superscriptSpan, i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);
    }

    /**
     * Posts the application. On success the returned id is stored on it, and the application is
     * saved under "application" in the shared bundle for later steps before the flow advances.
     * Failures only show the server message, and onFinish hides the progress indicator in both
     * cases.
     */
    private void submitApplication(final CashLoanApplication application) {
        FenqiApi.getInstance().addApplication(application, new BaseCallback<String>(this) {
            @Override
            public void onFailed(int status, String message, String errors, JSONObject jsonObject) {
                showMessage(message);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String id) {
                application.setId(id);
                getSaveDataBundle().putParcelable("application", application);
                setNeedRefreshTimeline();
                next();
            }
        });
    }

    private void bindProduct(CashLoanProduct product) {
        this.product = product;
        LogUtils.d("ApplyCashloanProduct", "product:" + this.product.toString());

        int[] months = this.product.getRepaymentMonths();

        // Spinner entries are the placeholder followed by one formatted entry per repayment month.
        // For example, months {3, 6, 12} give four entries, where index 1 means 3 months.
        String[] datas = new String[months.length + 1];

        String strMonth = getStringSafe(R.string.month);
        datas[0] = getStringSafe(R.string.choose);
        for (int i = 1; i < datas.length; i++) {
            datas[i] = String.format(strMonth, months[i - 1]);
        }

        spinnerAdapter = new ArrayAdapter<String>(getStepActivity(), R.layout.spinner_item,
                android.R.id.text1, datas);

        longSpinner.setAdapter(spinnerAdapter);
    }

    private void loadProduct(CashLoanScanner scanner) {
        // Skips the request while a progress indicator is showing, so repeated visibility does not
        // start duplicate fetches. Each callback checks getStepActivity() because the fragment may
        // have been detached by the time the response arrives.
        if (!isProgressShowing()) {
            setProgressVisible(true);
            FenqiApi.getInstance().getProduct(scanner, new BaseCallback<Product>(this) {

                @Override
                public void onFailed(int status, String message, String errors) {
                    if (getStepActivity() != null) {
                        showMessage(message);
                    }
                }

                @Override
                public void onFinish() {
                    if (getStepActivity() != null) {
                        setProgressVisible(false);
                    }
                }

                @Override
                public void onSuccess(Product p) {
                    if (getStepActivity() != null) {
                        bindProduct((CashLoanProduct)p);
                        // Passing true starts a fresh load at the maximum amount with the last
                        // term in the list selected.
                        updateAmountDisplay(true);
                    }
                }
            });
        }
    }

    /**
     * Picks one of three layouts. With no fee-paying periods, one line shows the monthly pay. When
     * every period is fee-paying, one line shows the fee pay. Otherwise the fee line covers
     * feePayTimes months and a second line covers the rest; for example, 12 months with 3
     * fee-paying periods shows 3 months at getFeePay() and 9 at getMonthPay(). The favorable group
     * is always hidden here.
     */
    private void showRepayment(MonthlyRepayment repayment) {
        monthFavorableGroup.setVisibility(View.GONE);
        if (repayment.getFeePayTimes() == 0) {
            feePayInfoView.setText(R.string.protocol_pay);
            LogUtils.d("ApplyCashloanProduct", "mFeePay "+ repayment.getMonthPay());
            setSpannedText(feePayView, String.format(getStringSafe(R.string.yuan_double), repayment.getMonthPay()), false);
            monthPayGroup.setVisibility(View.GONE);
        } else if (repayment.getMonth() - repayment.getFeePayTimes() == 0) {
            feePayInfoView.setText(R.string.protocol_pay);
            LogUtils.d("ApplyCashloanProduct", "mFeePay "+ repayment.getMonthPay());
            setSpannedText(feePayView, String.format(getStringSafe(R.string.yuan_double), repayment.getFeePay()), false);
            monthPayGroup.setVisibility(View.GONE);
        }else {
            feePayInfoView.setText(Html.fromHtml(String.format(getStringSafe(R.string.fee_pay_info), repayment.getFeePayTimes())));
            LogUtils.d("ApplyCashloanProduct", "mFeePay "+ repayment.getFeePay());
            setSpannedText(feePayView, String.format(getStringSafe(R.string.yuan_double), repayment.getFeePay()), false);
            monthPayGroup.setVisibility(View.VISIBLE);
            monthPayInfoView.setText(Html.fromHtml(String.format(getStringSafe(R.string.month_pay_info), (repayment.getMonth() - repayment.getFeePayTimes()))));
            LogUtils.d("ApplyCashloanProduct", "mPay "+ repayment.getMonthPay());
            setSpannedText(protocolPayView, String.format(getStringSafe(R.string.yuan_double), repayment.getMonthPay()), false);
        }
    }

    private void updateAmountDisplay(boolean now) {
        // The number of bar steps is the principal range divided by the step, truncated. For
        // example, 1000 to 5000 in steps of 500 gives 8, so progress 8 means 5000.
        int kLen = (int) ((product.getMaxPrincipal() - product.getMinPrincipal()) / product.getStep());
        borrowSeekBar.setMax(kLen);
        // With now true the bar jumps to its maximum and the spinner to its last entry. Otherwise
        // the current bar position and term are kept.
        if (now) {
            borrowSeekBar.setProgress(kLen);
            longPosition = spinnerAdapter.getCount() - 1;
            longSpinner.setSpinnerSelection(longPosition);
        }
        double money = product.getMinPrincipal() + borrowSeekBar.getProgress()
                * product.getStep();

        moneyView.setText(String.format(getStringSafe(R.string.yuan), String
                .valueOf(money)));
        recalculateRepayment();
    }

    private void submit() {
        // Ignored while a request is in progress. The amount is rebuilt from the bar the same way
        // as the displayed amount, and is rejected if it is above the maximum principal.
        if (!isProgressShowing()) {
            User user = (User) getSaveDataBundle().getParcelable("user");
            double borrowAmount = product.getMinPrincipal() + borrowSeekBar.getProgress() * product.getStep();
            if (borrowAmount > product.getMaxPrincipal()) {
                showWarnMessage(getString(R.string.error_invalid_money));
                return;
            }
            setProgressVisible(true);
            // Needs longPosition of at least 1; the OK button is enabled only while the spinner is
            // off the placeholder entry.
            int lT = product.getRepaymentMonths()[longPosition - 1];
            CashLoanApplication application = new CashLoanApplication();
            application.setProductId(product.getId());
            application.setUserId(user.getId());
            application.setPrincipal(borrowAmount);
            application.setRepayments(lT);
            submitApplication(application);
        }
    }

    private void recalculateRepayment() {
        double borrowAmount = product.getMinPrincipal() + borrowSeekBar.getProgress()
                * product.getStep();
        int longAmount = 0;
        // With the placeholder selected, a term of 0 months is passed to the product's
        // calculation.
        if (longPosition != 0) {
            longAmount = product.getRepaymentMonths()[longPosition - 1];
        }
        LogUtils.d("ApplyCashloanProduct", "calculate borrow:" + borrowAmount + " month:" + longAmount);
        MonthlyRepayment repayment = product.Repayment(longAmount, borrowAmount);
        showRepayment(repayment);
    }

    @Override
    public int getTitleId() {
        return R.string.apply_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the term, progress and product written by onSaveInstanceState.
        if (savedInstanceState != null) {
            longPosition = savedInstanceState.getInt("LongPosition");
            progress = savedInstanceState.getInt("progress");
            product = savedInstanceState.getParcelable("product");
        }
        borrowSeekBar.setOnSeekBarChangeListener(this);
        longSpinner.setOnItemSelectedListener(this);
        if (product != null) {
            // The saved values are copied aside first because binding the product and setting up
            // the bar can trigger the listeners attached above, which overwrite longPosition and
            // progress. The copies are then reapplied.
            restoredLongPosition = longPosition;
            restoredProgress = progress;
            bindProduct(product);
            longSpinner.setSpinnerSelection(restoredLongPosition);
            borrowSeekBar.setMax((int) ((product.getMaxPrincipal() - product.getMinPrincipal()) / product.getStep()));
            borrowSeekBar.setProgress(restoredProgress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_loan_product, container, false);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        // Stays disabled until a term other than the placeholder is picked in onItemSelected.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                submit();
            }
        });

        moneyView = (TextView) view.findViewById(R.id.money);

        borrowSeekBar = (SeekBar) view.findViewById(R.id.i_borrow);

        longSpinner = (CustomSpinner) view.findViewById(R.id.i_long);

        feePayGroup = view.findViewById(R.id.fee_pay_group);
        feePayInfoView = (TextView) view.findViewById(R.id.fee_pay_info);
        monthPayInfoView = (TextView) view.findViewById(R.id.month_pay_info);
        protocolPayView = (TextView) view.findViewById(R.id.protocol_pay);
        feePayView = (TextView) view.findViewById(R.id.fee_pay);
        monthPayGroup = view.findViewById(R.id.month_pay_group);
        favorableView = (TextView) view.findViewById(R.id.favorable);
        monthFavorableGroup = view.findViewById(R.id.month_favorable_group);

        LocationTracker.UpdateGPS("product");
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean fromUser) {
        LogUtils.d("ApplyCashloanProduct", "fromUser "+ fromUser);
        if (longSpinner.getSelectedItemPosition() == 0) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
        if (fromUser) {
            // ubt埋点统计
            UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), "long", String.valueOf(position), null);
        }
        this.longPosition = position;
        if (fromUser) {
            updateAmountDisplay(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
        // Changes before a product is bound are ignored, since the amount needs its minimum and
        // step. Every change after that, from the user or from code, updates the amount text and
        // the repayment.
        if (product != null) {
            if (fromUser) {
                // ubt埋点统计
                UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), "money", String.valueOf(pos), null);
            }
            progress = pos;
            double money = product.getMinPrincipal() + progress * product.getStep();
            moneyView.setText(String.format(getStringSafe(R.string.yuan), String
                    .valueOf(money)));
            recalculateRepayment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("LongPosition", longPosition);
        outState.putInt("progress", progress);
        outState.putParcelable("product", product);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        if (product == null && getSaveDataBundle() != null) {
            CashLoanScanner scanner = getSaveDataBundle().getParcelable("scanner");
            if (scanner == null) {
                showMessage(getStringSafe(R.string.error_no_user_product));
                back();
            } else {
                loadProduct(scanner);
            }
        }
    }
}
