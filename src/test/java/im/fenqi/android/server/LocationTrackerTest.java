package im.fenqi.android.server;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.SmsLogin;
import im.fenqi.android.activity.MainActivity;
import im.fenqi.android.activity.UserActivity;
import im.fenqi.android.model.User;
import im.fenqi.android.session.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location the device reports while a screen is shown goes to the platform with the
 * user's next action (putGPSData).
 */
public class LocationTrackerTest extends AppTestBase {

    @Test
    public void deviceLocationReachesStandInWithTheAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        User user = SmsLogin.logIn(backend, "13800138000");

        // A screen in front tracks the location; the device reports a fix.
        Robolectric.buildActivity(MainActivity.class, MainActivity.getNewIntent(DataManager.getInstance().getAccount())).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the profile reports it with the action "personalInfo".
        Robolectric.buildActivity(UserActivity.class, UserActivity.getNewIntent(user)).setup();
        waitFor(() -> !backend.store().gps().isEmpty());
        JSONObject point = backend.store().gps().get(0);
        assertEquals(user.getId(), point.getString("userId"));
        assertEquals("personalInfo", point.getString("action"));
        // model/GPS names its latitude getter getLatituede, so fastjson sends that key.
        assertEquals(31.2304, point.getDoubleValue("latituede"), 0.001);
        assertEquals(121.4737, point.getDoubleValue("longitude"), 0.001);
        assertEquals(12.0, point.getDoubleValue("precision"), 0.001);
    }
}
