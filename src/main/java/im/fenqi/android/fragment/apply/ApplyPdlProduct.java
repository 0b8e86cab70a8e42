/*
 * Lets the user pick a payday-loan amount and term on two seek bars and submits the application.
 * On becoming visible it reads the scanner from the save-data bundle, backing out if there is
 * none, and loads the product. The product's min, max, step and default values set the bar ranges,
 * and each move recomputes the amount, days, repayment date and monthly pay. Submitting, or
 * skipping with only the user id, posts the application: success stores it with its new id and
 * moves on, and a freezing error shows a dialog.
 */
package im.fenqi.android.fragment.apply;

import android.content.Intent;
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

import im.fenqi.android.R;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api.parser.FreezingInfoParser;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.dialog.FreezingDialog;
import im.fenqi.android.model.FreezingInfo;
import im.fenqi.android.model.PaydayloanApplication;
import im.fenqi.android.model.PaydayloanProduct;
import im.fenqi.android.model.PaydayloanScanner;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.CustomSuperscriptSpan;
import im.fenqi.android.view.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPdlProduct extends StepFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Null until loadProduct succeeds; onProgressChanged checks it before using it.
     */
    private PaydayloanProduct product;
    private TextView amountText;
    private TextView dayText;
    private SeekBar amountSeekBar;
    private SeekBar daySeekBar;
    private TextView repaymentDateText;
    private TextView monthlyPayText;
    private Button submitButton;
    private Button agreementButton;
    /**
     * Exact value from the last updateRepaymentInfo call. Submit sends this value, not the floored
     * figure shown on screen.
     */
    private double monthlyPayment;

    /**
     * Returns local midnight of the day that lies days after date. For example, 15:30 on the 28th
     * with days = 7 gives 00:00 seven days later, and Calendar.add rolls over month and year ends.
     */
    private Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Shrinks the part from the first '.' to the end to 75% and applies CustomSuperscriptSpan to
     * it. So "123.45" shows "123" at full size and ".45" in the small style, and text without a
     * dot is set plain.
     */
    private void setSuperscriptText(TextView textView, String text) {
        Spannable spannable = new SpannableString(text);
        int index = text.indexOf(".");
        if (index != -1) {
            spannable.setSpan(new RelativeSizeSpan(0.75f), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new CustomSuperscriptSpan(0.25f), index, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    private void showFreezingDialog(FreezingInfo freezingInfo) {
        FreezingDialog freezingDialog = FreezingDialog.getInstance(freezingInfo, null);
        freezingDialog.show(stepsActivity.getSupportFragmentManager(), "FreezingDialog");
    }

    /**
     * Shows progress, copies the marketing dec from the saved scanner into the application, then
     * posts it. onFinish hides progress whether the request succeeded or failed.
     */
    private void submitApplication(final PaydayloanApplication application) {
        setProgressVisible(true);
        // Relies on the "scanner" entry that onVisibleToUser checked before loading the product.
        PaydayloanScanner scanner = getSaveDataBundle().getParcelable("scanner");
        application.setMarketingDec(scanner.getMarketingDec());
        FenqiApi.getInstance().addApplication(application, new BaseCallback<String>(this) {
            @Override
            public void onFailed(int code, String message, String errorCode, JSONObject data) {
                // The "GCAC0001" error code carries freezing details in data, which are parsed
                // into a FreezingInfo for the dialog. If parsing fails, or for any other error,
                // the server message is shown instead.
                if ("GCAC0001".equals(errorCode)) {
                    try {
                        final FreezingInfo freezingInfo = new FreezingInfoParser().Create(data);
                        showFreezingDialog(freezingInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e("PaydayloanProduct", "JSONException");
                        showMessage(message);
                    }
                } else {
                    showMessage(message);
                }
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String id) {
                // On success the timeline is marked for refresh, and the returned id is set on the
                // application. The application is then stored under "application" before next()
                // runs.
                setNeedRefreshTimeline();
                application.setId(id);
                getSaveDataBundle().putParcelable("application", application);
                next();
            }
        });
    }

    /**
     * Returns early while progress is showing, so repeated visibility calls don't stack requests.
     */
    private void loadProduct(PaydayloanScanner scanner) {
        if (isProgressShowing()) {
            return;
        }

        setProgressVisible(true);
        FenqiApi.getInstance().getProduct(scanner, new BaseCallback<Product>(this) {
            @Override
            public void onFailed(int code, String message, String errorCode) {
                showMessage(message);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(Product result) {
                // Submit reads product fields, so it stays disabled until a product has arrived
                // here.
                submitButton.setEnabled(true);
                agreementButton.setEnabled(true);
                // The result is cast to PaydayloanProduct, and refreshDisplay(true) then sets the
                // bar ranges from it.
                product = (PaydayloanProduct) result;
                refreshDisplay(true);
            }
        });
    }

    /**
     * Seek bar progress counts steps from the minimum. With min 500, max 3000, step 100 and
     * default 1000, the amount bar gets max (3000-500)/100 = 25 and progress (1000-500)/100 = 5,
     * and shows 5*100+500 = 1000. Days work the same with a step of one: min 7, max 30 and default
     * 14 give max 23 and progress 7.
     */
    private void refreshDisplay(boolean needRefreshMaxAndMin) {
        if (needRefreshMaxAndMin) {
            double maxPrincipal = (product.getMaxPrincipal() - product.getMinPrincipal()) / product.getStep();
            double defaultPrincipal = (product.getDefaultPrincipal() - product.getMinPrincipal()) / product.getStep();
            // The (int) cast drops any fraction when the range is not a whole number of steps.
            amountSeekBar.setMax((int) maxPrincipal);
            amountSeekBar.setProgress((int) defaultPrincipal);
            double maxLoanDays = product.getMaxLoanDays() - product.getMinLoanDays();
            int defaultLoanDays = product.getDefaultLoanDays() - product.getMinLoanDays();
            daySeekBar.setMax((int) maxLoanDays);
            daySeekBar.setProgress(defaultLoanDays);
        }
        double principal = amountSeekBar.getProgress() * product.getStep() + product.getMinPrincipal();
        // String.valueOf on a double keeps a decimal part, so the yuan format receives a string
        // such as "1000.0".
        amountText.setText(String.format(getStringSafe(R.string.yuan), String.valueOf(principal)));
        int loanDay = daySeekBar.getProgress() + product.getMinLoanDays();
        dayText.setText(String.format(getStringSafe(R.string.day), String.valueOf(loanDay)));
        updateRepaymentInfo();
    }

    private void updateRepaymentInfo() {
        double principal = amountSeekBar.getProgress() * product.getStep() + product.getMinPrincipal();
        int loanDay = daySeekBar.getProgress() + product.getMinLoanDays();
        // Row-major index into the repayment table: one row per amount step, one column per loan day
        int index = amountSeekBar.getProgress() * (daySeekBar.getMax() + 1) + daySeekBar.getProgress();
        // With day max 23 there are 24 columns, so amount progress 5 and day progress 7 give index
        // 5*24+7 = 127. Repayment(index, principal) supplies the monthly pay for that index and
        // principal.
        monthlyPayment = product.Repayment(index, principal).getMonthPay();
        // The shown value is floored to a whole number before formatting, while monthlyPayment
        // keeps the exact amount.
        setSuperscriptText(monthlyPayText, String.format(getStringSafe(R.string.yuan_double), Math.floor(monthlyPayment)));
        // The repayment date is today's midnight plus loanDay, formatted with the pattern held in
        // R.string.paydayloan_pay.
        String date = new SimpleDateFormat(getStringSafe(R.string.paydayloan_pay)).format(addDays(new Date(), loanDay));
        repaymentDateText.setText(date);
    }

    @Override
    public int getTitleId() {
        return R.string.apply_info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paydayloan_product, container, false);

        submitButton = (Button) view.findViewById(R.id.btn_ok);
        // Stays disabled until loadProduct succeeds.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                if (isProgressShowing()) {
                    return;
                }
                // The amount is rebuilt from progress the same way refreshDisplay does it. A value
                // above the product maximum shows a warning instead of submitting.
                double price = amountSeekBar.getProgress() * product.getStep();
                double selectedPrice = product.getMinPrincipal() + price;
                if (selectedPrice > product.getMaxPrincipal()) {
                    showWarnMessage(getString(R.string.error_invalid_money));
                } else {
                    int loanDay = daySeekBar.getProgress();
                    int selectedDay = product.getMinLoanDays() + loanDay;
                    // The user is read from the "user" entry in the save-data bundle.
                    User user = getSaveDataBundle().getParcelable("user");
                    PaydayloanApplication application = new PaydayloanApplication();
                    application.setUserId(user.getId());
                    application.setLoanDay(selectedDay);
                    application.setPrincipal(selectedPrice);
                    application.setMonthlyPay(monthlyPayment);
                    submitApplication(application);
                }
            }
        });

        agreementButton = (Button) view.findViewById(R.id.info);
        agreementButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                String url = FenqiApi.getInstance().getPdlUrl();
                String title = getStringSafe(R.string.pdl_penalty);
                Intent intent = ShowAgreementActivity.getNewIntent(url, title);
                startActivity(intent);
            }
        });
        agreementButton.setEnabled(false);

        // Skip submits an application carrying only the user id, with no amount, days or monthly
        // pay.
        view.findViewById(R.id.skip).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View view) {
                if (isProgressShowing()) {
                    return;
                }
                User user = getSaveDataBundle().getParcelable("user");
                PaydayloanApplication application = new PaydayloanApplication();
                application.setUserId(user.getId());
                submitApplication(application);
            }
        });

        amountText = (TextView) view.findViewById(R.id.money);
        amountSeekBar = (SeekBar) view.findViewById(R.id.i_borrow);
        dayText = (TextView) view.findViewById(R.id.day);
        daySeekBar = (SeekBar) view.findViewById(R.id.i_long);
        repaymentDateText = (TextView) view.findViewById(R.id.protocol_day);
        monthlyPayText = (TextView) view.findViewById(R.id.protocol_pay);

        // Both bars share this fragment as their listener, and onProgressChanged tells them apart
        // by view id.
        amountSeekBar.setOnSeekBarChangeListener(this);
        daySeekBar.setOnSeekBarChangeListener(this);

        LocationTracker.UpdateGPS("product");
        return view;
    }

    /**
     * Ignores programmatic changes, such as refreshDisplay setting the defaults, and any move made
     * before the product has loaded. Each user move logs the raw progress with UbtTracker, updates
     * that bar's label and recomputes the repayment info.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || product == null)
            return;
        switch (seekBar.getId()) {
        case R.id.i_borrow:
            UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), "money", String.valueOf(progress), null);
            double price = progress * product.getStep() + product.getMinPrincipal();
            amountText.setText(String.format(getStringSafe(R.string.yuan), String.valueOf(price)));
            updateRepaymentInfo();
            break;

        case R.id.i_long:
            UbtTracker.getInstance().dataChange(stepsActivity.getPageName(), "long", String.valueOf(progress), null);
            int day = product.getMinLoanDays() + progress;
            dayText.setText(String.format(getStringSafe(R.string.day), String.valueOf(day)));
            updateRepaymentInfo();
            break;

        default:
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    @Instrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only forwards the event to VdsAgent.
        VdsAgent.onStopTrackingTouch(this, seekBar);
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // A load is attempted on each visibility, and loadProduct itself skips while a request is
        // in progress.
        if (getSaveDataBundle() != null) {
            PaydayloanScanner scanner = getSaveDataBundle().getParcelable("scanner");

            // Without a scanner no product can be loaded, so an error is shown and the flow steps
            // back.
            if (scanner == null) {
                showMessage(getStringSafe(R.string.error_cid));
                back();
            } else {
                loadProduct(scanner);
            }
        }
    }
}
