/*
 * Holds a name, an id card number and a cell phone number as strings and moves them through
 * Parcels. The private Parcel constructor reads them in the order writeToParcel writes them, and
 * it is reached only through CREATOR. The default constructor leaves every field null; writeString
 * and readString carry those nulls through unchanged.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JuxinliApply implements Parcelable{

    private String name;
    private String id_card_num;
    private String cell_phone_num;

    public JuxinliApply(){

    }

    private JuxinliApply(Parcel in){
        name = in.readString();
        id_card_num = in.readString();
        cell_phone_num = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id_card_num);
        dest.writeString(cell_phone_num);
    }

    public static final Parcelable.Creator<JuxinliApply> CREATOR = new Parcelable.Creator<JuxinliApply>() {
        public JuxinliApply[] newArray(int size) {
            return new JuxinliApply[size];
        }

        public JuxinliApply createFromParcel(Parcel source) {
            return new JuxinliApply(source);
        }
    };

    public String getId_card_num() {
        return id_card_num;
    }

    public String getName() {
        return name;
    }

    public void setId_card_num(String id_card_num) {
        this.id_card_num = id_card_num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCell_phone_num() {
        return cell_phone_num;
    }

    public void setCell_phone_num(String cell_phone_num) {
        this.cell_phone_num = cell_phone_num;
    }
}
