/*
 * Tests the booking requests on a signed-in driver's dashboard. Accepting one confirms it and
 * reloads the dashboard with one request left. Declining one makes a later accept fail. Leaving or
 * backgrounding the app right after an accept is also covered. firstRow and requests both read the
 * dashboard's requests_list.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class RequestsTest extends WithServer {

    /**
     * Returns the first row once the list has any child, so the buttons in it can be clicked.
     */
    private View firstRow(DashboardActivity dashboard) {
        final ListView list = (ListView) dashboard.getView().findViewById(R.id.requests_list);
        Host.waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * Number of requests in the adapter, or -1 while the list has none, so a check for 1 cannot
     * pass before the list is loaded.
     */
    private int requests(DashboardActivity dashboard) {
        ListView list = (ListView) dashboard.getView().findViewById(R.id.requests_list);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void acceptedRequestIsConfirmedAndTheDashboardReloads() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) signIn(ANNA, "Driver1");
        firstRow(dashboard).findViewById(R.id.accept_button).performClick();
        assertEquals(text(R.string.accept_booking_success_text), message(waitForDialog(R.string.accept_booking_success)));

        // A new dashboard instance must replace the old one, have a view and show exactly one
        // request. The API for user 1 confirms that one request remains.
        Host.waitFor(() -> screen() != dashboard && screen().getView() != null && requests((DashboardActivity) screen()) == 1);
        assertNotSame(dashboard, screen());
        assertEquals(1, Host.api("/api/user/bookings_status/1").getJSONArray("requests").length());
    }

    @Test
    public void leavingRightAfterAnAcceptStaysWhereTheDriverWent() {
        DashboardActivity dashboard = (DashboardActivity) signIn(ANNA, "Driver1");
        firstRow(dashboard).findViewById(R.id.accept_button).performClick();
        waitForDialog(R.string.accept_booking_success);
        // Leaving at once and running 2500 must not reload the dashboard over the plain Fragment
        // the driver went to.
        leaveAtOnce(2500);
        assertEquals(Fragment.class, screen().getClass());
    }

    @Test
    public void backgroundingRightAfterAnAcceptStillReloadsTheDashboard() {
        DashboardActivity dashboard = (DashboardActivity) signIn(ANNA, "Driver1");
        firstRow(dashboard).findViewById(R.id.accept_button).performClick();
        waitForDialog(R.string.accept_booking_success);
        // The activity is paused, its state is saved and it is stopped while 2500 passes, then it
        // is started and resumed. A new DashboardActivity must still appear afterwards.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Host.runFor(2500);
        controller.start().resume();
        Host.waitFor(() -> screen() != dashboard);
        assertEquals(DashboardActivity.class, screen().getClass());
    }

    @Test
    public void declinedRequestCannotBeAcceptedAnymore() {
        DashboardActivity dashboard = (DashboardActivity) signIn(ANNA, "Driver1");
        View row = firstRow(dashboard);
        row.findViewById(R.id.cancel_button).performClick();
        assertEquals(text(R.string.decline_booking_success_text), message(waitForDialog(R.string.decline_booking_success)));

        // The accept button on the row that was just declined is pressed, and the server refuses
        // it with the failure dialog.
        row.findViewById(R.id.accept_button).performClick();
        assertEquals(text(R.string.accept_booking_failure_text), message(waitForDialog(R.string.accept_booking_failure)));
    }
}
