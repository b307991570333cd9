/*
 * Lists the logged-in driver's bookings. onCreateView reads the driver id from "UserID" and POSTs
 * it to the booking API with Basic auth from SecurePreferences. If the response's count is not
 * "0", it is saved under "BookingsTable" in the default shared preferences. showBookings then
 * reads that key back, builds Bookings objects, attaches a BookingsAdapter and deletes the key.
 * The preference key is the handoff from the network callback to the parsing step.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookingsActivity extends MyFragment {
    /**
     * BookingsAdapter is given this same list object, not a copy.
     */
    List<Bookings> bookings = new ArrayList<>();
    /**
     * The last response parsed by showBookings.
     */
    JSONObject bookings_json;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.activity_bookings, container, false);
        // The offline alert does not stop the request below, so getBookings runs either way. The
        // alert's OK button takes the user to the dashboard.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.code_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            hideMenuItems();
                            FragmentTransaction fr = getFragmentManager().beginTransaction();
                            fr.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                            fr.replace(R.id.content_fragment, new DashboardActivity());
                            fr.commit();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(getResources().getString(R.string.code_connection_error));
            alertDialog.setMessage(getResources().getString(R.string.code_need_internet_to_see_calls));
            alertDialog.setIcon(R.drawable.nowifi);
            alertDialog.show();
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no stored user the request is still sent, with driver_id "0".
        String driver_id = settings.getString("UserID","0");
        getBookings(theView,driver_id);


        return theView;
    }

    public void getBookings(final View view, String driver_id){
        // Shown before the request is queued. Both the success and the error listener dismiss it.
        final ProgressDialog pd = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));
        String api_url = SecurePreferences.getStringValue(getContext(),"api_url","");
        String url =  api_url + "/api/booking";

        JSONObject newJson = new JSONObject();
        try {
            newJson.put("driver_id", driver_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, newJson, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // showBookings runs after the try even when parsing or storing failed,
                        // but not once the screen is gone.
                        pd.dismiss();
                        if (!isAdded()) return;
                        try {
                            // When count is "0" nothing is stored. showBookings then reads the
                            // default "0", new JSONObject("0") throws, and the catch means no
                            // adapter is set. A response without a "count" key throws here and is
                            // caught in the same way.
                            if (!response.getString("count").toString().equals("0")) {
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("BookingsTable", response.toString());
                                // apply updates the in-memory preferences at once, so showBookings
                                // below already reads the new value while the disk write happens
                                // in the background.
                                editor.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showBookings(view);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        error.printStackTrace();
                        // The notice is skipped when the fragment is no longer attached, because
                        // showNotice needs a live screen.
                        if (isAdded()) showNotice(R.string.code_connection_error, R.string.code_error_network, R.drawable.nowifi);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers are built per request from the stored API username and password.
                        // NO_WRAP keeps the Base64 text on one line, which a header value needs.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        String username_str = SecurePreferences.getStringValue(getContext(),"api_username","");
                        String password_str = SecurePreferences.getStringValue(getContext(),"api_password","");
                        String auth = "Basic "
                                + Base64.encodeToString((username_str + ":" + password_str).getBytes(), Base64.NO_WRAP);
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", auth);
                        return headers;
                    }
                };

        // 20-second timeout with 0 retries, so a slow POST is not sent a second time.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // ApiHelper.setupContext must have run earlier, or this queue is null.
        RequestQueue queue = ApiHelper.requestQueue();
        queue.add(jsObjRequest);
    }


    public void showBookings (View view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The "0" default makes the JSONObject constructor throw. The catch then skips building
        // the list, and the key removal below still runs.
        String the_bookings_json = settings.getString("BookingsTable","0");
        try {
            bookings_json = new JSONObject(the_bookings_json);
            // A new view gets the list afresh, not appended to what this instance held before.
            bookings.clear();
            // The loop runs for the server's count, not the array length. If the array is shorter,
            // getJSONObject throws and no adapter is set.
            for (int i = 0; i < Integer.parseInt(bookings_json.getString("count")); i++) {
                String id = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("id");
                String customer_id = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("customer_id");
                String driver_id = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("driver_id");
                String region_id = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("region_id");
                String start_address = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("start_address");
                String end_address = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("end_address");
                String start_lat = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("start_lat");
                String start_lng = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("start_lng");
                String pickup_date = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("pickup_date");
                String start_date = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("start_date");
                String end_date = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("end_date");
                String hours = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("hours");
                String duration = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("duration");
                String distance = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("distance");
                // The cost shown to the driver is read from "driver_total".
                String cost = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("driver_total");
                String status = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("status");
                // Customer details come from the first entry of customer_data. The name is the
                // first name, a space, then the last name.
                String customer_name = bookings_json.getJSONArray("bookings").getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("first_name") + " " + bookings_json.getJSONArray("bookings").getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("last_name");
                String customer_mobile = bookings_json.getJSONArray("bookings").getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("mobile");
                String customer_email = bookings_json.getJSONArray("bookings").getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("email");
                String customer_avatar = bookings_json.getJSONArray("bookings").getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("avatar");
                String chat_count = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("chat_count");
                String cancellation_reason = bookings_json.getJSONArray("bookings").getJSONObject(i).getString("cancellation_reason");


                // No countdown value comes from this response, so an empty string is passed.
                Bookings the_booking = new Bookings(id, customer_id, driver_id, region_id, start_address, end_address, start_lat,start_lng, pickup_date, start_date, end_date, hours, duration, distance, cost, status, customer_name, customer_mobile, customer_email, customer_avatar, chat_count, cancellation_reason,"");
                bookings.add(the_booking);

            }


            ListView bookingList = (ListView) view.findViewById(R.id.bookings_list);
            // The adapter gets this fragment so that its row taps can use this fragment's
            // FragmentManager.
            BookingsAdapter bookings_adapter = new BookingsAdapter(bookings, this);

            bookingList.setAdapter(bookings_adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The key is removed whether parsing worked or not, so each showBookings depends on a
        // newly stored response. commit makes the removal synchronous.
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("BookingsTable");
        editor.commit();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    @Override
    public boolean isNetworkAvailable( ){

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
