/*
 * A loan product with one fixed number of periods, a set of packages and per-principal repayment
 * tables. Repayment finds the table whose principal equals the requested amount and fills one
 * cached MonthlyRepayment from it, and Calculate hands out a lazily built PackageSelector over
 * this product. Periods, tables and packages go through the Parcel after the Product fields; the
 * cached schedule and selector do not.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import im.fenqi.android.api.parser.CashLoanApplicationJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CLMultiProduct extends Product {

    private CLPackage[] packages;
    private int         periods;
    private RepaymentTable[] repaymentTables;
    private PackageSelector calculator;

    @JSONField(serialize = false, deserialize = false)
    protected MonthlyRepayment schedule;

    public CLMultiProduct() {}

    private CLMultiProduct(Parcel in) {
        super(in);
        periods = in.readInt();
        repaymentTables = in.createTypedArray(RepaymentTable.CREATOR);
        packages = in.createTypedArray(CLPackage.CREATOR);
    }

    /**
     * Creates the PackageSelector on first call and returns the same instance afterwards.
     */
    public PackageSelector Calculate() {
        if (calculator == null) {
            calculator = new PackageSelector(this);
        }
        return calculator;
    }

    @Override
    public MonthlyRepayment Repayment(int applyMonth, double principal) {
        if (schedule == null) {
            schedule = new MonthlyRepayment();
        }
        schedule.clean();
        schedule.setMonth(applyMonth);
        schedule.setBorrow(principal);
        for (RepaymentTable table : getRepaymentTable()) {
            // Exact double comparison, so principal must equal a table principal exactly.
            if (table.getPrincipal() != principal) {
                continue;
            }
            schedule.setMonthPay(table.getBaseMonthPay());
            // Replaces the applyMonth set above with this product's own period count.
            schedule.setMonth(periods);
            double fee = table.getFee();
            schedule.setFeePayTimes(periods);
            schedule.setFeePay(fee + table.getBaseMonthPay());
            break;
        }
        return schedule;
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    public CLPackage[] getPackages() {
        return packages;
    }

    public int getPeriods() {
        return periods;
    }

    public RepaymentTable[] getRepaymentTable() {
        return repaymentTables;
    }

    /**
     * Both bounds are inclusive; money is unboxed, so a null argument throws NullPointerException.
     */
    public boolean isSupport(Double money){
        return money >= minPrincipal && money <= maxPrincipal;
    }

    @Override
    public Application parseApplication(JSONObject ins) throws JSONException {
        return new CashLoanApplicationJsonParser().Create(ins);
    }

    public void setPackages(CLPackage[] packages) {
        this.packages = packages;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public void setRepaymentTable(RepaymentTable[] repaymentTables) {
        this.repaymentTables = repaymentTables;
    }

    public static final Parcelable.Creator<CLMultiProduct> CREATOR = new Parcelable.Creator<CLMultiProduct>() {
        @Override
        public CLMultiProduct createFromParcel(Parcel in) {
            return new CLMultiProduct(in);
        }

        @Override
        public CLMultiProduct[] newArray(int size) {
            return new CLMultiProduct[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(periods);
        dest.writeTypedArray(repaymentTables, flags);
        dest.writeTypedArray(packages, flags);
    }
}
