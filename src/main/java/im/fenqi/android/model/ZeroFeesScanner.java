/*
 * A Scanner variant that tags itself with the product type ZeroFeesScanner and adds a merchant
 * store id to the product request. It parses products with ProductParser, offers no apply intent,
 * and parcels the store id after the superclass's fields.
 */
package im.fenqi.android.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.api.parser.ProductParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeroFeesScanner extends Scanner {
    public ZeroFeesScanner() {
        setProductType("ZeroFeesScanner");
    }
    
    private String merchantStoreId;

    @Override
    public String buildGetProductUrl() {
        // Appends the store id to the product id as a query parameter; for example, product p1 and
        // store s9 give p1?merchantStoreId=s9.
        return getProductId() +"?merchantStoreId="+merchantStoreId;
    }

    @Override
    public Product parseProduct(JSONObject object) throws JSONException {
        return new ProductParser().Create(object);
    }

    @Override
    public Intent getApplyIntent() {
        // Callers get null here, so no apply intent is built for this scanner.
        return null;
    }

    public ZeroFeesScanner(Parcel parcel){
        super(parcel);
        // The store id is read after super has read its fields. This matches writeToParcel, which
        // writes the id after super.writeToParcel.
        merchantStoreId = parcel.readString();
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(merchantStoreId);
    }

    public String getMerchantStoreId() {
        return merchantStoreId;
    }

    public void setMerchantStoreId(String merchantStoreId) {
        this.merchantStoreId = merchantStoreId;
    }
    
    public static final Parcelable.Creator<ZeroFeesScanner> CREATOR = new Parcelable.Creator<ZeroFeesScanner>() {

        @Override
        public ZeroFeesScanner createFromParcel(Parcel source) {
            return new ZeroFeesScanner(source);
        }

        @Override
        public ZeroFeesScanner[] newArray(int size) {
            return new ZeroFeesScanner[size];
        }
    };
}
