/*
 * Holds four strings (token, website, account, captcha) and passes them through Parcels. The
 * private Parcel constructor reads them in the exact order writeToParcel writes them, so adding a
 * field means changing both places at the same position. The empty constructor leaves every field
 * null, and a null string survives the Parcel round trip as null.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JuxinliResponse implements Parcelable{

    private String token;
    private String website;
    private String account;
    private String captcha;

    public JuxinliResponse(){

    }

    /**
     * Reached only through CREATOR, because the constructor is private.
     */
    private JuxinliResponse(Parcel in){
        token = in.readString();
        website = in.readString();
        account = in.readString();
        captcha = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(website);
        dest.writeString(account);
        dest.writeString(captcha);
    }

    public static final Parcelable.Creator<JuxinliResponse> CREATOR = new Parcelable.Creator<JuxinliResponse>() {
        public JuxinliResponse[] newArray(int size) {
            return new JuxinliResponse[size];
        }

        public JuxinliResponse createFromParcel(Parcel source) {
            return new JuxinliResponse(source);
        }
    };

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
