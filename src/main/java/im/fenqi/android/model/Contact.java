package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact person sent with the user's data. fastjson encodes it through the getters.
 */
public class Contact implements Parcelable {
    private String contactId;
    private int relationship;
    private String name;
    private String mobile;
    private int contactPersonType;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getContactPersonType() {
        return contactPersonType;
    }

    public void setContactPersonType(int contactPersonType) {
        this.contactPersonType = contactPersonType;
    }

    public Contact() {
    }

    protected Contact(Parcel in) {
        contactId = in.readString();
        relationship = in.readInt();
        name = in.readString();
        mobile = in.readString();
        contactPersonType = in.readInt();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeInt(relationship);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeInt(contactPersonType);
    }
}
