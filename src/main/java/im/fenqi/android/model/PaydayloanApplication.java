/*
 * An Application subclass that adds a loan day count, a monthly pay amount and a marketing text,
 * written to the Parcel after the parent's fields. The empty constructor sets loanDay to -2 and
 * monthPay to -1.0. The id constructor leaves them at 0 and 0.0.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaydayloanApplication extends Application {

	public PaydayloanApplication() {
		loanDay = -2;
		monthPay = -1d;
	}

	/**
	 * super(in) must run first, because the parent's fields come before these in the Parcel. After
	 * that, the order loanDay, monthPay, marketingDec matches writeToParcel.
	 */
	protected PaydayloanApplication(Parcel in) {
		super(in);
		loanDay = in.readInt();
		monthPay = in.readDouble();
		marketingDec = in.readString();
	}

	/**
	 * Instalment.Application() uses this constructor; it sets only the id, so loanDay and monthPay
	 * keep their Java defaults rather than -2 and -1.0.
	 */
	public PaydayloanApplication(String appId) {
		setId(appId);
	}


	private int loanDay;
	private double monthPay;
	private String marketingDec;

	public int getLoanDay() {
		return loanDay;
	}

	public String getMarketingDec() {
		return marketingDec;
	}

	public double getMonthlyPay() {
		return monthPay;
	}

	public void setLoanDay(int loanDay) {
		this.loanDay = loanDay;
	}

	public void setMarketingDec(String marketingDec) {
		this.marketingDec = marketingDec;
	}

	public void setMonthlyPay(double monthPay) {
		this.monthPay = monthPay;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(loanDay);
		dest.writeDouble(monthPay);
		dest.writeString(marketingDec);
	}

	public static final Parcelable.Creator<PaydayloanApplication> CREATOR = new Parcelable.Creator<PaydayloanApplication>() {
		public PaydayloanApplication[] newArray(int size) {
			return new PaydayloanApplication[size];
		}

		public PaydayloanApplication createFromParcel(Parcel source) {
			return new PaydayloanApplication(source);
		}
	};
}
