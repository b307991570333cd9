/*
 * Tests the trip map: opening it with an open booking, starting the trip, uploading tracked points
 * on a 5 s loop, redrawing a started trip from the server, ending it, and catching up on points
 * after failed sends. Location comes from a permission granted on the application and a position
 * written to the shared preferences. Progress is checked on the map's fields and by reading the
 * booking straight from the API through Host.api, which does not depend on the main looper.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.api.ApiServer;

public class MapTest extends WithServer {
    /**
     * HERE equals the position openMap writes to the preferences. START is where the marker sits
     * and the trip path begins once the trip starts.
     */
    private static final LatLng START = new LatLng(47.3763, 8.544), HERE = new LatLng(47.377, 8.542);

    private MapActivity openMap(String email, String password) {
        signIn(email, password);
        // Fine location is granted before the fragment is shown, and the stored latitude and
        // longitude give the position the uploads report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit().putString("latitude", "47.377").putString("longitude", "8.542").commit();
        MapActivity map = show(new MapActivity());
        Host.waitFor(() -> map.map != null);
        return map;
    }

    private MapActivity openBooking() {
        MapActivity map = openMap(ANNA, "Driver1");
        // The banner turns visible once the open booking has loaded.
        Host.waitFor(() -> map.getView().findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        return map;
    }

    /**
     * The trip path that the server holds for the driver's open booking, once it has at least the
     * given number of points or 5 s have passed; a send in flight needs no main looper to arrive.
     */
    private List<LatLng> serverTrip(int points) throws Exception {
        List<LatLng> trip = null;
        // Up to 100 reads, 50 ms apart after the first, cover about 5 s.
        for (int i = 0; i < 100 && (trip == null || trip.size() < points); i++) {
            Host.sleep(i == 0 ? 0 : 50);
            JSONObject booking = Host.api("/api/user/status/1").getJSONArray("response_open_booking").getJSONObject(0);
            String encoded = booking.getString("trip_polyline");
            // The server sends the text null for a booking that has no path yet, and it is read
            // here as an empty list.
            trip = encoded.equals("null") ? Collections.<LatLng>emptyList() : PolyUtil.decode(encoded);
        }
        return trip;
    }

    /** Runs 5 s ticks of the upload loop while the answers arrive in real time. */
    private void ticks(int count) {
        // Each tick is 50 runs of 100 ms looper time, so ticks(4) advances the looper 20 s, while
        // the real 5 ms pauses let answers arrive.
        for (int i = 0; i < count * 50; i++) {
            Host.run(Duration.ofMillis(100));
            Host.sleep(5);
        }
    }

    @Test
    public void openBookingStartsAndUploadsTheTripThenEnds() throws Exception {
        MapActivity map = openBooking();
        View view = map.getView();
        assertEquals("Tom Huber", ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals("Central, Zurich", ((TextView) view.findViewById(R.id.adress)).getText().toString());
        assertEquals("Rennweg 20, Zurich", ((TextView) view.findViewById(R.id.end_adress)).getText().toString());

        view.findViewById(R.id.btn_start_trip).performClick();
        Host.waitFor(() -> view.findViewById(R.id.btn_end_trip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.btn_start_trip).getVisibility());
        assertEquals(START, map.marker.getPosition());
        assertEquals(Arrays.asList(START), map.trip_path.subList(0, 1));

        ticks(4);
        List<LatLng> uploaded = serverTrip(1);
        assertFalse(uploaded.isEmpty());
        // Every uploaded point equals HERE, the position taken from the preferences.
        assertEquals(Collections.nCopies(uploaded.size(), HERE), uploaded);

        // Opened again, the started trip draws the path that the server holds.
        MapActivity again = show(new MapActivity());
        Host.waitFor(() -> again.trip_path != null);
        assertEquals(Arrays.asList(START, HERE), again.trip_path.subList(0, 2));

        again.getView().findViewById(R.id.btn_end_trip).performClick();
        waitForDialog(R.string.status_changed);
        // update_trip drops to "0" once the end-of-trip status change has been shown.
        assertEquals("0", again.update_trip);
        waitForScreen(DashboardActivity.class);
    }

    @Test
    public void unsentPointsAreSentWithTheNextTickAfterAFailedSend() throws Exception {
        MapActivity map = openBooking();
        map.getView().findViewById(R.id.btn_start_trip).performClick();
        Host.waitFor(() -> map.trip_path != null);
        // Sends during these four ticks fail because nothing listens on the API port.
        server.stop();
        ticks(4);
        server = ApiServer.start();
        ticks(1);
        // The four points gathered while the server was away arrive with the next one.
        assertTrue(serverTrip(5).size() >= 5);
    }

    @Test
    public void withoutAnOpenBookingTheMapWaitsForBookings() {
        MapActivity map = openMap(MARC, "Driver2");
        // MARC has no open booking, so the map status reaches 0 and the pusher field is filled
        // instead of the banner showing.
        Host.waitFor(() -> map.getMapStatus == 0);
        assertNotNull(map.pusher);
        assertEquals(View.GONE, map.getView().findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void leavingTheMapStopsItsLocationListenersAndItsWaitForAPosition() {
        signIn(MARC, "Driver2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = show(new MapActivity());
        Host.waitFor(() -> map.map != null);
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

        leaveAtOnce(500);
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        // The MY LOG count is taken after leaving. Two real seconds of looper running must add no
        // entries, so no wait for a position keeps going.
        int waits = ShadowLog.getLogsForTag("MY LOG").size();
        Host.runFor(2000);
        assertEquals(waits, ShadowLog.getLogsForTag("MY LOG").size());
    }
}
