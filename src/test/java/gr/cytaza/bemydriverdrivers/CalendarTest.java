/*
 * Tests the calendar screen against the server's bookings for ANNA. openCalendar waits until the
 * fragment's bookings_json is filled. cell pages the calendar view forward from the current month
 * until the wanted month shows, tracking it in shown. find searches the view tree for a clickable
 * text view with a given text. The tests check marked days, that tapping a day opens its list only
 * when a booking falls on that date, the notice on a failed load, and how CalendarBookings reads
 * its fields.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CalendarTest extends WithServer {

    private CalendarActivity calendar;
    /**
     * The month the calendar view is showing, starting at the current month; cell keeps it in step
     * with each tap of the ">" button.
     */
    private final Calendar shown = Calendar.getInstance();

    private void openCalendar() {
        signIn(ANNA, "Driver1");
        openDrawerItem(R.id.nav_calendar);
        calendar = waitForScreen(CalendarActivity.class);
        Host.waitFor(() -> calendar.bookings_json != null);
    }

    /** The cell of this day on the calendar view, moving to its month first. */
    private TextView cell(Calendar day) {
        // Months are compared as year*12+month, so March 2026 (24314) against May 2026 (24316)
        // takes two taps. cell only moves forward.
        while (shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH) < day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH)) {
            find(calendar.calendar_view, ">").performClick();
            shown.add(Calendar.MONTH, 1);
        }
        return (TextView) find(calendar.calendar_view, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    private static View find(View view, String text) {
        // Only a text view with a click listener matches. The tree is searched depth first and the
        // first match wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void acceptedBookingsAreMarkedAndTheirDayOpensTheList() throws Exception {
        openCalendar();
        // The month label is expected in the platform's month-and-year format for today.
        assertEquals(DateUtils.formatDateTime(RuntimeEnvironment.getApplication(), new Date().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR),
                ((TextView) calendar.getView().findViewById(R.id.month_label)).getText().toString());
        assertEquals("3", calendar.bookings_json.getString("count"));
        // The calendar's background and a marked day are both checked against the same colour
        // resource.
        assertEquals(RuntimeEnvironment.getApplication().getColor(0x7f060048), ((ColorDrawable) calendar.calendar_view.getBackground()).getColor());
        final int[] lists = {0};
        // Counts each CalendarBookingsActivity created, so the test can check that one tap opens
        // exactly one list; false limits it to this manager's own fragments.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                lists[0] += fragment instanceof CalendarBookingsActivity ? 1 : 0;
            }
        }, false);

        // Bookings 14 and 15 are accepted for the same day, three days on.
        JSONObject booking14 = calendar.bookings_json.getJSONArray("bookings").getJSONObject(1);
        assertEquals("14", booking14.getString("id"));
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(booking14.getString("pickup_date")));
        Calendar empty = (Calendar) day.clone();
        // The neighbour day stays in the same month: a booking on the 20th is compared with the
        // 19th, and one on the 10th with the 11th.
        empty.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) > 15 ? -1 : 1);

        TextView marked = cell(day);
        assertEquals(RuntimeEnvironment.getApplication().getColor(0x7f060048), ((ColorDrawable) marked.getBackground()).getColor());
        // A day without bookings keeps a white background, and a tap on it must leave the calendar
        // shown.
        assertEquals(Color.WHITE, ((ColorDrawable) cell(empty).getBackground()).getColor());
        cell(empty).performClick();
        // Half a second of looper time lets any screen change happen before the check.
        Host.run(java.time.Duration.ofMillis(500));
        assertSame(calendar, screen());

        marked.performClick();
        CalendarBookingsActivity list = waitForScreen(CalendarBookingsActivity.class);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime()),
                ((TextView) list.getView().findViewById(R.id.bookings_date)).getText().toString());
        ListView rows = (ListView) list.getView().findViewById(R.id.calendar_bookings_list);
        // Both bookings of that day are listed, with booking 14 as the second row.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(1, lists[0]);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Sara Frei", ((TextView) row.findViewById(R.id.customer_name)).getText().toString());
        // The row shows only HH:mm, characters 11 to 15 of the pickup date.
        assertEquals(booking14.getString("pickup_date").substring(11, 16), ((TextView) row.findViewById(R.id.date_time)).getText().toString());
        assertEquals("Limmatplatz", ((TextView) row.findViewById(R.id.address)).getText().toString());
        assertEquals("Kunsthaus", ((TextView) row.findViewById(R.id.end_address)).getText().toString());
    }

    @Test
    public void aTapMatchesBookingsOfTheSameDayAndYearOnly() throws Exception {
        openCalendar();
        // bookings_json is replaced directly, so matching is tested against one known booking late
        // on 5 March 2026.
        calendar.bookings_json = new JSONObject("{\"count\":\"1\",\"bookings\":[{\"id\":\"5\",\"pickup_date\":\"2026-03-05 23:30:00\","
                + "\"hours\":\"1\",\"start_address\":\"A, B\",\"end_address\":\"\",\"customer_data\":[{\"first_name\":\"X\",\"last_name\":\"Y\"}]}]}");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The same day a year later, the next day and the day before, each near midnight; none of
        // them may open a list.
        for (String other : new String[]{"2027-03-05 23:30", "2026-03-06 00:10", "2026-03-04 23:59"}) {
            calendar.onDateClick(format.parse(other));
            Host.run(java.time.Duration.ofMillis(200));
            assertSame(other, calendar, screen());
        }
        // Midnight of the same date matches, so only the calendar date counts, not the time.
        calendar.onDateClick(format.parse("2026-03-05 00:00"));
        CalendarBookingsActivity list = waitForScreen(CalendarBookingsActivity.class);
        assertEquals("05-03-2026", ((TextView) list.getView().findViewById(R.id.bookings_date)).getText().toString());
    }

    @Test
    public void aFailedLoadIsSaid() {
        signIn(ANNA, "Driver1");
        // Stopping the server after sign-in makes only the calendar's own load fail.
        server.stop();
        openDrawerItem(R.id.nav_calendar);
        Host.waitFor(() -> connectionNotices() == 1);
    }

    @Test
    public void calendarBookingsReadTheirFields() {
        // Null, empty, blank and the text "null" all count as no end address.
        for (String none : new String[]{null, "", " ", "null"}) {
            assertEquals("-", new CalendarBookings("1", "A B", "X", none, "2026-03-05 23:30:00").getEndAddress());
        }
        CalendarBookings booking = new CalendarBookings("1", "A B", "X", "Y, Z", "2026-03-05 23:30:00");
        assertEquals("Y, Z", booking.getEndAddress());
        // The pickup date and time come out as yyyy-MM-dd and HH:mm, with the seconds dropped.
        assertEquals("2026-03-05", booking.getPickupDate());
        assertEquals("23:30", booking.getPickupTime());
    }
}
