/*
 * Tests the single-booking screen: its details, the cancel button, the call and chat links and the
 * cancellation reasons. open reaches a booking through the bookings list, as a driver does, and
 * signs in only when no main activity exists yet, so one test can call it more than once. Booking
 * 12 can be cancelled once, booking 10 has chat and a callable mobile, and booking 21 shows
 * neither cancel nor chat and has "-" as its cost. The last test shows the screen directly for
 * each reason code.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class SingleBookingTest extends WithServer {

    /** Opens a booking from the bookings list, as a tap on its row does. */
    private SingleBookingActivity open(String id) {
        // Signs in only on the first call. Later calls reuse the running activity and just reopen
        // the list.
        if (main == null) {
            signIn(ANNA, "Driver1");
        }
        openDrawerItem(R.id.nav_bookings);
        final ListView list = (ListView) waitForScreen(BookingsActivity.class).getView().findViewById(R.id.bookings_list);
        Host.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // Clicks every row whose booking ID equals id, through a newly built row view. If no row
        // matches, nothing is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Bookings) adapter.getItem(i)).getID().equals(id)) {
                adapter.getView(i, null, list).findViewById(R.id.the_booking).performClick();
            }
        }
        return waitForScreen(SingleBookingActivity.class);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void requestShowsItsDetailsAndIsCancelledOnce() {
        View view = open("12").getView();
        assertEquals("Sara Frei", text(view, R.id.booking_customer));
        assertEquals(text(R.string.status_initialized), text(view, R.id.booking_status));
        assertEquals("75.00 CHF", text(view, R.id.booking_cost));
        assertTrue(text(view, R.id.booking_distance).endsWith(" Km"));
        assertEquals("+41782223344", text(view, R.id.booking_customer_mobile));
        // For this booking, chat is offered and no cancellation reason is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.booking_chat).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.booking_cancellation_reason_area).getVisibility());

        view.findViewById(R.id.cancel_button).performClick();
        assertEquals(text(R.string.cancel_booking_success_text), message(waitForDialog(R.string.cancel_booking_success)));
        // A second cancel of the same booking is refused, and after that failure the screen
        // returns to the bookings list.
        view.findViewById(R.id.cancel_button).performClick();
        assertEquals(text(R.string.cancel_booking_failure_text), message(waitForDialog(R.string.cancel_booking_failure)));
        waitForScreen(BookingsActivity.class);
    }

    @Test
    public void leavingRightAfterACancelStaysWhereTheDriverWent() {
        View view = open("12").getView();
        view.findViewById(R.id.cancel_button).performClick();
        waitForDialog(R.string.cancel_booking_success);
        // Leaving at once and running 2500 must not bring the bookings list back over the plain
        // Fragment the driver went to.
        leaveAtOnce(2500);
        assertEquals(Fragment.class, screen().getClass());
    }

    @Test
    public void chatCallAndBackLeadOn() {
        View view = open("10").getView();
        // The first tap only asks for CALL_PHONE. After it is granted, a second tap starts a tel:
        // intent with the customer's number.
        view.findViewById(R.id.booking_customer_mobile).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).grantPermissions(Manifest.permission.CALL_PHONE);
        view.findViewById(R.id.booking_customer_mobile).performClick();
        assertEquals("tel:+41783334455", shadowOf(main).getNextStartedActivity().getDataString());

        view.findViewById(R.id.booking_chat).performClick();
        // The chat screen receives the booking ID in its arguments.
        assertEquals("10", waitForScreen(ChatActivity.class).getArguments().getString("BookingID"));

        // While still signed in, open goes back through the drawer to booking 21.
        view = open("21").getView();
        assertEquals(View.GONE, view.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.booking_chat).getVisibility());
        assertEquals("-", text(view, R.id.booking_cost));
        view.findViewById(R.id.btn_go_back).performClick();
        waitForScreen(BookingsActivity.class);
    }

    @Test
    public void eachCancellationReasonHasItsText() {
        // start is used without signIn, because each screen here is built straight from its
        // arguments.
        start();
        // Texts for reason codes 1 to 6 in order, so reasons[code - 1] belongs to code.
        int[] reasons = {R.string.cancellation_automatic, R.string.cancellation_by_driver,
                R.string.cancellation_by_customer_before_acceptance, R.string.cancellation_by_customer_24h_before_booking,
                R.string.cancellation_by_customer_12h_before_booking, R.string.cancellation_by_customer_less_than_12_before_booking};
        // Codes 0 to 7 with status "4": code 0 hides the reason area, and codes 1 to 6 show their
        // text. Code 3, for example, shows reasons[2]. Code 7 lies beyond the table and shows "-".
        for (int code = 0; code <= 7; code++) {
            Bundle arguments = new Bundle();
            arguments.putString("Status", "4");
            arguments.putString("CancellationReason", String.valueOf(code));
            SingleBookingActivity single = new SingleBookingActivity();
            single.setArguments(arguments);
            View view = show(single).getView();
            int area = view.findViewById(R.id.booking_cancellation_reason_area).getVisibility();
            assertEquals(code == 0 ? View.GONE : View.VISIBLE, area);
            if (code > 0) {
                assertEquals(code <= 6 ? text(reasons[code - 1]) : "-", text(view, R.id.booking_cancellation_reason));
            }
        }
    }
}
