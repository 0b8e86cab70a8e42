/*
 * A package whose monthly repayment depends on calculateType: type 0 defers to the PosPackage
 * calculation, type 1 charges the fixed amount every month, and any other value yields a zero
 * monthly pay with an error log. Its two fields travel in the Parcel after the PosPackage fields.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.utils.LogUtils;

public class CLPackage extends PosPackage {
    private int calculateType;
    private double amount;

    public CLPackage() {

    }

    public CLPackage(Parcel in) {
        super(in);
        calculateType = in.readInt();
        amount = in.readDouble();
    }

    @Override
    public void Repayment(int periods, double borrow, MonthlyRepayment schedule) {
        if (calculateType == 0) {
            super.Repayment(periods, borrow, schedule);
        } else {
            // For type 1 with amount 300 and 12 periods, the schedule gets month 12, the borrowed
            // sum and a month pay of 300.
            schedule.init();
            schedule.setMonth(periods);
            schedule.setBorrow(borrow);
            if (calculateType == 1) {
                schedule.setMonthPay(amount);
            } else {
                schedule.setMonthPay(0);
                LogUtils.error("CLPackage", "Illegal parameter！");
            }
        }
    }

    public double getAmount() {
        return amount;
    }

    public int getCalculateType() {
        return calculateType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCalculateType(int calculateType) {
        this.calculateType = calculateType;
    }

    public static final Parcelable.Creator<CLPackage> CREATOR = new Parcelable.Creator<CLPackage>() {
        @Override
        public CLPackage createFromParcel(Parcel in) {
            return new CLPackage(in);
        }

        @Override
        public CLPackage[] newArray(int size) {
            return new CLPackage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then calculateType and amount, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(calculateType);
        dest.writeDouble(amount);
    }
}
