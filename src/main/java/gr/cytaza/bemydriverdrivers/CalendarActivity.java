/*
 * Shows a month calendar of the driver's bookings and opens a list of one day's bookings when a
 * date is tapped. onCreateView wires the calendar listeners, starts getBookings and labels the
 * current month. getBookings posts driver_id with status "2" to the booking API. On a reply with a
 * nonzero count, getEvents parses the JSON, keeps it in bookings_json and turns each pickup_date
 * into a calendar event. onDateClick later rereads bookings_json, gathers that day's bookings into
 * calendar_bookings and hands them to CalendarBookingsActivity; a tap before any reply finds
 * bookings_json null, the exception is caught and nothing opens.
 */
package gr.cytaza.bemydriverdrivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yuyakaido.android.couplescalendar.model.CouplesCalendarEvent;
import com.yuyakaido.android.couplescalendar.model.Theme;
import com.yuyakaido.android.couplescalendar.ui.CouplesCalendarView;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarActivity extends MyFragment implements CouplesCalendarView.OnMonthChangeListener, CouplesCalendarView.OnDateClickListener {

  View view;

  CouplesCalendarView calendar_view;

  /**
   * Cleared at the start of every date click so it holds only the tapped day's bookings, then put
   * into the bundle for the day list.
   */
  List<CalendarBookings> calendar_bookings = new ArrayList<>();

  /**
   * Set only by getEvents from the last nonempty reply and read by onDateClick; null until such a
   * reply arrives.
   */
  JSONObject bookings_json;
  JSONArray calendar_bookings_json;

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.activity_calendar, container, false);

    calendar_view = (CouplesCalendarView) view.findViewById(R.id.calendar_view);
    calendar_view.setOnMonthChangeListener(this);
    calendar_view.setOnDateClickListener(this);

    // The request is asynchronous, so events appear on the calendar only when onResponse runs,
    // after this method returns.
    getBookings();

    calendar_view.setBackgroundColor(getResources().getColor(Theme.LIGHT_BLUE.getEventColorId()));

    initializeDate();

    return view;
  }

  public void getBookings()
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    // With no stored UserID the request still goes out, carrying driver_id "0".
    String driverid = sp.getString("UserID", "0");
    String webservice_url = SecurePreferences.getStringValue(view.getContext(), "api_url", "") + "/api/booking";

    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("driver_id",driverid);
      jsonBody.put("status", "2");
    }catch (Exception e1){
      e1.printStackTrace();
    }

    JsonObjectRequest submitBooking = new JsonObjectRequest(
        Request.Method.POST,
        webservice_url,
        jsonBody,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response)
          {
            // The reply can arrive after the fragment is detached; returning then keeps the code
            // from touching the views and resources of a fragment that is gone.
            if (!isAdded()) return;
            try {
              // A count of "0" leaves the calendar and bookings_json as they were; a reply without
              // a count key throws and shows the network notice.
              if(!response.getString("count").equals("0")){
                calendar_view.setEvents(getEvents(response.toString()));
              }
            } catch (Exception e) {
              e.printStackTrace();
              showNotice(R.string.code_connection_error, R.string.code_error_network, R.drawable.nowifi);
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // Covers timeouts and HTTP errors; since no retries are set below, one failure is
            // enough to show the notice.
            if (isAdded()) showNotice(R.string.code_connection_error, R.string.code_error_network, R.drawable.nowifi);
          }
        }
    ){
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // Basic auth: username and password from secure storage joined by a colon and Base64
        // encoded, with NO_WRAP keeping a trailing newline out of the header value.
        String credentials = SecurePreferences.getStringValue(view.getContext(), "api_username", "") + ":" + SecurePreferences.getStringValue(view.getContext(), "api_password", "");
        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", auth);
        return headers;
      }
    };

    // A 20000 ms timeout with zero retries, so a slow server is never sent the same request twice.
    submitBooking.setRetryPolicy(new DefaultRetryPolicy(
        20000,
        0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    RequestQueue queue = ApiHelper.requestQueue();
    queue.add(submitBooking);
  }

  @Override
  public void onMonthChange(Date date) {
    // Month and year only; FORMAT_NO_MONTH_DAY drops the day of the month.
    TextView date_view = (TextView) view.findViewById(R.id.month_label);
    date_view.setText(DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
  }

  @RequiresApi(api = Build.VERSION_CODES.N)
  @Override
  public void onDateClick(Date date) {
    DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

    calendar_bookings.clear();

    try{
      String the_date = null;
      // The server's count bounds the loop; if it is larger than the bookings array, getJSONObject
      // throws and the catch skips opening the list.
      int count = Integer.parseInt(bookings_json.getString("count"));
      for(int i = 0; i < count; i++) {
        String booking_id = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("id");
        String calendar_bookings_date = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("pickup_date");
        String hours = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("hours");
        String customer_name = bookings_json.getJSONArray("bookings").getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("first_name") + " " + bookings_json.getJSONArray("bookings").getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("last_name");
        String start_address = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("start_address");
        String end_address = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("end_address");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultdate = new Date(sdf.parse(calendar_bookings_date).getTime());
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(resultdate);
        cal2.setTime(date);

        // Compared by year and day of year in the default time zone, so a pickup at any time on
        // the tapped day matches.
        boolean sameDay = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);

        if(sameDay){
          // Rebuilds the yyyy-MM-dd prefix as dd-MM-yyyy: characters 8-9 are the day, 5-6 the
          // month, 0-3 the year.
          String day = calendar_bookings_date.substring(8, 10);
          String month = calendar_bookings_date.substring(5,7);
          String year = calendar_bookings_date.substring(0, 4);

          // Every match on the tapped day yields the same string, so overwriting it on each match
          // changes nothing.
          the_date = day + "-" + month + "-" + year;

          CalendarBookings calendar_booking = new CalendarBookings(booking_id, customer_name, start_address, end_address, calendar_bookings_date);
          calendar_bookings.add(calendar_booking);
        }
      }
      // One transaction shows the day's list once every matching booking is in it.
      if (the_date != null) {
          FragmentTransaction transaction = getFragmentManager().beginTransaction();
          transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
          CalendarBookingsActivity calendar_bookings_activity = new CalendarBookingsActivity();

          Bundle bundle = new Bundle();
          bundle.putString("bookings_date", the_date);
          // The list is an ArrayList from its initializer, and ArrayList is Serializable, so the
          // cast holds.
          bundle.putSerializable("bookings_array", (Serializable) calendar_bookings);

          calendar_bookings_activity.setArguments(bundle);

          // Swaps the calendar out of the host's content_fragment container; this transaction
          // makes no addToBackStack call.
          transaction.replace(R.id.content_fragment, calendar_bookings_activity);
          transaction.commit();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  public void initializeDate()
  {
    // Labels the current month at creation, in the same format onMonthChange uses.
    Date date = new Date();
    TextView date_view = (TextView) view.findViewById(R.id.month_label);
    date_view.setText(DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
  }

  private List<CouplesCalendarEvent> getEvents(String s) {
    List<CouplesCalendarEvent> events = new ArrayList<>();
    try {

      // Kept in the field so a later date click can look up full booking details without another
      // request.
      bookings_json = new JSONObject(s);

      // A nonnumeric count throws on the first pass and an empty list is returned.
      for(int i = 0; i < Integer.parseInt(bookings_json.getString("count")); i++){
          String booking_date = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("pickup_date");
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

          Date resultdate = new Date(sdf.parse(booking_date).getTime());
          SampleEvent sampleEvent = new SampleEvent();
          // Start and end are the same instant, so each booking marks only its pickup day and not
          // a span.
          sampleEvent.setStartAt(new DateTime(resultdate).toDate());
          sampleEvent.setEndAt(new DateTime(resultdate).toDate());
          sampleEvent.setEventColor(getResources().getColor(Theme.LIGHT_BLUE.getEventColorId()));
          events.add(sampleEvent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returns whatever was built before any failure, possibly an empty list.
    return events;
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public boolean isNetworkAvailable()
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // True only when an active network exists and reports itself connected.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
}
