/*
 * Holds a title, a subtitle and a list of clause strings, and turns them into display text; it is
 * passed between Android components as a Parcel. buildTitle joins title and subtitle, skipping
 * whichever is empty. buildContent numbers the items one per line.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Proviso implements Parcelable {

    private String title;
    private String subtitle;
    private String[] items;

    protected Proviso(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        items = in.createStringArray();
    }

    public Proviso() {
    }

    public static final Creator<Proviso> CREATOR = new Creator<Proviso>() {
        @Override
        public Proviso createFromParcel(Parcel in) {
            return new Proviso(in);
        }

        @Override
        public Proviso[] newArray(int size) {
            return new Proviso[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeStringArray(items);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Numbers items from 1 and puts a newline between entries but not after the last one. For
     * example, items a and b give "1. a", a newline, then "2. b". An empty array leaves content
     * null, so null is returned rather than an empty string.
     */
    public String buildContent() {
        String content = null;
        int index = 1;
        for (String item : items) {
            if (content == null) {
                content = "";
            }
            content = content + index + ". " + item;
            if (index < items.length) {
                content = content + "\n";
            }
            index++;
        }
        return content;
    }

    /**
     * When both are empty, the subtitle itself is returned, which may be null or empty.
     */
    public String buildTitle() {
        if (TextUtils.isEmpty(title)) {
            return subtitle;
        } else if (TextUtils.isEmpty(subtitle)) {
            return title;
        } else {
            return title + "\n" + subtitle;
        }
    }
}
