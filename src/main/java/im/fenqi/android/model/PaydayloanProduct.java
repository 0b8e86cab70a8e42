/*
 * A Product subclass for payday loans, holding a range of loan days, default values and a flat int
 * table of monthly pays. Repayment reads one entry of that table, and checkValid checks that the
 * table is large enough for the grid of loan days and principal steps. parseApplication hands JSON
 * to PaydayloanApplicationParser. The subclass fields are written to the Parcel after the parent's
 * fields and read back in the same order.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import im.fenqi.android.api.parser.PaydayloanApplicationParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PaydayloanProduct extends Product {

    /**
     * fastjson skips this field in both directions, and the Parcel does not carry it. It is a
     * cache that Repayment fills on first use.
     */
    @JSONField(deserialize = false, serialize = false)
    protected MonthlyRepayment repayment;

	public PaydayloanProduct(){
		super();
	}

	/**
	 * defaultPrincipal is read before defaultLoanDays, matching writeToParcel, where writeDouble
	 * comes before the first writeInt.
	 */
	private PaydayloanProduct(Parcel in){
		super(in);
		defaultPrincipal = in.readDouble();
        defaultLoanDays = in.readInt();
		minLoanDays = in.readInt();
        maxLoanDays = in.readInt();
        monthPay = in.createIntArray();
	}

	private int defaultLoanDays;
	private double defaultPrincipal;
	private int minLoanDays;
	private int maxLoanDays;
    private int[] monthPay;

    /**
     * One cached MonthlyRepayment is cleaned and reused on every call, so a result kept from an
     * earlier call changes too. Only loanDays is used, as a direct index into the table; principal
     * plays no part, and loanDays must lie from 0 to length minus 1.
     */
    @Override
    public MonthlyRepayment Repayment(final int loanDays, final double principal){
        if(repayment == null){
            repayment = new MonthlyRepayment();
        }
        repayment.clean();

        repayment.setMonthPay(getMonthlyPay()[loanDays]);

        return repayment;
    }

	/**
	 * For days 7 to 14 there are 8 day values. For principal 500 to 1500 with step 100 there are
	 * (int)(1000/100)+1 = 11 principal steps. The table therefore needs at least 88 entries, and
	 * the cast truncates a fractional step count.
	 */
	@Override
	public boolean checkValid() {
		// the monthly pay table must cover every loan day and principal step
        return (maxLoanDays - minLoanDays + 1) * ((int)((maxPrincipal - minPrincipal) / step) + 1) <= monthPay.length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getDefaultLoanDays() {
		return defaultLoanDays;
	}


	public double getDefaultPrincipal() {
		return defaultPrincipal;
	}


	public int getMaxLoanDays() {
		return maxLoanDays;
	}


	public int getMinLoanDays() {
		return minLoanDays;
	}

    public int[] getMonthlyPay(){
        return monthPay;
    }

	@Override
	public Application parseApplication(JSONObject data) throws JSONException {
		return new PaydayloanApplicationParser().Create(data);
	}

	public void setDefaultLoanDays(int defaultLoanDays) {
		this.defaultLoanDays = defaultLoanDays;
	}

	public void setDefaultPrincipal(double defaultPrincipal) {
		this.defaultPrincipal = defaultPrincipal;
	}

	public void setMaxLoanDays(int maxLoanDays) {
		this.maxLoanDays = maxLoanDays;
	}

	public void setMinLoanDays(int minLoanDays) {
		this.minLoanDays = minLoanDays;
	}

    public void setMonthlyPay(int[] monthlyPay){
        this.monthPay = monthlyPay;
    }

	/**
	 * Leaves out the defaults and the monthly pay table.
	 */
	@Override
	public String toString() {
		return "id:" + id + " minPrincipal:" + minPrincipal + " maxPrincipal:"
				+ maxPrincipal + " step:" + step + " minLoanDays:"
				+ minLoanDays + " maxLoanDays:" + maxLoanDays;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeDouble(defaultPrincipal);
		dest.writeInt(defaultLoanDays);
		dest.writeInt(minLoanDays);
		dest.writeInt(maxLoanDays);
        dest.writeIntArray(monthPay);
	}

	public static final Parcelable.Creator<PaydayloanProduct> CREATOR = new Parcelable.Creator<PaydayloanProduct>() {
		public PaydayloanProduct[] newArray(int size) {
			return new PaydayloanProduct[size];
		}

		public PaydayloanProduct createFromParcel(Parcel source) {
			return new PaydayloanProduct(source);
		}
	};

}
