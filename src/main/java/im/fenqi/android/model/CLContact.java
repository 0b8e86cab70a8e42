/*
 * Plain record of one contact attached to an application, with ids, an integer content type and
 * relationship, a name and the content itself, carried between components as a Parcelable.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CLContact implements Parcelable{
    private int id;
    private String appId;
    private String userId;
    /**
     * Content type and relationship are stored as raw ints with no range check here.
     */
    private int contentType;
    private int relationship;
    private String name;
    private String content;

    public String getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRelationship() {
        return relationship;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes relationship last even though it is declared before name and content; the private
        // Parcel constructor reads in this same order, so any new field must be added at the same
        // position on both sides.
        dest.writeInt(id);
        dest.writeString(appId);
        dest.writeString(userId);
        dest.writeInt(contentType);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeInt(relationship);
    }

    /**
     * No-argument constructor for building a contact field by field with the setters.
     */
    public CLContact() {
    }

    /**
     * Private, so parcels are only turned back into contacts through CREATOR.
     */
    private CLContact(Parcel in) {
        id = in.readInt();
        appId = in.readString();
        userId = in.readString();
        contentType = in.readInt();
        name = in.readString();
        content = in.readString();
        relationship = in.readInt();
    }

    public static final Parcelable.Creator<CLContact> CREATOR = new Parcelable.Creator<CLContact>() {
        @Override
        public CLContact createFromParcel(Parcel in) {
            return new CLContact(in);
        }

        @Override
        public CLContact[] newArray(int size) {
            return new CLContact[size];
        }
    };
}
