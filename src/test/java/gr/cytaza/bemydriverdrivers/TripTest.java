/*
 * Walks a driver through ending and starting trips from the dashboard. Ending the active booking
 * reloads the dashboard with a start area for the next customer. Starting that trip asks for fine
 * location and, once it is granted, leads to the map.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

public class TripTest extends WithServer {

    /**
     * Returns the current dashboard once it has a view and the given area is visible, so each
     * reload is read anew.
     */
    private DashboardActivity loaded(final int area) {
        Host.waitFor(() -> screen() instanceof DashboardActivity && screen().getView() != null
                && screen().getView().findViewById(area).getVisibility() == View.VISIBLE);
        return (DashboardActivity) screen();
    }

    @Test
    public void endAndStartTripsFromTheDashboardThenTheStartedOneOpensTheMap() throws Exception {
        signIn(ANNA, "Driver1");
        DashboardActivity dashboard = loaded(R.id.active_booking_end_area);
        dashboard.getView().findViewById(R.id.end_button).performClick();
        assertEquals(text(R.string.status_changed_text), message(waitForDialog(R.string.status_changed)));

        final DashboardActivity first = dashboard;
        // A status change replaces the dashboard with a new instance, so the test waits for a
        // different one before reading it.
        Host.waitFor(() -> screen() != first);
        dashboard = loaded(R.id.active_booking_start_area);
        assertEquals("Peter Brunner", ((TextView) dashboard.getView().findViewById(R.id.active_booking_customer)).getText().toString());

        dashboard.getView().findViewById(R.id.start_button).performClick();
        waitForDialog(R.string.status_changed);
        final DashboardActivity second = dashboard;
        Host.waitFor(() -> screen() != second && screen().getView() != null);
        Host.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(main).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After the permission is granted, five seconds run before the map screen is expected.
        Host.run(Duration.ofSeconds(5));
        waitForScreen(MapActivity.class);
    }
}
