/*
 * Carries a bank name and a buckle flag between Android components as a Parcelable, written and
 * read in the same order: the name first, then the flag.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ValidateBank implements Parcelable {
    private String bankName;

    private boolean buckleFlag;

    public String getBankName() {
        return bankName;
    }

    public boolean getBuckleFlag() {
        return buckleFlag;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBuckleFlag(boolean buckleFlag) {
        this.buckleFlag = buckleFlag;
    }

    public ValidateBank(Parcel parcel) {
        bankName = parcel.readString();
        // The flag comes back as a boxed Boolean from readValue and is unboxed here. It must stay
        // paired with writeValue in writeToParcel, since readValue expects the type tag that
        // writeValue writes.
        buckleFlag = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Leaves the name null and the flag false.
     */
    public ValidateBank() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bankName);
        parcel.writeValue(buckleFlag);
    }

    public static final Creator<ValidateBank> CREATOR = new Creator<ValidateBank>() {
        @Override
        public ValidateBank createFromParcel(Parcel parcel) {
            return new ValidateBank(parcel);
        }

        @Override
        public ValidateBank[] newArray(int i) {
            return new ValidateBank[i];
        }
    };
}
