/*
 * A Serializable snapshot of the phone: user id, device id, a type preset to "Android", the Build
 * brand and model, and a GPS. build fills every field from the given user, from PhoneUtils through
 * the App singleton, and from Build.
 */
package im.fenqi.android.model;

import android.os.Build;

import im.fenqi.android.App;
import im.fenqi.android.utils.PhoneUtils;

import java.io.Serializable;

public class PhoneInfo implements Serializable{

	private String userId;
	private String deviceId;
	private String type = "Android";
	private String brand;
	private String model;
	private GPS gps;
	
	/**
	 * user must not be null. gps is stored as given and may be null.
	 */
	public static PhoneInfo build(User user , GPS gps){
		PhoneInfo phone = new PhoneInfo();
		phone.setUserId(user.getId());
		phone.setDeviceId(PhoneUtils.getDeviceId(App.getInstance()));
		phone.setBrand(Build.BRAND);
		phone.setModel(Build.MODEL);
		phone.setGps(gps);
		return phone;
	}
	
	public String getBrand() {
		return brand;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public GPS getGps() {
		return gps;
	}

	public String getModel() {
		return model;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGps(GPS gps) {
		this.gps = gps;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
