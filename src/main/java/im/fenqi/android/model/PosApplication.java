/*
 * An Application subclass for the "MobileCredit" branch, holding a repayment count, a purpose id,
 * a product name, an item price, package names and a down payment. Its fields follow the parent's
 * fields in the Parcel, in the order repayments, instalmentPurposeId, productName, itemPrice,
 * packages. downPayment is not written to the Parcel, so an object read from one has 0.0 there.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PosApplication extends Application {
	
	public PosApplication(){
	}

	/**
	 * super(in) must come first, because the parent wrote its fields ahead of these.
	 */
	public PosApplication(Parcel in) {
		super(in);
		repayments = in.readInt();
		instalmentPurposeId = in.readString();
		productName = in.readString();
		itemPrice = in.readDouble();
		packages = in.createStringArray();
    }
	
	
	/**
	 * Instalment.Application() uses this constructor, and only the id is set.
	 */
	public PosApplication(String appId){
		setId(appId);
	}
	
	private int repayments;
	private String instalmentPurposeId;
	private String productName;
	private double itemPrice;
	private String[] packages;
	private double downPayment;

	public double getDownPayment() {
		return downPayment;
	}

	public String getInstalmentPurposeId() {
		return instalmentPurposeId;
	}
	
	public double getItemPrice() {
		return itemPrice;
	}

	public String[] getPackages() {
		return packages;
	}

	public String getProductName() {
		return productName;
	}

	public int getRepayments() {
		return repayments;
	}

	/**
	 * Math.floor drops the fraction toward negative infinity: 1299.99 becomes 1299.0, and -0.5
	 * becomes -1.0.
	 */
	public void setDownPayment(double downPayment) {
		this.downPayment = Math.floor(downPayment);
	}

	public void setInstalmentPurposeId(String instalmentPurposeId) {
		this.instalmentPurposeId = instalmentPurposeId;
	}

	public void setItemPrice(double itemPrice) {
		this.itemPrice = itemPrice;
	}

	public void setPackages(String[] packages) {
		this.packages = packages;
	}


	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRepayments(int repayments) {
		this.repayments = repayments;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(repayments);
		dest.writeString(instalmentPurposeId);
		dest.writeString(productName);
		dest.writeDouble(itemPrice);
		dest.writeStringArray(packages);
	}
	
	public static final Parcelable.Creator<PosApplication> CREATOR = new Parcelable.Creator<PosApplication>() {
		public PosApplication[] newArray(int size) {
			return new PosApplication[size];
		}

		public PosApplication createFromParcel(Parcel source) {
			return new PosApplication(source);
		}
	};
}
