/*
 * Captures a device location as float latitude, longitude and accuracy, optionally tagged with a
 * user id, an action string and the device id, and carries it through Parcels. Both public
 * constructors leave all three coordinates at 0 when the Location is null. The private Parcel
 * constructor must read the six fields in the order writeToParcel writes them: userId, action,
 * deviceId, latitude, longitude, precision.
 */
package im.fenqi.android.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.android.App;
import im.fenqi.android.utils.PhoneUtils;

public class GPS implements Parcelable{
	
	private String userId;
	private String action;
	private String deviceId;
	private float latitude;
	private float longitude;
	private float precision;
	
	
	/**
	 * Sets only the coordinates, so userId, action and deviceId stay null. The double values from
	 * Location are narrowed to float, which drops any precision beyond float.
	 */
	public GPS(Location location){
		if(location != null){
			latitude = (float) location.getLatitude();

			longitude = (float) location.getLongitude();

			precision = location.getAccuracy();
		}
	}

	public GPS(Location location , String userId , String intentAction){
		this.userId = userId;
		// The device id is read through the App singleton when the object is built, so the
		// application instance must already exist.
		this.deviceId = PhoneUtils.getDeviceId(App.getInstance());
		this.action = intentAction;
		if(location != null){
			latitude = (float) location.getLatitude();

			longitude = (float) location.getLongitude();

			precision = location.getAccuracy();
		}
	}

	/**
	 * Private, so a Parcel can become a GPS only through CREATOR.
	 */
	private GPS(Parcel in) {
		this.userId = in.readString();
		this.action = in.readString();
		this.deviceId = in.readString();
		this.latitude = in.readFloat();
		this.longitude = in.readFloat();
		this.precision = in.readFloat();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeString(this.action);
		dest.writeString(this.deviceId);
		dest.writeFloat(this.latitude);
		dest.writeFloat(this.longitude);
		dest.writeFloat(this.precision);
	}

	public static final Parcelable.Creator<GPS> CREATOR = new Parcelable.Creator<GPS>() {
		public GPS createFromParcel(Parcel source) {
			return new GPS(source);
		}

		public GPS[] newArray(int size) {
			return new GPS[size];
		}
	};

	public String getAction() {
		return action;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public float getLatituede() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getPrecision() {
		return precision;
	}

	public String getUserId() {
		return userId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLatituede(float latituede) {
		this.latitude = latituede;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setPrecision(float precision) {
		this.precision = precision;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
