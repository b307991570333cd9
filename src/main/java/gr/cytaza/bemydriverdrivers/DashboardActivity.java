/*
 * Drives a driver's dashboard screen: it fetches the driver's booking status from the server,
 * fills a card for the active booking, and lists pending requests. getBookingsStatus sends an
 * authenticated GET and writes the requests and counters into default shared preferences.
 * showRequests then reads them back to build the list, and updateListViewHeight sizes it. The
 * start and end buttons call editbooking, which posts a new status and, on success, replaces this
 * fragment with a fresh one that fetches again. A started booking sends the driver to the map
 * through goToMap. Pull-to-refresh and every resume after the first fetch again; UserID and the
 * view are set in onCreateView and used by all later fetches.
 */
package gr.cytaza.bemydriverdrivers;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends MyFragment {

    /**
     * Root layout inflated in onCreateView; the refresh listener, onResume and the delayed retry
     * in goToMap pass it to getBookingsStatus.
     */
    View view;
    /**
     * Reused between fetches: showRequests clears it and rebuilds it before handing it to a new
     * adapter.
     */
    List<Bookings> requests = new ArrayList<Bookings>();
    JSONArray requests_json;
    /**
     * Driver id read once in onCreateView with default "0" and used for every later fetch of this
     * instance.
     */
    String UserID;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Flag kept as a string: "0" until the first onResume, then "1". The first resume skips a
     * fetch because onCreateView has just made one.
     */
    String onResume = "0";
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_dashboard, container, false);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        checkDisability();
        UserID = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("UserID","0");
        // Called before mSwipeRefreshLayout is assigned below. The response listener can still use
        // the field because Volley delivers it later on the main thread. The offline branch
        // instead checks the field for null.
        getBookingsStatus(view, UserID);
        ClosedServicesAlert(view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.appMainColor);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getBookingsStatus(view, UserID);
                    }
                }
        );

        return view;

    };

    /**
     * Shows a one-time notice. The flag is stored as "1" before the dialog appears, so even if it
     * is dismissed some other way it is never shown again while these preferences survive.
     */
    public void ClosedServicesAlert(final View view) {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String ClosedServicesAlert = settings.getString("ClosedServicesAlert","0");

        if (ClosedServicesAlert.equals("0")) {

            //update settings
            final SharedPreferences.Editor editor = settings.edit();
            editor.putString("ClosedServicesAlert", "1");
            editor.apply();

            AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();
            alertDialog.setTitle(view.getResources().getString(R.string.ClosedServicesAlert));
            alertDialog.setMessage(view.getResources().getString(R.string.ClosedServicesAlertMessage));
            alertDialog.setIcon(R.drawable.logo);
            // The listener is empty because an AlertDialog button already closes the dialog when
            // tapped.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, view.getResources().getString(R.string.code_continue),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            alertDialog.show();

        }

    }


    /**
     * Loads the booking summary for userId and updates the card, its buttons and the saved request
     * data. Nothing happens offline except stopping the refresh spinner. A response whose "count"
     * is "0" leaves the screen with the card and button areas hidden and keeps the preferences
     * unchanged.
     */
    public void getBookingsStatus(final View view, final String userId) {

        //hide table
        view.findViewById(R.id.active_booking_group).setVisibility(View.GONE);
        // All action areas are hidden first so buttons from an earlier fetch do not stay visible.
        // Only the branch that matches the new response shows one again.
        view.findViewById(R.id.active_booking_start_area).setVisibility(View.GONE);
        view.findViewById(R.id.active_booking_start_area_disabled).setVisibility(View.GONE);
        view.findViewById(R.id.active_booking_end_area).setVisibility(View.GONE);

        if (isNetworkAvailable()) {

            // The base URL comes from secure storage with an empty default, so without a stored
            // value the request goes to a relative path.
            String url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/user/bookings_status/" + userId;

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            //hide loading circle
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            try {

                                // A count of "0" skips all parsing and saving. A missing "count"
                                // key throws and is caught by the outer catch with the same
                                // result.
                                if (!response.getString("count").toString().equals("0")) {

                                    //save to preferences
                                    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    final SharedPreferences.Editor editor = settings.edit();

                                    // The active booking has its own try. A missing or malformed
                                    // "active_booking" stops only the card, and the requests and
                                    // counters below are still saved.
                                    try {

                                        final JSONObject active_booking = response.getJSONObject("active_booking");

                                        if (active_booking != null) {

                                            TextView status = (TextView) view.findViewById(R.id.active_booking_status);
                                            String active_booking_status = "";

                                            //If the booking is at started status then go directly to the map fragment
                                            if (active_booking.getString("status").equals("5")) {

                                                goToMap();

                                            } else {

                                                if (active_booking.getString("status").equals("1")) {
                                                    active_booking_status = view.getContext().getResources().getString(R.string.status_initialized);
                                                } else if (active_booking.getString("status").equals("2")) {
                                                    active_booking_status = view.getContext().getResources().getString(R.string.status_accepted);
                                                } else if (active_booking.getString("status").equals("3")) {
                                                    active_booking_status = view.getContext().getResources().getString(R.string.status_arrived);
                                                } else if (active_booking.getString("status").equals("4")) {
                                                    active_booking_status = view.getContext().getResources().getString(R.string.status_cancelled);
                                                } else if (active_booking.getString("status").equals("5")) {
                                                    active_booking_status = view.getContext().getResources().getString(R.string.status_start_trip);
                                                    ((TextView) view.findViewById(R.id.active_booking_pickup_date_label)).setText(view.getContext().getResources().getString(R.string.activity_start_date));
                                                } else if (active_booking.getString("status").equals("7")) {
                                                    active_booking_status = view.getContext().getResources().getString(R.string.status_end_trip);
                                                }

                                                status.setText(active_booking_status);

                                                // The card becomes visible before the fields are
                                                // filled. If a later getString throws, the card
                                                // stays shown with only the fields set so far.
                                                view.findViewById(R.id.active_booking_group).setVisibility(View.VISIBLE);
                                                ((TextView) view.findViewById(R.id.active_booking_pickup_date)).setText(active_booking.getString("pickup_date").substring(0, 16));
                                                ((TextView) view.findViewById(R.id.active_booking_customer)).setText(active_booking.getJSONArray("customer_data").getJSONObject(0).getString("first_name") + " " + active_booking.getJSONArray("customer_data").getJSONObject(0).getString("last_name"));
                                                ((TextView) view.findViewById(R.id.active_booking_pickup_address)).setText(active_booking.getString("start_address"));
                                                ((TextView) view.findViewById(R.id.active_booking_end_address)).setText(active_booking.getString("end_address"));
                                                ((TextView) view.findViewById(R.id.active_booking_hours)).setText(active_booking.getString("hours"));
                                                ((TextView) view.findViewById(R.id.active_booking_label)).setText(active_booking.getString("is_active_booking").equals("1") ? view.getContext().getResources().getString(R.string.booking_active) : view.getContext().getResources().getString(R.string.booking_upcoming));

                                                ImageView image = (ImageView) view.findViewById(R.id.active_booking_avatar);
                                                String api_url = SecurePreferences.getStringValue(getContext(), "api_url", "");
                                                // The avatar URL is the stored base URL plus the
                                                // avatar file name; DownloadImageTask loads it into
                                                // the card image.
                                                new DownloadImageTask(image)
                                                        .execute(api_url + "/img/avatars/" + active_booking.getJSONArray("customer_data").getJSONObject(0).getString("avatar"));


                                                // A chat_count that is not an integer throws and
                                                // stops the card setup at this point, so the click
                                                // listeners below are not attached.
                                                if (Integer.parseInt(active_booking.getString("chat_count")) > 0) {
                                                    final ImageView active_booking_chat = (ImageView) view.findViewById(R.id.active_booking_chat);

                                                    // Shakes the chat icon sideways with offsets that
                                                    // shrink from 21 to 2 and end at 0, so the icon
                                                    // comes back to its resting place.
                                                    ObjectAnimator animation = ObjectAnimator.ofFloat(active_booking_chat, "translationX", 0f, 21f, -21f, 18f, -18f, 15f, -15f, 15f, -15f, 10f, -10f, 8f, -8f, 4f, -4f, 2f, -2f, 0f);
                                                    animation.setDuration(2000);
                                                    animation.start();

                                                    // Fires at 2500 ms, after the 2000 ms shake has
                                                    // finished, so the orange icon replaces the normal
                                                    // one once the shake is over.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            active_booking_chat.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.chat_icon_orange));
                                                        }
                                                    }, 2500);

                                                }

                                                // The listener captures active_booking, so a tap
                                                // uses the booking from the fetch that attached it.
                                                view.findViewById(R.id.active_booking_phone).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                        try {
                                                            // If the mobile number cannot be read, the intent
                                                            // keeps no data, but the permission check and the
                                                            // call attempt below still run.
                                                            callIntent.setData(Uri.parse("tel:" + active_booking.getJSONArray("customer_data").getJSONObject(0).getString("mobile")));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        //check permission
                                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                            // Without CALL_PHONE permission the tap only asks
                                                            // for it, using request code 10, and places no call.
                                                            // The driver must tap again after granting it.
                                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 10);
                                                        } else {
                                                            try {
                                                                startActivity(callIntent);
                                                            } catch (SecurityException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    }
                                                });

                                                view.findViewById(R.id.active_booking_chat).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        try {

                                                            // Replaces the dashboard with the chat fragment and
                                                            // passes it this booking's id under "BookingID".
                                                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                                            ChatActivity fragment = new ChatActivity();

                                                            Bundle bundle = new Bundle();   // send data to fragment
                                                            bundle.putString("BookingID", active_booking.getString("id"));
                                                            fragment.setArguments(bundle);

                                                            fragmentTransaction.replace(R.id.content_fragment, fragment);
                                                            fragmentTransaction.commit();

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                                // The server's "button" field decides which action
                                                // area shows: "start" with button_enabled "1" gives
                                                // the active start area, any other button_enabled
                                                // gives the disabled area, "end" gives the end area,
                                                // and any other value shows none.
                                                if (active_booking.getString("button").equals("start")) {

                                                    if (active_booking.getString("button_enabled").equals("1")) {

                                                        view.findViewById(R.id.active_booking_start_area).setVisibility(View.VISIBLE);
                                                        view.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {


                                                                try {

                                                                    String booking_id = active_booking.getString("id");

                                                                    // Reads the id again from preferences with default
                                                                    // "" (not "0" as in onCreateView). It only goes into
                                                                    // the analytics event.
                                                                    String UserID = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("UserID","");

                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("driver_id", UserID);
                                                                    bundle.putString("booking_id", booking_id.toString());

                                                                    mFirebaseAnalytics.logEvent("booking_started", bundle);

                                                                    // Logs "booking_started" first and then requests
                                                                    // status "5". A failure inside editbooking does not
                                                                    // undo the analytics event.
                                                                    editbooking(booking_id, "5");

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }


                                                            }
                                                        });

                                                    } else {
                                                        view.findViewById(R.id.active_booking_start_area_disabled).setVisibility(View.VISIBLE);
                                                    }

                                                } else if (active_booking.getString("button").equals("end")) {

                                                    view.findViewById(R.id.active_booking_end_area).setVisibility(View.VISIBLE);
                                                    view.findViewById(R.id.end_button).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            try {

                                                                String booking_id = active_booking.getString("id");

                                                                String UserID = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("UserID","");

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("driver_id", UserID);
                                                                bundle.putString("booking_id", booking_id.toString());

                                                                mFirebaseAnalytics.logEvent("booking_completed", bundle);

                                                                // The end button mirrors the start button: it logs
                                                                // "booking_completed" and then requests status "7".
                                                                editbooking(booking_id, "7");

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                        }
                                                    });

                                                }

                                            }

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    //save requests to preferences
                                    try {

                                        // The requests are saved as a JSON string plus a separate
                                        // count. showRequests loops over that count rather than
                                        // the array length.
                                        editor.putString("booking_requests", response.getJSONArray("requests").toString());
                                        editor.putString("booking_requests_count", response.getString("requests_count").toString());

                                        //display requests shortly afterwards
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showRequests(view);
                                            }
                                        }, 300);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // If either counter key is missing, this throws before
                                    // apply(). Then neither the requests nor the counters are
                                    // saved, and the delayed showRequests shows the older saved
                                    // data.
                                    editor.putString("completed_bookings", response.getString("completed_bookings").toString());
                                    editor.putString("total_bookings", response.getString("total_bookings").toString());
                                    editor.apply();

                                    ((TextView) view.findViewById(R.id.completed_bookings)).setText(settings.getString("completed_bookings", "-"));
                                    ((TextView) view.findViewById(R.id.total_bookings)).setText(settings.getString("total_bookings", "-"));

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // The booking areas stay hidden and the refresh indicator stops.
                    error.printStackTrace();
                    mSwipeRefreshLayout.setRefreshing(false);

                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // Credentials come from secure storage on every call, so changing them takes
                    // effect on the next request without rebuilding anything.
                    String api_username = SecurePreferences.getStringValue(getContext(), "api_username", "");
                    String api_password = SecurePreferences.getStringValue(getContext(), "api_password", "");

                    Map<String, String> headers = new HashMap<>();
                    String creds = String.format("%s:%s", api_username, api_password);
                    // Builds a Basic auth header from "username:password". NO_WRAP keeps the
                    // Base64 text free of line breaks, which an HTTP header value cannot contain.
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", auth);
                    return headers;
                }

            };

            // Uses a 20-second timeout with zero retries, so each refresh sends the GET once.
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = ApiHelper.requestQueue();
            queue.add(req);

        } else if (mSwipeRefreshLayout != null) {
            // Offline nothing is fetched, so the refresh ends here.
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }


    /**
     * Rebuilds the request list from the JSON saved by getBookingsStatus. Any parse error leaves
     * the list cleared but the old adapter in place, with the label hidden.
     */
    public void showRequests(View view) {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(view.getContext());

        //get data from preferences
        String requests_json_string = settings.getString("booking_requests", "0");
        String booking_requests_count = settings.getString("booking_requests_count", "0");

        requests.clear();

        TextView label = (TextView) view.findViewById(R.id.requests_label);
        // The label is hidden here and shown again by updateListViewHeight only when the new
        // adapter has at least one row.
        label.setVisibility(View.GONE);

        Log.wtf("RequestsTable", requests_json_string);
        try {

            // The default "0" is not a JSON array, so before any requests have been saved this
            // throws and the list stays as it was.
            requests_json = new JSONArray(requests_json_string);

            // The loop bound is the stored count, not requests_json.length(). For example, a count
            // of "3" with two saved objects throws at i = 2, and the adapter is not replaced.
            for (int i = 0; i < Integer.parseInt(booking_requests_count); i++) {

                String id = requests_json.getJSONObject(i).getString("id");
                String customer_id = requests_json.getJSONObject(i).getString("customer_id");
                String driver_id = requests_json.getJSONObject(i).getString("driver_id");
                String region_id = requests_json.getJSONObject(i).getString("region_id");
                String start_address = requests_json.getJSONObject(i).getString("start_address");
                String end_address = requests_json.getJSONObject(i).getString("end_address");
                String start_lat = requests_json.getJSONObject(i).getString("start_lat");
                String start_lng = requests_json.getJSONObject(i).getString("start_lng");
                String pickup_date = requests_json.getJSONObject(i).getString("pickup_date");
                String start_date = requests_json.getJSONObject(i).getString("start_date");
                String end_date = requests_json.getJSONObject(i).getString("end_date");
                String hours = requests_json.getJSONObject(i).getString("hours");
                String duration = requests_json.getJSONObject(i).getString("duration");
                String distance = requests_json.getJSONObject(i).getString("distance");
                String driver_total = requests_json.getJSONObject(i).getString("driver_total");
                String status = requests_json.getJSONObject(i).getString("status");
                String chat_count = requests_json.getJSONObject(i).getString("chat_count");
                String cancellation_reason = requests_json.getJSONObject(i).getString("cancellation_reason");
                String countdown = requests_json.getJSONObject(i).getString("countdown");
                //customer info
                String customer_name = requests_json.getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("first_name") + " " + requests_json.getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("last_name");
                String customer_mobile = requests_json.getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("mobile");
                String customer_email = requests_json.getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("email");
                String customer_avatar = requests_json.getJSONObject(i).getJSONArray("customer_data").getJSONObject(0).getString("avatar");

                Bookings bookings = new Bookings(id, customer_id, driver_id, region_id, start_address, end_address, start_lat, start_lng, pickup_date, start_date, end_date, hours, duration, distance, driver_total, status, customer_name, customer_mobile, customer_email, customer_avatar, chat_count, cancellation_reason, countdown);
                requests.add(bookings);

            }

            ListView listview = (ListView) view.findViewById(R.id.requests_list);
            // The adapter gets this fragment as its second argument.
            listview.setAdapter(new RequestsAdapter(requests, this));
            updateListViewHeight(view, listview);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //remove calls table
        final SharedPreferences.Editor editor = settings.edit();
        // commit() writes synchronously. After each rebuild the "CallsTable" key is gone whether
        // or not the parsing succeeded.
        editor.remove("CallsTable");
        editor.commit();

    }


    /**
     * Gives the list a fixed height equal to the sum of its rows, so it lays out fully inside its
     * parent instead of scrolling. With no adapter it does nothing.
     */
    public static void updateListViewHeight(View view, ListView myListView) {

        ListAdapter myListAdapter = myListView.getAdapter();

        if (myListAdapter == null) {
            return;
        } else {

            // Shows the list found by id in view rather than the myListView argument. Both are the
            // same list for the call in showRequests.
            ListView listview = (ListView) view.findViewById(R.id.requests_list);
            listview.setVisibility(View.VISIBLE);

            if (myListAdapter.getCount() > 0) {
                TextView label = (TextView) view.findViewById(R.id.requests_label);
                label.setVisibility(View.VISIBLE);
            }
        }

        //get listview height
        int totalHeight = 0;
        // Builds every row through the adapter and measures it with unspecified width and height.
        // Each row counts 20 pixels less than its measured height: three rows measuring 120 each
        // give 3 × (120 − 20) = 300.
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            Log.wtf("getMeasuredHeight", String.valueOf(listItem.getMeasuredHeight()));
            totalHeight += listItem.getMeasuredHeight() - 20;
        }

        //set listview height
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight;
        myListView.setLayoutParams(params);

    }


    /**
     * Opens the map fragment only when fine location permission is granted. Otherwise it asks for
     * permission and, 5 seconds later, fetches the bookings again. If the booking still has status
     * "5", that fetch calls this method again, so the cycle repeats until permission is granted or
     * the status changes.
     */
    public void goToMap() {

        // Checking if GPS permission is granted
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Uses the fragment's own requestPermissions with request code 3, so the result goes
            // to this fragment's onRequestPermissionsResult if one is defined.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only while the dashboard is still shown.
                    if (isAdded()) getBookingsStatus(view, UserID);
                }
            }, 5000);

        } else {

            // A replace transaction with the app's enter and exit animations, the same pattern
            // used for the chat and dashboard fragments.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.replace(R.id.content_fragment, new MapActivity());
            fragmentTransaction.commit();

        }

    }


    /**
     * Posts the new status for a booking and blocks the screen with a progress dialog until the
     * reply arrives. Both listeners dismiss the dialog. Offline it does nothing, so a tap on start
     * or end shows no feedback.
     */
    public void editbooking(final String bookingid, final String bookingstatus) {

        if (isNetworkAvailable()) {

            final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));

            String url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/booking/edit/" + bookingid;

            JSONObject jsonbody = new JSONObject();
            try {

                // The body is a single field, for example {"status":"5"} for the start button.
                jsonbody.put("status", bookingstatus.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonbody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            progress.dismiss();

                            Log.wtf("EDIT STATUS CHANGE", response.toString());

                            try {

                                // Counts as success when the first element of "bookings" has an id
                                // other than "0". An id of "0" only closes the progress dialog and
                                // shows nothing else. A missing array or key goes to the catch and
                                // shows the failure dialog.
                                if (!response.getJSONArray("bookings").getJSONObject(0).getString("id").toString().equals("0")) {

                                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(getResources().getString(R.string.status_changed));
                                    alertDialog.setMessage(getResources().getString(R.string.status_changed_text));
                                    alertDialog.setIcon(R.drawable.bookings);
                                    alertDialog.show();

                                    // After 2 seconds the confirmation closes and a new dashboard
                                    // fragment replaces this one. Its onCreateView fetches again,
                                    // which can lead to the map when the new status is "5".
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            alertDialog.dismiss();

                                            //open dashboard activity
                                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                            fragmentTransaction.replace(R.id.content_fragment, new DashboardActivity());
                                            fragmentTransaction.commit();

                                        }
                                    }, 2000);

                                }

                            } catch (Exception e) {

                                // A reply that cannot be parsed shows the same failure message as
                                // a network error, but closes it after 2 seconds instead of 3.
                                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getResources().getString(R.string.status_change_failure));
                                alertDialog.setMessage(getResources().getString(R.string.code_error_network));
                                alertDialog.setIcon(R.drawable.bookings);
                                alertDialog.show();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        alertDialog.dismiss();
                                    }
                                }, 2000);

                                e.printStackTrace();

                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    progress.dismiss();

                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle(getResources().getString(R.string.status_change_failure));
                    alertDialog.setMessage(getResources().getString(R.string.code_error_network));
                    alertDialog.setIcon(R.drawable.bookings);
                    alertDialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.dismiss();
                        }
                    }, 3000);

                    error.printStackTrace();

                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    String api_username = SecurePreferences.getStringValue(getContext(), "api_username", "");
                    String api_password = SecurePreferences.getStringValue(getContext(), "api_password", "");

                    Map<String, String> headers = new HashMap<>();
                    String creds = String.format("%s:%s", api_username, api_password);
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);

                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", auth);
                    return headers;
                }

            };

            // Same policy as the status fetch: 20-second timeout and no retry, so the status
            // change is posted at most once per tap.
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = ApiHelper.requestQueue();
            queue.add(req);

        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Every resume after the first shows the spinner and fetches again. The work is posted to
        // the refresh layout so setRefreshing runs after that view is attached and can draw the
        // spinner.
        if (onResume.equals("1")) {

            mSwipeRefreshLayout.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             mSwipeRefreshLayout.setRefreshing(true);
                                             getBookingsStatus(view, UserID);
                                         }
                                     }
            );

        }

        // Set after the check above, so the first resume, which directly follows onCreateView's
        // own fetch, does not fetch twice.
        if (onResume.equals("0")) {
            onResume = "1";
        }

    }

    @Override
    public void onStop() {
        super.onStop();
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
     * Returns true only when a default network exists and is connected. getActiveNetworkInfo
     * returns null when there is none, which counts as offline.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
