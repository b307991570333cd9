/*
 * Tests the dashboard shown after ANNA signs in; openDashboard waits until the requests list is
 * visible, which marks the first load as done. The tests cover the active booking's fields and
 * chat link, the call permission flow, pull-to-refresh and the closed-services notice. They also
 * cover how the requests list follows the stored count and sizes itself, and refreshes that fail
 * or run offline. The refresh listener is private to SwipeRefreshLayout, so two tests read its
 * mListener field by reflection and call onRefresh directly.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends WithServer {

    private DashboardActivity dashboard;
    private View view;

    private void openDashboard() {
        dashboard = (DashboardActivity) signIn(ANNA, "Driver1");
        view = dashboard.getView();
        Host.waitFor(() -> view.findViewById(R.id.requests_list).getVisibility() == View.VISIBLE);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int requests() {
        return ((ListView) view.findViewById(R.id.requests_list)).getAdapter().getCount();
    }

    @Test
    public void showsTheActiveBookingTheRequestsAndTheTotals() {
        openDashboard();
        assertEquals(View.VISIBLE, view.findViewById(R.id.active_booking_group).getVisibility());
        // The status and label are compared against string resources rather than fixed text.
        assertEquals(text(R.string.status_arrived), text(view, R.id.active_booking_status));
        assertTrue(text(view, R.id.active_booking_pickup_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Tom Huber", text(view, R.id.active_booking_customer));
        // Here the addresses include the city, unlike the bookings list rows.
        assertEquals("Central, Zurich", text(view, R.id.active_booking_pickup_address));
        assertEquals("Rennweg 20, Zurich", text(view, R.id.active_booking_end_address));
        assertEquals("1", text(view, R.id.active_booking_hours));
        assertEquals(text(R.string.booking_active), text(view, R.id.active_booking_label));
        assertEquals(View.VISIBLE, view.findViewById(R.id.active_booking_end_area).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.requests_label).getVisibility());
        // Two open requests, and one completed booking out of 14.
        assertEquals(2, requests());
        assertEquals("1", text(view, R.id.completed_bookings));
        assertEquals("14", text(view, R.id.total_bookings));

        view.findViewById(R.id.active_booking_chat).performClick();
        ChatActivity chat = waitForScreen(ChatActivity.class);
        assertEquals("10", chat.getArguments().getString("BookingID"));
    }

    @Test
    public void callIconAsksForThePermissionThenCalls() {
        openDashboard();
        view.findViewById(R.id.active_booking_phone).performClick();
        // The first tap, without the permission, only asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(main).grantPermissions(Manifest.permission.CALL_PHONE);
        view.findViewById(R.id.active_booking_phone).performClick();
        // After the grant, a second tap starts an ACTION_CALL to the customer's number.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+41783334455", call.getDataString());
    }

    @Test
    public void pullToRefreshLoadsAgainAndTheNoticeShowsOnce() throws Exception {
        openDashboard();
        // Accepting booking 12 on the server before the refresh takes one request off the list,
        // which the refresh must then show.
        Host.api("/api/booking/accept/12");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.waitFor(() -> requests() == 1);

        // Leaving and coming back must not show the closed-services dialog again; the stored "1"
        // records that it was shown.
        openDrawerItem(R.id.nav_bookings);
        openDrawerItem(R.id.nav_dashboard);
        waitForScreen(DashboardActivity.class);
        int notices = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs are matched by instance against the one shown for ClosedServicesAlert.
            if (dialog == dialog(R.string.ClosedServicesAlert)) {
                notices++;
            }
        }
        assertEquals(1, notices);
        assertEquals("1", prefs().getString("ClosedServicesAlert", ""));
    }

    @Test
    public void requestsFollowTheStoredCountAndTheListGetsTheRowsHeight() {
        openDashboard();
        ListView list = (ListView) view.findViewById(R.id.requests_list);
        // commit writes synchronously, so showRequests reads the new count.
        prefs().edit().putString("booking_requests_count", "1").commit();
        dashboard.showRequests(view);
        assertEquals(1, requests());

        // A count above the stored array sets no new adapter.
        ListAdapter shown = list.getAdapter();
        prefs().edit().putString("booking_requests_count", "3").commit();
        dashboard.showRequests(view);
        assertSame(shown, list.getAdapter());

        int expected = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(0, 0);
            // Each row adds its measured height minus 20; the list's height must equal the sum.
            expected += row.getMeasuredHeight() - 20;
        }
        DashboardActivity.updateListViewHeight(view, list);
        assertEquals(expected, list.getLayoutParams().height);

        ListView empty = new ListView(main);
        empty.setVisibility(View.GONE);
        // An empty, hidden list must stay GONE.
        DashboardActivity.updateListViewHeight(view, empty);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aFailedOrOfflineRefreshEndsAndALeftDashboardLooksNoMore() throws Exception {
        openDashboard();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        // With the server stopped, the refresh spinner must still stop through the error path.
        server.stop();
        swipe.setRefreshing(true);
        refresh.onRefresh();
        Host.waitFor(() -> !swipe.isRefreshing());

        // With no active network, the refresh ends at once without a request, so the check needs
        // no wait.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        swipe.setRefreshing(true);
        refresh.onRefresh();
        assertFalse(swipe.isRefreshing());

        // Without the location permission the dashboard asks for it and looks again in 5 s.
        dashboard.goToMap();
        // Runs past the 5 s retry, so a look by the dashboard already left would fall within the
        // test.
        leaveAtOnce(5500);
    }
}
