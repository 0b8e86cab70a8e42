/*
 * Abstract base for loan products, holding an id, a principal range and a step, and declaring the
 * repayment, validity and application-parsing operations that subclasses supply. PosProduct
 * extends the Parcel format by calling the base constructor and writeToParcel first, so these four
 * fields lead its stream.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Product implements Parcelable {
    protected String id;
    protected double minPrincipal;
    protected double maxPrincipal;
    protected int step;

    public Product() {
    }

    /**
     * The read order (id, minimum, maximum, step) must stay identical to writeToParcel.
     */
    protected Product(Parcel in) {
        id = in.readString();
        minPrincipal = in.readDouble();
        maxPrincipal = in.readDouble();
        step = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(minPrincipal);
        dest.writeDouble(maxPrincipal);
        dest.writeInt(step);
    }

    public String getId() {
        return id;
    }

    public double getMaxPrincipal() {
        return maxPrincipal;
    }

    public double getMinPrincipal() {
        return minPrincipal;
    }

    public int getStep() {
        return step;
    }

    /**
     * Computes the schedule for a term and principal; PosProduct returns one reused instance.
     */
    public abstract MonthlyRepayment Repayment(int totalPeriods, double principal);

    public abstract boolean checkValid();

    public abstract Application parseApplication(JSONObject jsonObj) throws JSONException;

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxPrincipal(double maxPrincipal) {
        this.maxPrincipal = maxPrincipal;
    }

    public void setMinPrincipal(double minPrincipal) {
        this.minPrincipal = minPrincipal;
    }

    public void setStep(int step) {
        this.step = step;
    }

}
