/*
 * Describes one uploaded document by type, name, content and an integer status, maps that status
 * to colour and text resources for display, and passes through a Parcel.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.R;

public class Attachment implements Parcelable {
	

	private int type;
	private String name;
	private String content;
	private int status;

	public Attachment() {

	}

	/**
	 * Equality uses only name and type; content and status are ignored, so the same document with
	 * new content or a new status still counts as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Attachment) {
			Attachment a2 = (Attachment) o;
			if (a2 == this) {
				return true;
			}
			if (!a2.getName().equals(getName())) {
				return false;
			}
			return a2.getType() == getType();
		}
		return false;
	}

	/**
	 * Field order here and in writeToParcel must match: type, name, content, status.
	 */
	protected Attachment(Parcel in) {
		type = in.readInt();
		name = in.readString();
		content = in.readString();
		status = in.readInt();
	}

	/**
	 * Status 0, 1 and 2 select the not_given, uploaded and re_upload colours; any other status,
	 * such as 5, falls through the switch and returns -1.
	 */
	public static int getColorRes(Attachment a) {
		int res = -1;
		switch (a.getStatus()) {
		case 0:
			res = R.color.not_given;
			break;
		case 1:
			res = R.color.uploaded;
			break;
		case 2:
			res = R.color.re_upload;
			break;
		}
		return res;
	}

	/**
	 * Uses the same status mapping as getColorRes but returns string resources, so the two
	 * switches have to be kept in step when a status is added.
	 */
	public static int getStringRes(Attachment a) {
		int res = -1;
		switch (a.getStatus()) {
		case 0:
			res = R.string.not_given;
			break;
		case 1:
			res = R.string.uploaded;
			break;
		case 2:
			res = R.string.re_upload;
			break;
		}
		return res;
	}

	public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
		@Override
		public Attachment createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeInt(status);
	}
}
