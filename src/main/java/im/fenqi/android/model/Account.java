package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in account as stored in the account table: user id, access token and the user's
 * JSON. Parcel order: uid, accessToken, jsonInfo.
 */
public class Account implements Parcelable {
    private String uid;
    private String accessToken;
    private String jsonInfo;

    public Account() {
    }

    private Account(Parcel in) {
        uid = in.readString();
        accessToken = in.readString();
        jsonInfo = in.readString();
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(accessToken);
        dest.writeString(jsonInfo);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }
}
