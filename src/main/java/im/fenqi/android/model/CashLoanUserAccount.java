/*
 * Holds a user's cash-loan credit figures, total and available, plus an integer status, and moves
 * them through a Parcel.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CashLoanUserAccount implements Parcelable {
    /**
     * Nothing here keeps availableCredits at or below totalCredits; both are set independently.
     */
    private double totalCredits;
    private double availableCredits;
    /**
     * Raw integer status with no mapping in this class.
     */
    private int status;

    /**
     * Leaves both amounts at 0.0 and status at 0 until the setters run.
     */
    public CashLoanUserAccount(){}

    /**
     * Reads totalCredits, availableCredits, then status, the same order as writeToParcel; the two
     * must change together.
     */
    public CashLoanUserAccount(Parcel in){
        totalCredits = in.readDouble();
        availableCredits = in.readDouble();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getAvailableCredits() {
        return availableCredits;
    }

    public int getStatus() {
        return status;
    }

    public double getTotalCredits() {
        return totalCredits;
    }

    public void setAvailableCredits(double availableCredits) {
        this.availableCredits = availableCredits;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalCredits(double totalCredits) {
        this.totalCredits = totalCredits;
    }

    public static final Creator<CashLoanUserAccount> CREATOR = new Creator<CashLoanUserAccount>() {
        @Override
        public CashLoanUserAccount createFromParcel(Parcel in) {
            return new CashLoanUserAccount(in);
        }

        @Override
        public CashLoanUserAccount[] newArray(int size) {
            return new CashLoanUserAccount[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(totalCredits);
        dest.writeDouble(availableCredits);
        dest.writeInt(status);
    }
}
