/*
 * A Scanner subclass for the "PaydayLoan" product type. Its Instalment constructor copies the
 * product id, and copies the instalment's data string as factoryName. The product URL is the
 * product id itself, and parseProduct hands JSON to PaydayloanProductConverter. getApplyIntent
 * builds the apply intent from the stored Instalment, the current user from DataManager, and this
 * scanner. Parcel fields follow the parent's fields.
 */
package im.fenqi.android.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import im.fenqi.android.activity.PdlApplyActivity;
import im.fenqi.android.api.parser.PaydayloanProductConverter;
import im.fenqi.android.session.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PaydayloanScanner extends Scanner {

	public PaydayloanScanner() {
		super();
		setProductType("PaydayLoan");
	}

	/**
	 * Unlike the other constructors, this one does not call setProductType. It reads factoryName
	 * and then marketingDec after the parent's fields, which matches writeToParcel.
	 */
	public PaydayloanScanner(Parcel in){
		super(in);
		factoryName = in.readString();
		marketingDec = in.readString();
	}

	/**
	 * this() runs first, so the product type is set before the instalment's values are copied; ins
	 * must not be null.
	 */
	public PaydayloanScanner(Instalment ins){
		this();
		setInstalment(ins);
		setProductId(ins.getProductId());
		factoryName = ins.getData();
	}

	private String factoryName;
	private String marketingDec;

	/**
	 * Builds a new filter on every call, so fastjson output holds only productId, productType and
	 * factoryName; marketingDec and any other property are left out.
	 */
	public static SimplePropertyPreFilter JsonFilter(){
		return new SimplePropertyPreFilter(PaydayloanScanner.class, "productId",
				"productType", "factoryName");
	}

	/**
	 * Returns the product id unchanged.
	 */
	@Override
	public String buildGetProductUrl() {
		return getProductId();
	}



	@Override
	public Intent getApplyIntent() {
		return PdlApplyActivity.getNewIntent(getInstalment(), DataManager.getInstance().getUser(), this);
	}

	public String getFactoryName() {
		return factoryName;
	}

	public String getMarketingDec() {
		return marketingDec;
	}

	@Override
	public Product parseProduct(JSONObject obj) throws JSONException {
		return new PaydayloanProductConverter().Create(obj);
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public void setMarketingDec(String marketingDec) {
		this.marketingDec = marketingDec;
	}

	@Override
	public String toString() {
		return "productId:" + getProductId() + " productType:"
				+ getProductType() + " factoryName:" + getFactoryName();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(factoryName);
		dest.writeString(marketingDec);
	}

	public static final Parcelable.Creator<PaydayloanScanner> CREATOR = new Parcelable.Creator<PaydayloanScanner>() {
		public PaydayloanScanner[] newArray(int size) {
			return new PaydayloanScanner[size];
		}

		public PaydayloanScanner createFromParcel(Parcel source) {
			return new PaydayloanScanner(source);
		}
	};
}
