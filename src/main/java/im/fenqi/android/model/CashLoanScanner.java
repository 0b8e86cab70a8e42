/*
 * Scanner for cash-loan products scoped to one user: it builds the product request query from the
 * user id, parses each response object with CLMultiProductJsonParser and offers no apply intent.
 * The user id travels in the Parcel after the Scanner fields.
 */
package im.fenqi.android.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.api.parser.CLMultiProductJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CashLoanScanner extends Scanner {

    private String userId;

    public CashLoanScanner() {
        super();
        // Tags this scanner with a fixed product type string; the Parcel constructor does not call
        // this.
        setProductType("CashLoanScanner");
    }

    public CashLoanScanner(Parcel in) {
        super(in);
        userId = in.readString();
    }

    @Override
    public String buildGetProductUrl() {
        // Returns only the query part; a null userId becomes the text "null" through string
        // concatenation.
        return "?userId=" + userId;
    }

    @Override
    public Intent getApplyIntent() {
        return null;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public Product parseProduct(JSONObject ins) throws JSONException {
        return new CLMultiProductJsonParser().Create(ins);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static final Parcelable.Creator<CashLoanScanner> CREATOR = new Parcelable.Creator<CashLoanScanner>() {
        @Override
        public CashLoanScanner createFromParcel(Parcel in) {
            return new CashLoanScanner(in);
        }

        @Override
        public CashLoanScanner[] newArray(int size) {
            return new CashLoanScanner[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
    }
}
