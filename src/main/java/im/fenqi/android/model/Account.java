package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Token holder. Parcel order: uid, accessToken, refreshToken, tokenExpireAt, jsonInfo.
 */
public class Account implements Parcelable {
    private String uid;
    private String accessToken;
    private String refreshToken;
    private long tokenExpireAt;
    private String jsonInfo;

    private Account(Parcel in) {
        uid = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        tokenExpireAt = in.readLong();
        jsonInfo = in.readString();
    }

    public Account() {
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
        dest.writeString(refreshToken);
        dest.writeLong(tokenExpireAt);
        dest.writeString(jsonInfo);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getTokenExpireAt() {
        return tokenExpireAt;
    }

    public String getUid() {
        return uid;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenExpireAt(long tokenExpireAt) {
        this.tokenExpireAt = tokenExpireAt;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    /**
     * @return tokenExpireAt 换算成毫秒后是否大于 3600
     */
    public boolean hasValidToken() {
        Calendar instance = Calendar.getInstance();
        long current = instance.getTimeInMillis();
        // The current time is added here and subtracted below, so it cancels out. Only
        // tokenExpireAt decides the result: 4 gives 4000 > 3600, true; 3 gives 3000, false. Zero
        // or negative is always false.
        long expireTime = ((long) tokenExpireAt) * 1000 + current;
        return expireTime - instance.getTimeInMillis() > 3600;
    }
}
