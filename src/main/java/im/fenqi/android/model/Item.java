/*
 * A named entry with max, min and price values that travels through Parcels. toString returns only
 * the name, so anything that renders objects through toString shows the name. Fields are read back
 * in the order writeToParcel writes them: name, max, min, price.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.App;
import im.fenqi.android.R;

public class Item implements Parcelable{

    private String name;
    private double max;
    private double min;
    private double price;
    
    /**
     * The default entry takes its name from the R.string.choose text through the App singleton,
     * which must already exist, and uses zero bounds; price keeps its default of 0.
     */
    public Item(){
        name = App.getInstance().getString(R.string.choose);
        max = 0d;
        min = 0d;
    }
    
    /**
     * Private, so a Parcel can become an Item only through CREATOR.
     */
    private Item(Parcel in){
        name = in.readString();
        max = in.readDouble();
        min = in.readDouble();
        price = in.readDouble();
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(max);
        dest.writeDouble(min);
        dest.writeDouble(price);
    }
    
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        public Item[] newArray(int size) {
            return new Item[size];
        }

        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }
    };

    public double getMax() {
        return max;
    }
    public double getMin() {
        return min;
    }
    public String getName() {
        return name;
    }
    public double getPrice() {
        return price;
    }
    public void setMax(double max) {
        this.max = max;
    }
    public void setMin(double min) {
        this.min = min;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String toString(){
        return name;
    }
}
