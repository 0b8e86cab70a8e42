// Stand-in for the bank-card OCR SDK class dalravex.bankcard.EXBankCardInfo (field d, the card
// number, keeps the SDK's short name).
// A plain stand-in: the dalravex.bankcard SDK is not served; the stand-in recogniser never makes one.
package dalravex.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

public class EXBankCardInfo implements Parcelable {
    /** The recognised card number. */
    public String d;

    public EXBankCardInfo() {
    }

    private EXBankCardInfo(Parcel in) {
        d = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(d);
    }

    public static final Parcelable.Creator<EXBankCardInfo> CREATOR = new Parcelable.Creator<EXBankCardInfo>() {
        @Override
        public EXBankCardInfo createFromParcel(Parcel in) {
            return new EXBankCardInfo(in);
        }

        @Override
        public EXBankCardInfo[] newArray(int size) {
            return new EXBankCardInfo[size];
        }
    };
}
