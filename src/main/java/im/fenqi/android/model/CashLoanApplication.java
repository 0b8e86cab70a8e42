/*
 * Cash-loan application that adds a repayment count and a list of package ids to the base
 * Application fields, appending both to the parcel after the base values.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CashLoanApplication extends Application {
    private int          repayments;
    private String[]     packageList;

    public CashLoanApplication() {}

    public CashLoanApplication(Parcel in) {
        super(in);
        repayments = in.readInt();
        packageList = in.createStringArray();
    }

    /**
     * Sets only the id; principal stays at the base default of -1 and the other fields stay null
     * or 0.
     */
    public CashLoanApplication(String id) {
        setId(id);
    }

    public String[] getPackageList() {
        return packageList;
    }

    public int getRepayments() {
        return repayments;
    }

    public void setPackageList(String[] packageList) {
        this.packageList = packageList;
    }

    public void setRepayments(int repayments) {
        this.repayments = repayments;
    }

    public static final Parcelable.Creator<CashLoanApplication> CREATOR = new Parcelable.Creator<CashLoanApplication>() {
        @Override
        public CashLoanApplication createFromParcel(Parcel in) {
            return new CashLoanApplication(in);
        }

        @Override
        public CashLoanApplication[] newArray(int size) {
            return new CashLoanApplication[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first because the Parcel constructor calls super(in) before
        // reading repayments and packageList.
        super.writeToParcel(dest, flags);
        dest.writeInt(repayments);
        dest.writeStringArray(packageList);
    }
}
