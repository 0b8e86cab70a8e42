package im.fenqi.android.server;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import im.fenqi.android.App;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.model.GPS;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.LogUtils;

import java.util.List;

/**
 * Follows the device location while a screen is in the foreground (BaseActivity starts and stops
 * it) and keeps the newest fix. UpdateGPS reports that fix to the platform with the action the
 * user just took.
 */
public class LocationTracker implements LocationListener {

    private static final String TAG = "LocationTracker";

    private static final long MIN_TIME_MS = 60 * 1000L;

    private static final float MIN_DISTANCE_M = 50f;

    private static volatile LocationTracker instance;

    private LocationManager locationManager;

    private Location lastLocation;

    private boolean tracking;

    private LocationTracker() {
    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the last known location to the platform (FenqiApi.putGPSData), tagged with the
     * current user's id and the given action.
     */
    public static void UpdateGPS(String action) {
        User user = DataManager.getInstance().getUser();
        String userId = user != null ? user.getId() : null;
        GPS gps = new GPS(getInstance().getLastKnownLocation(), userId, action);
        FenqiApi.getInstance().putGPSData(gps);
    }

    private LocationManager getLocationManager(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Listens to every enabled provider. A provider the app has no permission for is skipped.
     */
    public void startTrackLocation(Context context) {
        if (tracking) {
            return;
        }
        LocationManager manager = getLocationManager(context);
        if (manager == null) {
            return;
        }
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                tracking = true;
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtils.e(TAG, "requestLocationUpdates " + provider + ": " + e.toString());
            }
        }
    }

    public void stopTrackLocation() {
        if (locationManager != null && tracking) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                LogUtils.e(TAG, "removeUpdates: " + e.toString());
            }
        }
        tracking = false;
    }

    /**
     * The newest fix heard while tracking; before any, the newest fix any provider remembers.
     * Null when there is none.
     */
    public Location getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        LocationManager manager = getLocationManager(App.getInstance());
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtils.e(TAG, "getLastKnownLocation " + provider + ": " + e.toString());
            }
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
