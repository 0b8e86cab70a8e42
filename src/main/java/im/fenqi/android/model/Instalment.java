/*
 * Describes one instalment record (app id, step bitmask, product type, data string, product id and
 * a flag) and acts as a factory for its product. The suffix of productType decides the result:
 * "MobileCredit" yields PosApplication or PosScanner, and "PaydayLoan" yields the Paydayloan
 * variants. Both factories return null when productType or appId is empty or when neither suffix
 * matches. The Parcel constructor reads the six fields in writeToParcel's order.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Instalment implements Parcelable{
    
    /**
     * 检查分期状态步骤完成没
     */
    public static boolean CheckStep(int status, int step){
        // True if status shares any bit with step, or if the two are equal. With status 5 (binary
        // 101), step 4 gives true and step 2 gives false. Step 0 passes only when status is also
        // 0.
        return (status & step) != 0  ||  status== step ;
    }
    
    private String appId;
    private int stepStatus;
    private String productType;
    private String data;
    private String productId;
    private boolean buckleFlag;
    
    public Instalment(){}
    
    public Instalment(Parcel in){
        appId = in.readString();
        stepStatus = in.readInt();
        productType = in.readString();
        data = in.readString();
        productId = in.readString();
        // The cast and unboxing need a Boolean in the Parcel; writeToParcel boxes the primitive
        // flag with writeValue, so a Parcel written by this class holds one there.
        buckleFlag = (Boolean)in.readValue(Boolean.class.getClassLoader());

    }
    
    
    /**
     * The returned application carries only the id. "MobileCredit" is tested before "PaydayLoan".
     */
    public Application Application(){
        
        if(TextUtils.isEmpty(productType) || TextUtils.isEmpty(appId)){
            return null;
        }
        
        if(productType.endsWith("MobileCredit")){
            return new PosApplication(appId);
        }else if(productType.endsWith("PaydayLoan")){
            return new PaydayloanApplication(appId);
        }
        
        return null;
    }
    

    /**
     * Each scanner is given this Instalment itself, not its fields; PaydayloanScanner then copies
     * productId, and copies data as its factoryName.
     */
    public Scanner Scanner(){
        if(TextUtils.isEmpty(productType) || TextUtils.isEmpty(appId)){
           return null;
        }
        if(productType.endsWith("MobileCredit")){
            return new PosScanner(this);
        }else if(productType.endsWith("PaydayLoan")){
            return new PaydayloanScanner(this);
        }
       
        return null;
    }
    
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeInt(stepStatus);
        dest.writeString(productType);
        dest.writeString(data);
        dest.writeString(productId);
        // writeValue stores a type tag with the boxed boolean, which the readValue call in the
        // Parcel constructor relies on.
        dest.writeValue(buckleFlag);

    }
    
    public static final Parcelable.Creator<Instalment> CREATOR = new Parcelable.Creator<Instalment>() {
        public Instalment[] newArray(int size) {
            return new Instalment[size];
        }

        public Instalment createFromParcel(Parcel source) {
            return new Instalment(source);
        }
    };

    public String getAppId() {
        return appId;
    }
    public int getStepStatus() {
        return stepStatus;
    }
    public String getProductType() {
        return productType;
    }
    public String getData() {
        return data;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setStepStatus(int status) {
        this.stepStatus = status;
    }
    public void setProductType(String productType) {
        this.productType = productType;
    }
    public void setData(String data) {
        this.data = data;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }

	public boolean getBuckleFlag() {
		return buckleFlag;
	}
    
	public void setBuckleFlag(boolean buckleFlag) {
		this.buckleFlag = buckleFlag;
	}

}
