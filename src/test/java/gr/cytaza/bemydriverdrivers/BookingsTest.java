/*
 * Checks the bookings list against the server's data for the driver ANNA. openBookings signs in,
 * opens the screen from the drawer and waits for its adapter. row builds a booking's row through
 * that adapter so its fields can be read. One test checks the count, field formats, status icons,
 * the chat link and opening a booking. The other checks that a re-created view does not duplicate
 * rows and that a load with the server down shows one connection notice.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class BookingsTest extends WithServer {

    private ListView list;

    private void openBookings() {
        signIn(ANNA, "Driver1");
        openDrawerItem(R.id.nav_bookings);
        // The list field is shared by the helpers below and replaced when a test builds a new
        // view.
        list = (ListView) waitForScreen(BookingsActivity.class).getView().findViewById(R.id.bookings_list);
        Host.waitFor(() -> list.getAdapter() != null);
    }

    /** The row of the booking with this id, as the list's adapter builds it. */
    private View row(String id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are found by booking id, not position, so the tests do not depend on the list's
            // order.
            if (((Bookings) adapter.getItem(i)).getID().equals(id)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no booking " + id);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int statusIcon(View row) {
        BitmapDrawable icon = (BitmapDrawable) row.findViewById(R.id.Status_icon).getBackground();
        // Reads the drawable resource the background bitmap was created from, so icons compare as
        // resource ids.
        return shadowOf(icon.getBitmap()).getCreatedFromResId();
    }

    @Test
    public void listsTheDriversBookingsAndOpensOne() {
        openBookings();
        assertEquals(14, list.getAdapter().getCount());

        View arrived = row("10");
        assertEquals("Tom Huber", text(arrived, R.id.customer_name));
        // The date is checked only by its pattern, dd-MM-yyyy HH:mm.
        assertTrue(text(arrived, R.id.date).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        assertEquals("25.00 CHF", text(arrived, R.id.cost));
        assertEquals("1 h", text(arrived, R.id.duration));
        assertTrue(text(arrived, R.id.distance).endsWith(" Km"));
        assertEquals("Central", text(arrived, R.id.address));
        assertEquals("Rennweg 20", text(arrived, R.id.end_address));
        assertEquals(R.drawable.status_active, statusIcon(arrived));
        assertTrue(arrived.findViewById(R.id.booking_chat).hasOnClickListeners());

        View noEnd = row("13");
        // Booking 13 has no end address and shows "-". Cancelled booking 18 shows "-" for cost and
        // gets no chat click listener.
        assertEquals("-", text(noEnd, R.id.end_address));
        View cancelled = row("18");
        assertEquals("-", text(cancelled, R.id.cost));
        assertEquals(R.drawable.status_cancelled, statusIcon(cancelled));
        assertFalse(cancelled.findViewById(R.id.booking_chat).hasOnClickListeners());
        assertEquals(R.drawable.status_completed, statusIcon(row("17")));

        row("12").findViewById(R.id.the_booking).performClick();
        SingleBookingActivity single = waitForScreen(SingleBookingActivity.class);
        assertEquals("12", single.getArguments().getString("BookingID"));
        assertEquals("Sara Frei", single.getArguments().getString("CustomerName"));
    }

    @Test
    public void aNewViewListsEachBookingOnceAndFailuresAreSaid() {
        openBookings();
        BookingsActivity bookings = (BookingsActivity) screen();
        // Detaching and attaching rebuilds the fragment's view on the same instance. The count
        // must stay 14 after the second load, with each booking listed once.
        main.getSupportFragmentManager().beginTransaction().detach(bookings).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(bookings).commitNow();
        list = (ListView) bookings.getView().findViewById(R.id.bookings_list);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(14, list.getAdapter().getCount());

        // A screen left before its answer arrives is followed by a load with the server stopped,
        // and the test expects exactly one connection notice.
        leaveBeforeTheAnswer(new BookingsActivity());
        server.stop();
        show(new BookingsActivity());
        Host.waitFor(() -> connectionNotices() == 1);
    }
}
