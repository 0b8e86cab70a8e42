/*
 * Scanner variant for MobileCredit products that adds a merchant store id. The id is appended to
 * the product lookup path and carried in Parcels after the base Scanner fields.
 */
package im.fenqi.android.model;

import android.content.Intent;
import android.os.Parcel;

import im.fenqi.android.activity.PosApplyActivity;
import im.fenqi.android.api.parser.ProductParser;
import im.fenqi.android.session.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PosScanner extends Scanner {

    private String merchantStoreId;

    public static final Creator<PosScanner> CREATOR = new Creator<PosScanner>() {
        @Override
        public PosScanner createFromParcel(Parcel in) {
            return new PosScanner(in);
        }

        @Override
        public PosScanner[] newArray(int size) {
            return new PosScanner[size];
        }
    };

    public PosScanner(Parcel in) {
        super(in);
        this.merchantStoreId = in.readString();
    }

    public PosScanner() {
        super();
        // Each PosScanner built without a Parcel is tagged with this product type.
        setProductType("MobileCredit");
    }

    public PosScanner(Instalment inst) {
        // Chaining to this() sets the product type before the instalment's product id is copied.
        this();
        setInstalment(inst);
        setProductId(inst.getProductId());
    }


    public String getMerchantStoreId() {
        return merchantStoreId;
    }

    public void setMerchantStoreId(String merchantStoreId) {
        this.merchantStoreId = merchantStoreId;
    }

    @Override
    public Product parseProduct(JSONObject jsonObj) throws JSONException {
        return new ProductParser().Create(jsonObj);
    }

    @Override
    public String toString() {
        return "productId:" + getProductId() + " productType:" + getProductType() + " merchantStoreId:" + getMerchantStoreId();
    }

    @Override
    public String buildGetProductUrl() {
        // Builds a relative path plus query; for example, productId p1 and store s9 give
        // p1?merchantStoreId=s9.
        return getProductId() + "?merchantStoreId=" + merchantStoreId;
    }

    @Override
    public Intent getApplyIntent() {
        // Passes the current user from the DataManager singleton, together with this scanner and
        // its instalment.
        return PosApplyActivity.getNewIntent(getInstalment(), DataManager.getInstance().getUser(), this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(merchantStoreId);
    }
}
