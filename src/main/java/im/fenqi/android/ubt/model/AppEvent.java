/*
 * Builds the app start and end tracking events, each carrying the device's last known coordinates
 * as a GPS value.
 */
package im.fenqi.android.ubt.model;

import android.location.Location;

import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.ubt.IEvent;

public class AppEvent {
    /**
     * APP 关闭事件
     */
    public static IEvent End() {
        return buildEvent("app_end");
    }

    /**
     * APP 启动事件
     */
    public static IEvent Start() {
        return buildEvent("app_start");
    }

    /**
     * Tells whether a type string belongs to this class; eventType must not be null.
     */
    public static boolean check(String eventType) {
        return eventType.equals("app_start") || eventType.equals("app_end");
    }

    /**
     * Returns GPS's loader because the events built here carry a GPS as their value.
     */
    public static ClassLoader classLoader() {
        return GPS.class.getClassLoader();
    }

    private static IEvent buildEvent(String type) {
        IEvent base = new IEvent(type);


        Location lastlocation = LocationTracker.getInstance().getLastKnownLocation();

        GPS gps = new GPS();

        // With no known location the GPS keeps its default latitude and longitude of 0.0.
        if (lastlocation != null) {
            gps.setLatitude(lastlocation.getLatitude());
            gps.setLongitude(lastlocation.getLongitude());
        }

        base.setValue(gps);
        return base;
    }
}
