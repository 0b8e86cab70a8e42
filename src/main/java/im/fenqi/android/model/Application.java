/*
 * Abstract base for a loan application record: it holds the application, product and user ids, a
 * principal amount and a status string, and writes them to and reads them from an Android Parcel.
 * Subclasses call the Parcel constructor first and call super.writeToParcel before their own
 * fields, so these five values always lead the parcel.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Application implements Parcelable {

    private String  id;
    private String  productId;
    private String  userId;
    /**
     * Stays at -1 until setPrincipal or a parcel supplies a value.
     */
    private double  principal    = -1;
    private String  status;

    public Application() {
    }
    
    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * value.
     */
    protected Application(Parcel in) {
        id = in.readString();
        productId = in.readString();
        userId = in.readString();
        principal = in.readDouble();
        status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public double getPrincipal() {
        return principal;
    }


    public String getProductId() {
        return productId;
    }

    public String getStatus() {
        return status;
    }


    public String getUserId() {
        return userId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(productId);
        dest.writeString(userId);
        dest.writeDouble(principal);
        dest.writeString(status);
    }

}
