package gr.cytaza.bemydriverdrivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the bookings of the day tapped on the calendar. CalendarActivity passes the date as
 * "bookings_date" and the day's bookings as "bookings_array".
 */
public class CalendarBookingsActivity extends MyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_calendar_bookings, container, false);

        Bundle arguments = getArguments();
        ((TextView) view.findViewById(R.id.bookings_date)).setText(arguments.getString("bookings_date", ""));

        @SuppressWarnings("unchecked")
        List<CalendarBookings> calendar_bookings = (List<CalendarBookings>) arguments.getSerializable("bookings_array");
        ListView list = (ListView) view.findViewById(R.id.calendar_bookings_list);
        list.setAdapter(new CalendarBookingsAdapter(calendar_bookings, this));

        return view;
    }
}
