/*
 * Abstract base for scanned product entries, holding a product id, a product type string and an
 * Instalment; subclasses add the product lookup path, product parsing and the apply Intent.
 * GetScannerFromJson chooses a parser by the productType field. The Parcel form writes the three
 * base fields before any subclass fields, and PosScanner reads them back the same way.
 */
package im.fenqi.android.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import im.fenqi.android.api.parser.ZeroFeesScannerJsonParser;
import im.fenqi.android.api.parser.PaydayLoanScannerParser;
import im.fenqi.android.api.parser.MobileCreditScannerParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Scanner implements Parcelable {

    private String productId;
    private String productType;
    private Instalment instalment;

    public Scanner() {
    }

    public Scanner(Parcel in) {
        productId = in.readString();
        productType = in.readString();
        // The Instalment's own class loader is needed to rebuild it from the Parcel.
        instalment = in.readParcelable(Instalment.class.getClassLoader());
    }

    /**
     * A missing productType is treated as ZeroFeesScanner. Any type other than the three handled
     * here returns null, so callers must check the result.
     */
    public static Scanner GetScannerFromJson(JSONObject obj) throws JSONException {
        String _productType = obj.optString("productType", "ZeroFeesScanner");

        Scanner _scanner = null;

        if (_productType.equals("ZeroFeesScanner")) {
            _scanner = new ZeroFeesScannerJsonParser().Create(obj);
        } else if (_productType.equals("PaydayLoan")) {
            _scanner = new PaydayLoanScannerParser().Create(obj);
        } else if (_productType.equals("MobileCredit")) {
            _scanner = new MobileCreditScannerParser().Create(obj);
        }
        return _scanner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productType);
        dest.writeParcelable(instalment, flags);
    }

    public Instalment getInstalment() {
        return instalment;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public abstract Product parseProduct(JSONObject returnObj)
            throws JSONException;

    public void setInstalment(Instalment instalment) {
        this.instalment = instalment;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public abstract String buildGetProductUrl();

    /**
     * Keeps JSON serialization from treating this getter as a property in either direction, so
     * building the Intent never happens during conversion.
     */
    @JSONField(serialize = false, deserialize = false)
    public abstract Intent getApplyIntent();
}
