/*
 * Pairs this device's id with an array of contacts.
 */
package im.fenqi.android.model;

import im.fenqi.android.App;
import im.fenqi.android.utils.PhoneUtils;

public class DeviceContents {
    private String deviceId;
    private ContactInfo[] contents;

    public DeviceContents() {
        // The device id is read when the object is built, so the App instance must already exist;
        // setDeviceId can replace it later.
        deviceId = PhoneUtils.getDeviceId(App.getInstance());
    }

    public ContactInfo[] getContents() {
        return contents;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setContents(ContactInfo[] contents) {
        this.contents = contents;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
