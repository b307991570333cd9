/*
 * Feeds one day's bookings to a list, one row each, with the customer name, the pickup time and
 * the text before the first comma of the start and end addresses.
 */
package gr.cytaza.bemydriverdrivers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CalendarBookingsAdapter extends BaseAdapter {

  private List<CalendarBookings> calendar_bookings = new ArrayList<>();
  private CalendarBookingsActivity activity;

  public CalendarBookingsAdapter(List<CalendarBookings> calendar_bookings, CalendarBookingsActivity activity)
  {
    this.calendar_bookings = calendar_bookings;
    this.activity = activity;
  }

  @Override
  public int getCount()
  {
    return calendar_bookings.size();
  }

  @Override
  public Object getItem(int i)
  {
    return calendar_bookings.get(i);
  }

  @Override
  public long getItemId(int i)
  {
    // The position doubles as the id, so ids follow list order rather than bookings.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup)
  {
    // Each call inflates a new row from the layout; the view passed in is not reused.
    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_bookings_adapter_item, viewGroup, false);

    CalendarBookings calendar_booking = calendar_bookings.get(i);

    String name = calendar_booking.getCustomerName();
    TextView name_view = (TextView) view.findViewById(R.id.customer_name);
    name_view.setText(name);

    // Despite the variable name this is the HH:mm pickup time, not the date.
    String pickup_date = calendar_booking.getPickupTime();
    TextView pickup_date_view = (TextView) view.findViewById(R.id.date_time);
    pickup_date_view.setText(pickup_date);

    String start_address = calendar_booking.getStartAddress();
    TextView start_address_view = (TextView) view.findViewById(R.id.address);
    // Only the text before the first comma is shown; an address without a comma appears whole.
    String[] start_address_array = start_address.split("\\,");
    start_address_view.setText(start_address_array[0]);

    String end_address = calendar_booking.getEndAddress();
    // getEndAddress returns "-" when there is no destination, and that is shown as is.
    if(!end_address.equals("-")){
      TextView end_address_view = (TextView) view.findViewById(R.id.end_address);
      String[] end_address_array = calendar_booking.getEndAddress().split("\\,");
      end_address_view.setText(end_address_array[0]);
    }else{
      TextView end_address_view = (TextView) view.findViewById(R.id.end_address);
      end_address_view.setText("-");
    }

    return view;
  }
}
