/*
 * Binds a list of Bookings to rows shown inside DashboardActivity. Each row shows the customer's
 * avatar, pickup date, countdown, name, addresses and hours, and offers three actions. The chat
 * icon opens ChatActivity for that booking. The accept and decline buttons each log an analytics
 * event, then send an authenticated GET to that booking's accept or decline path through the
 * shared Volley queue. When a reply carries a count, whatever its value, a two-second alert is
 * followed by a fresh DashboardActivity replacing the host, which rebuilds this list. A network
 * error or a reply that cannot be read only shows an alert. The adapter keeps the list and the
 * host fragment and holds no other state.
 */
package gr.cytaza.bemydriverdrivers;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestsAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty default with its argument; every position given to
     * getItem and getView indexes into that list.
     */
    private List<Bookings> requests = new ArrayList<>();
    /**
     * The dashboard fragment that owns the list; its fragment manager performs every screen change
     * made from a row, and its isAdded state decides whether the delayed reloads run.
     */
    private DashboardActivity activity;

    /**
     * Keeps the caller's list reference without copying it, so changes the caller makes to that
     * list show once notifyDataSetChanged is called on this adapter.
     */
    public RequestsAdapter(List<Bookings> requests, DashboardActivity activity) {
        this.requests = requests;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs do not stay with a booking when the list changes;
        // the booking's own ID is used only for the chat argument and the request URLs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is not used, so each row's
        // listeners, shake animation and delayed icon change belong to that row instance alone.
        final View result = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.requests_adapter_item, viewGroup, false);

        // Final so the click listeners below act on this booking's ID, captured at bind time.
        final Bookings item = requests.get(position);

        ImageView customer_avatar = (ImageView) result.findViewById(R.id.request_avatar);
        String url = SecurePreferences.getStringValue(result.getContext(), "api_url", "");
        // The avatar URL is the stored API base, then /img/avatars/, then the file name carried by
        // the booking; Picasso loads it in the background into the ImageView.
        Picasso.get().load(url + "/img/avatars/" + item.getCustomerAvatar()).into(customer_avatar);

        String pickup_date = item.getPickupDate();
        TextView request_pickup_date = (TextView) result.findViewById(R.id.request_pickup_date);
        request_pickup_date.setText(pickup_date);

        // The request_sublabel string resource is a format pattern, and the booking's countdown
        // value fills its placeholder.
        String countdown = String.format(result.getResources().getString(R.string.request_sublabel), item.getCountdown());
        TextView request_sublabel = (TextView) result.findViewById(R.id.request_sublabel);
        request_sublabel.setText(countdown);

        String customer_name = item.getCustomerName();
        TextView request_customer = (TextView) result.findViewById(R.id.request_customer);
        request_customer.setText(customer_name);

        String request_pickup_address = item.getStartAddress();
        TextView request_pickup = (TextView) result.findViewById(R.id.request_pickup_address);
        request_pickup.setText(request_pickup_address);

        String request_end_address = item.getEndAddress();
        TextView request_end = (TextView) result.findViewById(R.id.request_end_address);
        request_end.setText(request_end_address);

        String hours = item.getHours();
        TextView request_hours = (TextView) result.findViewById(R.id.request_hours);
        request_hours.setText(hours);

        String chat_count = item.getChatCount();
        final ImageView request_booking_chat = (ImageView) result.findViewById(R.id.request_booking_chat);
        // chat_count must hold a decimal integer; a non-numeric or null value makes parseInt throw
        // NumberFormatException out of getView. A count of 0 leaves the icon still and unchanged.
        if(Integer.parseInt(chat_count) > 0) {
            // The keyframes swing the icon left and right with a swing that shrinks from 21 to 2
            // pixels and ends at 0, over 2000 ms, so the icon settles back at its own place.
            ObjectAnimator.ofFloat(request_booking_chat, "translationX", 0, 21, -21, 18, -18, 15, -15, 15, -15, 10, -10, 8, -8, 4, -4, 2, -2, 0).setDuration(2000).start();

            Handler zoom_handler = new Handler();
            // Runs 2500 ms after binding, half a second after the shake ends, and swaps in the
            // orange chat icon to mark a non-zero chat count.
            zoom_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    request_booking_chat.setImageDrawable(ContextCompat.getDrawable(result.getContext(), R.drawable.chat_icon_orange));
                }
            }, 2500);
        }

        request_booking_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen goes into the same content_fragment container and replaces the
                // dashboard; the booking ID travels to it as the BookingID argument.
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

                ChatActivity chatfrag = new ChatActivity();
                Bundle data = new Bundle();
                data.putString("BookingID", item.getID());
                chatfrag.setArguments(data);

                fragmentTransaction.replace(R.id.content_fragment, chatfrag);
                // Plain commit throws if the activity has already saved its state; a tap only
                // arrives while the screen is live, whereas the delayed reloads below fire seconds
                // later and use commitAllowingStateLoss.
                fragmentTransaction.commit();
            }
        });

        final View accept_button = result.findViewById(R.id.accept_button);
        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before anything else and dismissed first in both Volley listeners, so it
                // closes on every outcome of the request.
                final ProgressDialog progress = ProgressDialog.show(result.getContext(), result.getResources().getString(R.string.code_loading), result.getResources().getString(R.string.code_please_wait));

                //Firebase Cloud Events
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(result.getContext());
                SharedPreferences driver_pref = PreferenceManager.getDefaultSharedPreferences(result.getContext());
                // Falls back to an empty string when no driver ID is stored; the report screen
                // falls back to "0" for the same key.
                String driverID = driver_pref.getString("UserID", "");

                Bundle bundle = new Bundle();
                bundle.putString("driver_id", driverID);
                bundle.putString("booking_id", item.getID());

                // Logged before the request is sent, so the event is recorded even when the accept
                // call later fails or never reaches the server.
                analytics.logEvent("booking_accepted", bundle);

                String url = SecurePreferences.getStringValue(result.getContext(), "api_url", "");
                // The booking ID is part of the path, e.g. booking 57 gives the base URL plus
                // /api/booking/accept/57; the GET carries no body.
                url = url + "/api/booking/accept/" + item.getID();

                JsonObjectRequest accept_booking_request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {
                            // Any count other than "0" counts as success, e.g. "1" or "3", whereas
                            // the report screen needs exactly "1"; a reply without count throws
                            // into the catch below.
                            if(!response.getString("count").equals("0")) {
                                final AlertDialog success_alert = new AlertDialog.Builder(result.getContext()).create();
                                success_alert.setTitle(result.getResources().getString(R.string.accept_booking_success));
                                success_alert.setMessage(result.getResources().getString(R.string.accept_booking_success_text));
                                success_alert.setIcon(R.drawable.bookings);
                                success_alert.show();
                                Handler handler = new Handler();
                                // After 2 seconds a new dashboard replaces the current one, which
                                // rebuilds this list, unless the driver has left the dashboard.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        success_alert.dismiss();
                                        // The host fragment may have been removed during the two
                                        // seconds; once it is detached its fragment manager is not
                                        // available for the reload, so the reload is skipped.
                                        if (!activity.isAdded()) return;
                                        FragmentManager fragmentManager = activity.getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                        DashboardActivity dashboardfrag = new DashboardActivity();
                                        fragmentTransaction.replace(R.id.content_fragment, dashboardfrag);
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }, 2000);
                            }else{
                                // A count of "0" also reloads the dashboard after its alert, so a
                                // booking that could not be accepted still leaves a refreshed
                                // list.
                                final AlertDialog failure_alert = new AlertDialog.Builder(result.getContext()).create();
                                failure_alert.setTitle(result.getResources().getString(R.string.accept_booking_failure));
                                failure_alert.setMessage(result.getResources().getString(R.string.accept_booking_failure_text));
                                failure_alert.setIcon(R.drawable.bookings);
                                failure_alert.show();
                                Handler failure_handler = new Handler();
                                failure_handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        failure_alert.dismiss();
                                        if (!activity.isAdded()) return;
                                        FragmentManager fragmentManager = activity.getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                        DashboardActivity dashboardfrag = new DashboardActivity();
                                        fragmentTransaction.replace(R.id.content_fragment, dashboardfrag);
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            // Catches any exception thrown while reading or acting on the reply, a
                            // missing count included. It shows the code_insert_correct_info
                            // message and closes after two seconds, and the list is not reloaded.
                            final AlertDialog failure_alert = new AlertDialog.Builder(result.getContext()).create();
                            failure_alert.setTitle(result.getResources().getString(R.string.accept_booking_failure));
                            failure_alert.setMessage(result.getResources().getString(R.string.code_insert_correct_info));
                            failure_alert.setIcon(R.drawable.bookings);
                            failure_alert.show();
                            Handler failure_handler = new Handler();
                            failure_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    failure_alert.dismiss();
                                }
                            }, 2000);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, HTTP error statuses and unreachable hosts end here; the alert
                        // stays for three seconds and the list is not reloaded, so the booking
                        // stays on screen for another try.
                        progress.dismiss();
                        final AlertDialog failure_alert = new AlertDialog.Builder(result.getContext()).create();
                        failure_alert.setTitle(result.getResources().getString(R.string.accept_booking_failure));
                        failure_alert.setMessage(result.getResources().getString(R.string.code_error_network));
                        failure_alert.setIcon(R.drawable.bookings);
                        failure_alert.show();
                        Handler failure_handler = new Handler();
                        failure_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                failure_alert.dismiss();
                            }
                        }, 3000);
                        error.printStackTrace();
                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        String username = SecurePreferences.getStringValue(result.getContext(), "api_username", "");
                        String password = SecurePreferences.getStringValue(result.getContext(), "api_password", "");
                        String credentials =  username + ":" + password;
                        // Same Basic scheme as the report request: "username:password" encoded on
                        // one line by NO_WRAP, since a header value cannot hold a line break.
                        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", auth);
                        return headers;
                    }
                };
                // A 20000 ms timeout and zero retries mean a slow accept is not sent to the server
                // a second time.
                accept_booking_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue requestQueue = ApiHelper.requestQueue();
                requestQueue.add(accept_booking_request);
            }
        });

        final View cancel_button = result.findViewById(R.id.cancel_button);
        // Decline follows the accept flow step for step and differs only in the analytics event
        // name, the decline path and the strings in its alerts.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog progress = ProgressDialog.show(result.getContext(), result.getResources().getString(R.string.code_loading), result.getResources().getString(R.string.code_please_wait));

                //Firebase Cloud Events
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(result.getContext());
                SharedPreferences driver_pref = PreferenceManager.getDefaultSharedPreferences(result.getContext());
                // Same empty-string fallback as in the accept listener, so both events carry a
                // driver_id even for a driver with no stored ID.
                String driverID = driver_pref.getString("UserID", "");

                Bundle bundle = new Bundle();
                bundle.putString("driver_id", driverID);
                bundle.putString("booking_id", item.getID());

                // booking_declined carries the same driver_id and booking_id parameters as
                // booking_accepted, so the two events can be compared per booking.
                analytics.logEvent("booking_declined", bundle);

                String url = SecurePreferences.getStringValue(result.getContext(), "api_url", "");
                // Booking 57 would give the base URL plus /api/booking/decline/57; like accept,
                // the request has no body.
                url = url + "/api/booking/decline/" + item.getID();

                JsonObjectRequest decline_booking_request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {
                            // As with accept, only a count of "0" is a refusal; both the success
                            // and refusal branches reload the dashboard after two seconds.
                            if(!response.getString("count").equals("0")) {
                                final AlertDialog success_alert = new AlertDialog.Builder(result.getContext()).create();
                                success_alert.setTitle(result.getResources().getString(R.string.decline_booking_success));
                                success_alert.setMessage(result.getResources().getString(R.string.decline_booking_success_text));
                                success_alert.setIcon(R.drawable.bookings);
                                success_alert.show();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        success_alert.dismiss();
                                        // Checked again after the delay because the host may have
                                        // been removed during those two seconds.
                                        if (!activity.isAdded()) return;
                                        FragmentManager fragmentManager = activity.getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                        DashboardActivity dashboardfrag = new DashboardActivity();
                                        fragmentTransaction.replace(R.id.content_fragment, dashboardfrag);
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }, 2000);
                            }else{
                                // A refused decline still reloads the dashboard, so the list then
                                // shows the server's current state for this booking.
                                final AlertDialog failure_alert = new AlertDialog.Builder(result.getContext()).create();
                                failure_alert.setTitle(result.getResources().getString(R.string.decline_booking_failure));
                                failure_alert.setMessage(result.getResources().getString(R.string.decline_booking_failure_text));
                                failure_alert.setIcon(R.drawable.bookings);
                                failure_alert.show();
                                Handler failure_handler = new Handler();
                                failure_handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        failure_alert.dismiss();
                                        if (!activity.isAdded()) return;
                                        FragmentManager fragmentManager = activity.getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                        DashboardActivity dashboardfrag = new DashboardActivity();
                                        fragmentTransaction.replace(R.id.content_fragment, dashboardfrag);
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            // Any exception from handling the reply lands here, a missing count
                            // included; only an alert is shown and the list is left as it was.
                            final AlertDialog failure_alert = new AlertDialog.Builder(result.getContext()).create();
                            failure_alert.setTitle(result.getResources().getString(R.string.decline_booking_failure));
                            failure_alert.setMessage(result.getResources().getString(R.string.code_insert_correct_info));
                            failure_alert.setIcon(R.drawable.bookings);
                            failure_alert.show();
                            Handler failure_handler = new Handler();
                            failure_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    failure_alert.dismiss();
                                }
                            }, 2000);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures end here with a three-second alert; unlike a reply with
                        // a count, no reload follows.
                        progress.dismiss();
                        final AlertDialog failure_alert = new AlertDialog.Builder(result.getContext()).create();
                        failure_alert.setTitle(result.getResources().getString(R.string.decline_booking_failure));
                        failure_alert.setMessage(result.getResources().getString(R.string.code_error_network));
                        failure_alert.setIcon(R.drawable.bookings);
                        failure_alert.show();
                        Handler failure_handler = new Handler();
                        failure_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                failure_alert.dismiss();
                            }
                        }, 3000);
                        error.printStackTrace();
                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Credentials are fetched for each request at send time, exactly as in the
                        // accept request.
                        String username = SecurePreferences.getStringValue(result.getContext(), "api_username", "");
                        String password = SecurePreferences.getStringValue(result.getContext(), "api_password", "");
                        String credentials =  username + ":" + password;
                        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", auth);
                        return headers;
                    }
                };
                // Zero retries keep a timed-out decline from being sent twice; the timeout is
                // 20000 ms.
                decline_booking_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue requestQueue = ApiHelper.requestQueue();
                requestQueue.add(decline_booking_request);
            }
        });

        // The row is returned fully bound; nothing is cached, so the next getView for this
        // position builds it again and restarts the shake if chat_count is still above zero.
        return result;
    }

}
