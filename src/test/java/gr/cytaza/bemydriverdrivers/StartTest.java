/*
 * Tests the splash screen. splash grants fine location to the application and builds a
 * SplashScreen through setup. The splash clears stored coordinates and saves a new location fix
 * and the unread-article count into shared preferences. It then starts MainActivity on the sign-in
 * screen, with the count in the newsletter menu. Further tests cover how the unread count is
 * worked out, leaving with Back, and a location permission refused for good.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends WithServer {

    private SplashScreen splash() {
        // Permission is granted before the activity is built, so the splash starts with location
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    @Test
    public void splashStoresUnreadAndLocationThenOpensTheSignIn() {
        prefs().edit().putString("latitude", "1.0").putString("longitude", "2.0").commit();
        SplashScreen splash = splash();
        // Old coordinates are removed as soon as the splash is set up.
        assertFalse(prefs().contains("latitude"));

        // The host runs 200 ms before the fix is delivered to the location manager's listeners.
        Host.run(Duration.ofMillis(200));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.37);
        fix.setLongitude(8.54);
        fix.setAccuracy(5);
        shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // With the server's articles, "3" are unread. Five more seconds pass before the saved
        // coordinates and the next screen are checked.
        Host.waitFor(() -> "3".equals(prefs().getString("unviewed", null)));
        Host.run(Duration.ofSeconds(5));
        assertEquals("47.37", prefs().getString("latitude", ""));
        assertEquals("8.54", prefs().getString("longitude", ""));

        // The splash starts MainActivity and finishes itself. The test then builds MainActivity
        // from that same intent and keeps it in main for the screen checks.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(screen() instanceof LoginActivity);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.input_email).getVisibility());
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.input_password).getVisibility());
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // The stored unread count appears in the newsletter menu title.
        assertEquals("Newsletter (3)", nav.getMenu().findItem(R.id.nav_newsletter).getTitle().toString());
    }

    @Test
    public void unreadCountCountsEveryViewedEntry() {
        // "1" is stored twice, and "9" is not among the articles: 3 articles less 3 matches.
        prefs().edit().putString("articles_ids_viewed", "[\"1\",\"1\",\"2\",\"9\"]").commit();
        splash();
        Host.waitFor(() -> "0".equals(prefs().getString("unviewed", null)));
    }

    @Test
    public void unreadCountOfZeroArticlesClearsTheStoredValue() throws Exception {
        // The regular server is stopped and replaced by one that answers every path with zero
        // articles. The finally block starts a regular server again for the tests that follow.
        server.stop();
        HttpServer empty = Host.answerEverything("{\"count\":\"0\",\"articles\":[]}");
        try {
            // A stale count of 5 must become "0", not stay as it was.
            prefs().edit().putString("unviewed", "5").commit();
            splash();
            // The host is run, the thread sleeps, and the host is run again, so the request and
            // its result have time to finish before the check.
            Host.run(Duration.ofSeconds(1));
            Host.sleep(300);
            Host.run(Duration.ofSeconds(1));
            assertEquals("0", prefs().getString("unviewed", ""));
        } finally {
            empty.stop(0);
            server = standin.api.ApiServer.start();
        }
    }

    @Test
    public void leftWithBackTheSplashOpensNothingAndStopsLooking() {
        // Here the splash is built before permission is granted. After three seconds, exactly one
        // location listener is registered.
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.run(Duration.ofSeconds(3));
        LocationManager location = (LocationManager) splash.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
        // Back followed by destroy must remove the listener and start no activity, even after five
        // more seconds.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        Host.run(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aPermissionRefusedForGoodIsAskedForOnce() {
        // No permission is granted here, so the splash asks for it.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.run(Duration.ofMillis(1200));
        // A denial for fine location, passed with request code 3, leads to a dialog that points to
        // the settings.
        splash.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.need_permissions_go_to_settings), message(dialog(R.string.need_permissions)));
        // The same request object is still the latest after three seconds, so the splash has not
        // asked again.
        Object asked = shadowOf(splash).getLastRequestedPermission();
        Host.run(Duration.ofSeconds(3));
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
    }
}
