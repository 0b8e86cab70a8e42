/*
 * Describes a POS instalment product, adding to Product's id and principal range: allowed
 * repayment months, items, a repayment table, fixed principals, a down-payment flag and nested
 * PosPackage entries. Its Parcel form writes the base fields first, then this class's fields, and
 * reads them back in the same order. Repayment looks up a row matching both term and principal and
 * returns one cached MonthlyRepayment that each call overwrites. A PosProductCalculator is created
 * lazily and kept per instance.
 */
package im.fenqi.android.model;

import android.os.Parcel;

import com.alibaba.fastjson.annotation.JSONField;

import im.fenqi.android.api.parser.ApplicationParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PosProduct extends Product {
    private int[] repaymentMonths;
    private Item[] items;
    private RepaymentTable[] repaymentTable;
    private PosProductCalculator calculator;
    private boolean downPayment;
    private int[] principals;
    private PosPackage[] packages;

    /**
     * Reused result object for Repayment. It is excluded from JSON in both directions and is not
     * parcelled, so it is rebuilt on first use after unparcelling.
     */
    @JSONField(serialize = false, deserialize = false)
    protected MonthlyRepayment repaymentResult;

    private PosProduct(Parcel in) {
        // Base fields come first, to match writeToParcel calling super first.
        super(in);
        repaymentMonths = in.createIntArray();
        items = in.createTypedArray(Item.CREATOR);
        repaymentTable = in.createTypedArray(RepaymentTable.CREATOR);
        principals = in.createIntArray();
        downPayment = in.readInt() == 1;
        packages = in.createTypedArray(PosPackage.CREATOR);
    }

    public PosProduct() {
        super();
    }

    public static final Creator<PosProduct> CREATOR = new Creator<PosProduct>() {
        @Override
        public PosProduct createFromParcel(Parcel in) {
            return new PosProduct(in);
        }

        @Override
        public PosProduct[] newArray(int size) {
            return new PosProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(repaymentMonths);
        dest.writeTypedArray(items, flags);
        dest.writeTypedArray(repaymentTable, flags);
        dest.writeIntArray(principals);
        dest.writeInt(downPayment ? 1 : 0);
        dest.writeTypedArray(packages, flags);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Application parseApplication(JSONObject jsonObj) throws JSONException {
        return new ApplicationParser().Create(jsonObj);
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setRepaymentMonths(int[] repaymentMonths) {
        this.repaymentMonths = repaymentMonths;
    }

    /**
     * Returns the same calculator on every call, building it from this product the first time. The
     * calculator is not parcelled, so an unparcelled copy builds its own.
     */
    public PosProductCalculator Calculate() {
        if (calculator == null) {
            calculator = new PosProductCalculator(this);
        }
        return calculator;
    }

    @Override
    public boolean checkValid() {
        // Valid only when at least one item is present.
        return getItems() != null && getItems().length > 0;
    }

    public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public int[] getRepaymentMonths() {
        return repaymentMonths;
    }

    public void setRepaymentTable(RepaymentTable[] repaymentTable) {
        this.repaymentTable = repaymentTable;
    }

    public RepaymentTable[] getRepaymentTable() {
        return repaymentTable;
    }

    @Override
    public MonthlyRepayment Repayment(int totalPeriods, double principal) {
        if (repaymentResult == null) {
            repaymentResult = new MonthlyRepayment();
        }
        repaymentResult.init();
        repaymentResult.setMonth(totalPeriods);
        repaymentResult.setBorrow(principal);
        for (RepaymentTable table : getRepaymentTable()) {
            if (table.getTotalPeriods() == totalPeriods && table.getPrincipal() == principal) {
                repaymentResult.setMonthPay(table.getBaseMonthPay());
                double fee = table.getFee();
                repaymentResult.setFeePayTimes(table.getFeePayTimes());
                repaymentResult.setFeePay(fee + table.getBaseMonthPay());
                if (totalPeriods == table.getFeePayTimes()) {
                    repaymentResult.setMonthPay(repaymentResult.getFeePay());
                }
                break;
            }
        }
        return repaymentResult;
    }

    @Override
    public String toString() {
        String strIds = "";
        for (Item i : items) {
            strIds += i.toString() + " ";
        }
        String strRepaymentMonths = "";
        for (int m : repaymentMonths) {
            strRepaymentMonths += m + " ";
        }
        return "id:" + id + " minPrincipal:" + minPrincipal + " maxPrincipal:" + maxPrincipal + " step:" + step + " RepaymentMonths:"
                + strRepaymentMonths + strIds;
    }

    public boolean isDownPayment() {
        return downPayment;
    }

    public void setDownPayment(boolean downPayment) {
        this.downPayment = downPayment;
    }

    public int[] getPrincipals() {
        return principals;
    }

    public void setPrincipals(int[] principals) {
        this.principals = principals;
    }

    public PosPackage[] getPackages() {
        return packages;
    }

    public void setPackages(PosPackage[] packages) {
        this.packages = packages;
    }

    /**
     * Compares every pair and returns true as soon as one month appears in both lists; for
     * example, {3, 6} and {6, 12} share 6.
     */
    public static boolean haveSameRepaymentMonth(PosProduct product0,
                                                 PosProduct product1) {
        for (int p0 : product0.getRepaymentMonths()) {
            for (int p1 : product1.getRepaymentMonths()) {
                if (p0 == p1) {
                    return true;
                }
            }
        }
        return false;
    }
}
