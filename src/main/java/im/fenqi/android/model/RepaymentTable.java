/*
 * One row of a repayment schedule keyed by term and principal, giving the base monthly payment, a
 * rate, a fee and the number of periods on which the fee is paid. PosProduct.Repayment selects a
 * row by exact term and principal, and PosPackage.Repayment by principal alone. Rows travel inside
 * product and package Parcels as typed arrays, with all six fields written and read in the same
 * order.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RepaymentTable implements Parcelable {
    private int totalPeriods;
    private double principal;
    private double rate;
    private double baseMonthPay;
    private double fee;
    private int feePayTimes;

    /**
     * Ints and doubles alternate, so each read must use the type and position that writeToParcel
     * uses, or every later value is read wrongly.
     */
    protected RepaymentTable(Parcel in) {
        totalPeriods = in.readInt();
        principal = in.readDouble();
        rate = in.readDouble();
        baseMonthPay = in.readDouble();
        fee = in.readDouble();
        feePayTimes = in.readInt();
    }

    public RepaymentTable() {
    }

    public static final Creator<RepaymentTable> CREATOR = new Creator<RepaymentTable>() {
        @Override
        public RepaymentTable createFromParcel(Parcel in) {
            return new RepaymentTable(in);
        }

        @Override
        public RepaymentTable[] newArray(int size) {
            return new RepaymentTable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalPeriods);
        dest.writeDouble(principal);
        dest.writeDouble(rate);
        dest.writeDouble(baseMonthPay);
        dest.writeDouble(fee);
        dest.writeInt(feePayTimes);
    }

    @Override
    public String toString() {
        // Shows only term, principal and base monthly pay; rate, fee and feePayTimes are left out.
        return "totalPeriods:" + totalPeriods + " principal:" + principal
                + " baseMonthPay:" + baseMonthPay;
    }

    public double getBaseMonthPay() {
        return baseMonthPay;
    }

    public double getPrincipal() {
        return principal;
    }

    public double getRate() {
        return rate;
    }

    public int getTotalPeriods() {
        return totalPeriods;
    }

    public double getFee() {
        return fee;
    }

    /**
     * When this equals the term, PosProduct.Repayment counts every monthly payment as including
     * the fee.
     */
    public int getFeePayTimes() {
        return feePayTimes;
    }

    public void setBaseMonthPay(double baseMonthPay) {
        this.baseMonthPay = baseMonthPay;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setFeePayTimes(int feePayTimes) {
        this.feePayTimes = feePayTimes;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setTotalPeriods(int totalPeriods) {
        this.totalPeriods = totalPeriods;
    }
}
