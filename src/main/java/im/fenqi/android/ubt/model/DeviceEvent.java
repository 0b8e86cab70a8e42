/*
 * Takes a snapshot of device information, stores it in a DeviceEvent and wraps it in an IEvent of
 * type deviceinfo. getEvent queries the telephony, Wi-Fi and window system services through the
 * App instance and then runs a root check. The getters, some with fastjson name overrides, shape
 * the JSON keys. The Parcelable methods copy every field in a fixed order.
 */
package im.fenqi.android.ubt.model;

import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.annotation.JSONField;

import im.fenqi.android.App;
import im.fenqi.android.ubt.IEvent;
import im.fenqi.android.utils.RootChecker;

public class DeviceEvent implements Parcelable {
	private String os;
	private String osVersion;
	private String deviceId;
	private String device;
	private String appVersion;
	private String simOperator;
	private String simId;
	private String imei;
	private boolean root;
	private Screen screen;
	private String wlanMac;

	/**
	 * Only the deviceinfo type belongs here; eventType must not be null.
	 */
	public static boolean check(String eventType) {
		return eventType.equals("deviceinfo");
	}

	public static ClassLoader classLoader() {
		return DeviceEvent.class.getClassLoader();
	}

	public static IEvent getEvent() {
		DeviceEvent event = new DeviceEvent();
		event.setOS("Android");
		event.setOS_version(Build.VERSION.RELEASE);
		// Joins the model and the build display string; model X with display Y gives X Build/Y.
		event.setDevice(Build.MODEL + " Build/" + Build.DISPLAY);

		// TelephonyManager reads can return null when a value is not available, and the matching
		// fields then stay null.
		TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		event.setDevice_id(tm.getDeviceId());
		event.setApp_version("2.6.0");
		event.setSP(tm.getSimOperatorName());
		event.setSim_id(tm.getSimSerialNumber());
		// The same getDeviceId result fills both device_id and IEMI.
		event.setIEMI(tm.getDeviceId());

		WifiManager wm = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		// When there is no connection info, the MAC address stays null.
		if (wifiInfo != null) {
			event.setWlan_mac(wifiInfo.getMacAddress());
		}

		WindowManager wm2 = (WindowManager) App.getInstance().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm2.getDefaultDisplay();
		Screen screen = new Screen();
        Point size = new Point();
        // getSize fills the point with the display width and height in pixels.
        display.getSize(size);
        screen.setWidth(size.x);
        screen.setHeight(size.y);

		event.setScreen(screen);

		// Root detection runs on every call because no result is cached.
		boolean isRooted = new RootChecker().isDeviceRooted();

		event.setRoot(isRooted);

		IEvent base = new IEvent("deviceinfo");
		base.setValue(event);
		return base;
	}

	public String getApp_version() {
		return appVersion;
	}

	public String getDevice() {
		return device;
	}

	public String getDevice_id() {
		return deviceId;
	}

	/**
	 * fastjson writes this getter's value under the key IEMI instead of a key derived from the
	 * getter name.
	 */
	@JSONField(name = "IEMI")
	public String getIEMI() {
		return imei;
	}

	@JSONField(name = "OS")
	public String getOS() {
		return os;
	}

	@JSONField(name = "OS_version")
	public String getOS_version() {
		return osVersion;
	}

	@JSONField(name = "SP")
	public String getSP() {
		return simOperator;
	}

	public Screen getScreen() {
		return screen;
	}

	public String getSim_id() {
		return simId;
	}

	public String getWlan_mac() {
		return wlanMac;
	}

	public boolean isRoot() {
		return root;
	}

	public void setApp_version(String app_Version) {
		this.appVersion = app_Version;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setDevice_id(String device_Id) {
		this.deviceId = device_Id;
	}

	/**
	 * The matching annotations on the setters map the same keys back when JSON is parsed.
	 */
	@JSONField(name = "IEMI")
	public void setIEMI(String iEMI) {
		this.imei = iEMI;
	}

	@JSONField(name = "OS")
	public void setOS(String oS) {
		this.os = oS;
	}

	@JSONField(name = "OS_version")
	public void setOS_version(String oS_version) {
		this.osVersion = oS_version;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	@JSONField(name = "SP")
	public void setSP(String sP) {
		this.simOperator = sP;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public void setSim_id(String sim_id) {
		this.simId = sim_id;
	}

	public void setWlan_mac(String wlan_mac) {
		this.wlanMac = wlan_mac;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order differs from the field declaration order: wlanMac comes before screen, and
	 * root is last as one byte (1 or 0). The Parcel constructor reads in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.os);
		dest.writeString(this.osVersion);
		dest.writeString(this.deviceId);
		dest.writeString(this.device);
		dest.writeString(this.appVersion);
		dest.writeString(this.simOperator);
		dest.writeString(this.simId);
		dest.writeString(this.imei);
		dest.writeString(this.wlanMac);
		dest.writeParcelable(this.screen, flags);
		dest.writeByte(this.root ? (byte) 1 : (byte) 0);
	}

	public static final Creator<DeviceEvent> CREATOR = new Creator<DeviceEvent>() {
		@Override
		public DeviceEvent createFromParcel(Parcel source) {
			return new DeviceEvent(source);
		}

		@Override
		public DeviceEvent[] newArray(int size) {
			return new DeviceEvent[size];
		}
	};

	public DeviceEvent() {
		super();
	}

	protected DeviceEvent(Parcel source) {
		this.os = source.readString();
		this.osVersion = source.readString();
		this.deviceId = source.readString();
		this.device = source.readString();
		this.appVersion = source.readString();
		this.simOperator = source.readString();
		this.simId = source.readString();
		this.imei = source.readString();
		this.wlanMac = source.readString();
		// Screen is read with its own class loader so that the nested parcelable can be rebuilt.
		this.screen = source.readParcelable(Screen.class.getClassLoader());
		this.root = source.readByte() != 0;
	}
}
