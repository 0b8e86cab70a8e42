/*
 * Holds user details collected for a loan request: purpose, company, monthly income and living
 * city as both a code and a name, tied to a user id and passed between components as a Parcelable.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CalUserDetail  implements Parcelable {
    protected String userId;
    // 使用用途
    protected String purpose;
    // 使用地点
    protected String company;
    // 月收入
    protected int income;
    // 居住城市代码
    protected int livingAddressCode;
    // 居住城市名称
    protected String livingAddress;

    public CalUserDetail() {
    }

    /**
     * Reads userId, purpose, company, income, livingAddressCode and livingAddress, the same order
     * writeToParcel uses; a mismatch would hand values to the wrong fields or read the wrong
     * types.
     */
    protected CalUserDetail(Parcel in) {
        userId = in.readString();
        purpose = in.readString();
        company = in.readString();
        income = in.readInt();
        livingAddressCode = in.readInt();
        livingAddress = in.readString();
    }

    public static final Creator<CalUserDetail> CREATOR = new Creator<CalUserDetail>() {
        @Override
        public CalUserDetail createFromParcel(Parcel in) {
            return new CalUserDetail(in);
        }

        @Override
        public CalUserDetail[] newArray(int size) {
            return new CalUserDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCompany() {
        return company;
    }

    public int getIncome() {
        return income;
    }

    public String getLivingAddress() {
        return livingAddress;
    }

    public int getLivingAddressCode() {
        return livingAddressCode;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getUserId() {
        return userId;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setLivingAddress(String livingAddress) {
        this.livingAddress = livingAddress;
    }

    public void setLivingAddressCode(int livingAddressCode) {
        this.livingAddressCode = livingAddressCode;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the protected Parcel constructor when adding fields.
        dest.writeString(userId);
        dest.writeString(purpose);
        dest.writeString(company );
        dest.writeInt(income);
        dest.writeInt(livingAddressCode);
        dest.writeString(livingAddress);
    }
}
