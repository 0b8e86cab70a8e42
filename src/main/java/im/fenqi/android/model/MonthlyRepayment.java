/*
 * Holds one repayment plan: the amount borrowed, a term in months, a fee payment made feePayTimes
 * times, and a regular monthly payment for the remaining months. init marks both payments as unset
 * with -1, and isLegal rejects that state. The payment getters clamp negatives to 0, so unset
 * values read as 0. Comparable decides whether two plans line up, and total gives the whole amount
 * repaid.
 */
package im.fenqi.android.model;

public class MonthlyRepayment {

    private double borrow;
    private double monthPay = 0;
    private double feePay = 0;
    private int feePayTimes = 0;
    private int month;


    private double clampNonNegative(double num) {
        return num < 0 ? 0 : num;
    }

    /**
     * True only when both plans are non-null, legal and of the same term. Their fee counts must
     * then match, or one count must be 0 and repayment1's count must equal repayment2's remaining
     * months. For example, 12 months with counts 12 and 0 passes, since 12 == 12 - 0.
     */
    public static boolean Comparable(MonthlyRepayment repayment1, MonthlyRepayment repayment2) {
        return repayment1 != null && repayment2 != null &&
                repayment1.isLegal() && repayment2.isLegal() &&
                repayment1.getMonth() == repayment2.getMonth() &&
                (
                        repayment1.getFeePayTimes() == repayment2.getFeePayTimes() ||
                                ((
                                        repayment2.getFeePayTimes() == 0 ||
                                                repayment1.getFeePayTimes() == 0) &&
                                        repayment1.getFeePayTimes() == (repayment2.getMonth() - repayment2.getFeePayTimes())
                                )
                );

    }

    public void clean() {
        monthPay = 0;
        feePay = 0;
        feePayTimes = 0;
        month = 0;
        borrow = 0;
    }

    public double getBorrow() {
        return borrow;
    }

    public double getFeePay() {
        return clampNonNegative(feePay);
    }

    public int getFeePayTimes() {
        return feePayTimes;
    }

    public int getMonth() {
        return month;
    }

    public double getMonthPay() {
        return clampNonNegative(monthPay);
    }

    /**
     * Unlike clean, this sets both payments to -1, so isLegal stays false until both are set.
     */
    public void init() {
        monthPay = -1;
        feePay = -1;
        feePayTimes = 0;
        month = 0;
        borrow = 0;
    }

    public boolean isLegal() {
        return monthPay >= 0 && feePay >= 0;
    }

    public void setBorrow(double borrow) {
        this.borrow = borrow;
    }

    public void setFeePay(double feePay) {
        this.feePay = feePay;
    }

    public void setFeePayTimes(int feePayTimes) {
        this.feePayTimes = feePayTimes;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setMonthPay(double monthPay) {
        this.monthPay = monthPay;
    }

    @Override
    public String toString() {
        return "month:" + month +" borrow:"+borrow+" monthPay:"+monthPay;
    }

    /**
     * Uses the raw fields, not the clamped getters. For example, 12 months with 2 fee payments of
     * 50 and a monthPay of 300 gives 100 + 3000 = 3100.
     */
    public double total() {
        return feePayTimes * feePay + (month - feePayTimes) * monthPay;
    }
}
