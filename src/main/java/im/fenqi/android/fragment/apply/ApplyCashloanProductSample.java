/*
 * Lets the user choose a cash loan amount on a seek bar and a term in a month selector, optionally
 * add service packages, and submit the result as an application. After the product is fetched and
 * validated, each term maps to a CLMultiProduct that decides whether the current amount is
 * supported and may offer packages. Amount, term and package changes all run through
 * applyPrincipalAndMonth. It enables the supported months, picks the matching sub-product, sets
 * the OK button and the package summary, and shows the fee. The chosen sub-product's id is written
 * onto the product and sent as the product id at submit time.
 */
package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.activity.SelectActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.CLMultiProduct;
import im.fenqi.android.model.CashLoanApplication;
import im.fenqi.android.model.CashLoanProduct;
import im.fenqi.android.model.CashLoanScanner;
import im.fenqi.android.model.MonthlyRepayment;
import im.fenqi.android.model.Product;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.DebouncedClickListener;
import im.fenqi.android.view.SelectMonthsView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApplyCashloanProductSample extends StepFragment implements SeekBar.OnSeekBarChangeListener ,SelectMonthsView.MonthSelectListener{
    private Button okButton;
    private TextView moneyView;
    private SeekBar borrowSeekBar;


    private View packagesRoot;
    private TextView packageSelectView;
    private View tipsView;

    /**
     * Sub-product for the selected term, or null when no entry's period matches it.
     */
    private CLMultiProduct multiProduct;

    private int progress;
    /**
     * Term in months (not a selector index), sent as the repayment count.
     */
    private int selectedMonths;

    /**
     * Amount currently applied, used for the fee, the package selector and the submitted
     * principal.
     */
    private double  principal;

    private SelectMonthsView monthsView;


    private CashLoanProduct product;


    private TextView feePayInfoView;
    private TextView feePayView;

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
        // Invalid products are rejected with an error and not stored. The amount starts at the
        // maximum principal.
        if (!product.checkValid()) {
            showMessage(getString(R.string.json_error));
            return;
        }
        this.product = product;
        LogUtils.d("ApplyCashloanProduct", "product:" + this.product.toString());
        monthsView.setMonths(this.product.getRepaymentMonths());
        monthsView.setOnMonthSelectListener(this);

        principal = this.product.getMaxPrincipal();
        // The bar is set up only when the step is positive and the maximum is not below the
        // minimum. For example, 1000 to 5000 in steps of 1000 gives 4.0 and a bar maximum of 4.
        // When min equals max the range is 0, so the bar gets one step and is disabled.
        if (this.product.getStep() > 0) {
            Double dis = (this.product.getMaxPrincipal() - this.product.getMinPrincipal()) / this.product.getStep();
            if (dis < 0) {
                return;
            }
            int kLen = dis.equals(0.0) ? 1 : dis.intValue();
            borrowSeekBar.setMax(kLen);
            borrowSeekBar.setProgress(kLen);
            if (dis.equals(0.0)) {
                borrowSeekBar.setEnabled(false);
            }
            // The initial choice is the maximum amount with the last term in the product's month
            // list. It is not reached when the step is not positive or the range is negative, so
            // the OK button then stays disabled.
            applyPrincipalAndMonth(this.product.getMaxPrincipal(),this.product.getRepaymentMonths()[this.product.getRepaymentMonths().length - 1]);
        }
    }

    private void loadProduct(CashLoanScanner scanner) {
        if (!isProgressShowing()) {
            setProgressVisible(true);
            // Unlike the bar's normal setup, a failed fetch also disables the bar so no amount can
            // be picked without a product.
            FenqiApi.getInstance().getProduct(scanner, new BaseCallback<Product>(this) {

                @Override
                public void onFailed(int status, String message, String errors) {
                    if (getStepActivity() != null) {
                        borrowSeekBar.setEnabled(false);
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
                    if (getStepActivity() != null && p != null) {
                        bindProduct((CashLoanProduct) p);
                    }
                }
            });
        }
    }

    private void showRepayment(MonthlyRepayment repayment) {
        // Shows only the combined fee pay, under the protocol-pay label.
        feePayInfoView.setText(R.string.protocol_pay);
        LogUtils.d("ApplyCashloanProduct", "mFeePay "+ repayment.getMonth());
        feePayView.setText(String.format(getStringSafe(R.string.yuan_double_new), repayment.getFeePay()));
    }

    /**
     * Each sub-product enables or disables its period in the month view depending on whether it
     * supports this amount. The first sub-product whose period equals month becomes multiProduct.
     * The result of selectMonth then decides the OK button, the package summary and whether a
     * repayment is shown.
     */
    private void applyPrincipalAndMonth(Double principal,int month){
        this.principal = principal;
        this.selectedMonths = month;
        moneyView.setText(String.format(getStringSafe(R.string.yuan), String.valueOf(principal)));
        multiProduct = null;
        CLMultiProduct[] cLMultiProducts = product.getClMultiProducts();
        for (CLMultiProduct multiProduct : cLMultiProducts) {
            monthsView.setMonthEnable(multiProduct.getPeriods(), multiProduct.isSupport(principal));
            if (this.multiProduct == null && multiProduct.getPeriods() == month) {
                this.multiProduct = multiProduct;
            }
        }
        boolean enable =monthsView.selectMonth(month);
        okButton.setEnabled(enable);
        updatePackageSummary(enable);
        if (enable) {
            // The sub-product's id replaces the product id so the submit sends it; the id is set
            // to null when the term is not selectable.
            product.setId(multiProduct.getId());
            MonthlyRepayment repayment = product.Repayment(month, principal);
            MonthlyRepayment packagePrice  = multiProduct.Calculate().getPackagesRepayment(month, principal);
            // When the calculator returns a package price, its monthly pay is added to both the
            // monthly and the fee amount of the base repayment.
            if (packagePrice!=null){
                repayment.setMonthPay(repayment.getMonthPay()+packagePrice.getMonthPay());
                repayment.setFeePay(repayment.getFeePay()+packagePrice.getMonthPay());
            }
            showRepayment(repayment);
        }else {
            product.setId(null);
            feePayView.setText(getStringSafe(R.string.yuan_default));
        }
    }


    private void updatePackageSummary(boolean enable) {
        // The package row is shown only for a selectable term whose sub-product has packages. The
        // label shows how many packages are selected, and the tips appear only when that count is
        // at least one.
        if (enable &&hasPackages()) {
            int count = multiProduct.Calculate().getSelectPackagesCount();
            if (count<=0){
                packageSelectView.setText(R.string.choose_package_default);
                tipsView.setVisibility(View.GONE);
            }else {
                packageSelectView.setText(getString(R.string.choose_package_count,count));
                tipsView.setVisibility(View.VISIBLE);
            }

            packagesRoot.setVisibility(View.VISIBLE);
        } else {
            packageSelectView.setText(R.string.choose_package_default);
            packagesRoot.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }
    }

    private boolean hasPackages() {
        return multiProduct != null && multiProduct.getPackages() != null && multiProduct.getPackages().length > 0;
    }

    private void submitPackageApplication() {
        // Ignored while a request is in progress. It uses the fields last set by
        // applyPrincipalAndMonth, so the product id is the selected sub-product's id. The OK
        // button that calls this is enabled only when that pass succeeded.
        if (!isProgressShowing()) {
            User user = (User) getSaveDataBundle().getParcelable("user");
            setProgressVisible(true);
            int lT = selectedMonths;
            CashLoanApplication application = new CashLoanApplication();
            application.setProductId(product.getId());
            application.setUserId(user.getId());
            application.setPrincipal(principal);
            application.setRepayments(lT);
            application.setPackageList(multiProduct.Calculate().getSelectPackages());
            submitApplication(application);
        }
    }
    @Override
    public int getTitleId() {
        return R.string.apply_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            product = savedInstanceState.getParcelable("product");
            progress = savedInstanceState.getInt("progress");
            selectedMonths = savedInstanceState.getInt("month");
            if (product != null) {
                // The saved progress and month are copied before bindProduct because its
                // setProgress fires onProgressChanged, which overwrites progress, and its
                // applyPrincipalAndMonth resets selectedMonths to the last term. The amount is
                // then rebuilt from the saved progress; for example, min 1000, step 500 and
                // progress 4 give 3000.
                int savedProgress = progress;
                int selectedMonth = selectedMonths;
                bindProduct(product);
                borrowSeekBar.setProgress(savedProgress);
                applyPrincipalAndMonth(product.getMinPrincipal()+ savedProgress *product.getStep(),selectedMonth);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("ApplyCashloanProduct", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            // package selection started from the select_package view
            case 2: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList selectedPackages = data.getParcelableArrayListExtra("data");
                    // The returned packages are stored in the selected sub-product's calculator.
                    // Reselecting its period reruns applyPrincipalAndMonth, so the summary and the
                    // fee include them.
                    multiProduct.Calculate().SelectPackages(selectedPackages);
                    onSelect(multiProduct.getPeriods());

                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_loan_sample, container, false);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setEnabled(false);
        okButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                submitPackageApplication();
            }
        });

        borrowSeekBar = (SeekBar) view.findViewById(R.id.cash_loan_bar);
        borrowSeekBar.setOnSeekBarChangeListener(this);
        moneyView = (TextView) view.findViewById(R.id.money);
        feePayInfoView = (TextView) view.findViewById(R.id.fee_pay_info);
        feePayView = (TextView) view.findViewById(R.id.fee_pay);
        view.findViewById(R.id.hot_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with the hotline number from resources rather than placing the
                // call directly.
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.apply_cash_loan_hot_tel)));
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(call);
            }
        });
        monthsView = (SelectMonthsView) view.findViewById(R.id.select_months);
        packagesRoot = view.findViewById(R.id.packages_root);
        packageSelectView = (TextView) packagesRoot.findViewById(R.id.select_package);
        packageSelectView.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                if (hasPackages()) {
                    // Request code 2 is matched in onActivityResult. The selector receives the
                    // sub-product and the current amount.
                    startActivityForResult(SelectActivity.getCLPackageIntent(multiProduct, principal), 2);
                }
            }
        });
        tipsView = view.findViewById(R.id.tips);
        LocationTracker.UpdateGPS("product");
        return view;
    }

    @Override
    public void onNoSelect() {
        LogUtils.d("ApplyCashloanProduct","onNoSelect");
        feePayView.setText(getStringSafe(R.string.yuan_default));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
        LogUtils.d("ApplyCashloanProduct","onProgressChanged  "+pos);
        // Progress is recorded for every change, including those made from code in bindProduct, so
        // onSaveInstanceState saves the bar position. Only user drags recompute, keeping the
        // current term.
        progress = pos;
        if (fromUser && product != null) {
            switch (seekBar.getId()) {
                case R.id.cash_loan_bar: {
                    applyPrincipalAndMonth(product.getMinPrincipal()+progress * product.getStep(),selectedMonths);
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("product", product);
        outState.putInt("progress", progress);
        outState.putInt("month", selectedMonths);
    }

    @Override
    public void onSelect(int month) {
        LogUtils.d("ApplyCashloanProduct","onSelect "+month);
        applyPrincipalAndMonth(principal,month);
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
        // Fetches only when no product is bound yet. A missing scanner means there is nothing to
        // load, so the user sees an error and the flow goes back.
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
