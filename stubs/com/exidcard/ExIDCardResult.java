// Stand-in for the ID-card OCR SDK class com.exidcard.ExIDCardResult.
// A plain stand-in: the exidcard SDK (native recogniser) is not served. It holds a result's fields;
// the stand-in recogniser never fills them.
package com.exidcard;

import android.os.Parcel;
import android.os.Parcelable;

public class ExIDCardResult implements Parcelable {
    private String name;
    private String cardnum;
    private String ocr_name_path;
    private String ocr_id_path;
    private String viewType;

    public ExIDCardResult() {
    }

    private ExIDCardResult(Parcel in) {
        name = in.readString();
        cardnum = in.readString();
        ocr_name_path = in.readString();
        ocr_id_path = in.readString();
        viewType = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getCardnum() {
        return cardnum;
    }

    public String getOcr_name_path() {
        return ocr_name_path;
    }

    public String getOcr_id_path() {
        return ocr_id_path;
    }

    public void SetViewType(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cardnum);
        dest.writeString(ocr_name_path);
        dest.writeString(ocr_id_path);
        dest.writeString(viewType);
    }

    public static final Parcelable.Creator<ExIDCardResult> CREATOR = new Parcelable.Creator<ExIDCardResult>() {
        @Override
        public ExIDCardResult createFromParcel(Parcel in) {
            return new ExIDCardResult(in);
        }

        @Override
        public ExIDCardResult[] newArray(int size) {
            return new ExIDCardResult[size];
        }
    };
}
