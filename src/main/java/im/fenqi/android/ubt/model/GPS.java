/*
 * Carries a latitude and longitude pair as doubles and parcels them in that order.
 */
package im.fenqi.android.ubt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GPS implements Parcelable {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Latitude is written before longitude, and the Parcel constructor reads them back in the same
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
	}

	public static final Creator<GPS> CREATOR = new Creator<GPS>() {
		@Override
		public GPS createFromParcel(Parcel source) {
			return new GPS(source);
		}

		@Override
		public GPS[] newArray(int size) {
			return new GPS[size];
		}
	};

	/**
	 * A new GPS starts at 0.0, 0.0 until the setters run.
	 */
	public GPS() {
		super();
	}

	protected GPS(Parcel source) {
		this.latitude = source.readDouble();
		this.longitude = source.readDouble();
	}
}
