/*
 * Shows a form where the driver types a problem report and, on tapping send, posts it as JSON with
 * Basic authentication to the /api/report path of the configured API. The click handler gathers
 * its inputs from two stores. The driver ID comes from default shared preferences, and the API
 * base URL, project email and credentials come from SecurePreferences. It then queues one Volley
 * request on the queue that ApiHelper supplies. A progress dialog covers the wait, and the
 * response listener then shows a success alert or a failure alert. On success a fresh
 * DashboardActivity replaces this screen four seconds later; on any failure the alert closes
 * itself after three seconds and the typed text stays.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment through MyFragment whose own logic sits almost wholly in the send button's listener;
 * it keeps no fields, so each tap builds and sends a new request from the field's current text.
 */
public class ReportActivity extends MyFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        final View view = inflater.inflate(R.layout.activity_report, container, false);

        // Final so the click listener reads the text present at the moment of each tap, not the
        // empty text at creation time.
        final EditText report_message = view.findViewById(R.id.input_problem);

        Button send_report = view.findViewById(R.id.btn_send_report);
        send_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no active, connected network the tap does nothing: no request is built, no
                // dialog appears and no message is shown.
                if (isNetworkAvailable()) {
                    SharedPreferences driver_pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Falls back to the string "0" when no driver ID has been stored, so the body
                    // always carries a customer_id field.
                    final String customer_id = driver_pref.getString("UserID", "0");

                    // Shown before the request is queued and dismissed first in both listeners, so
                    // it closes whether the reply succeeds, fails or cannot be parsed.
                    final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));

                    // The fixed path is appended to the base URL stored under api_url; the booking
                    // requests in RequestsAdapter build their URLs from the same key.
                    String send_report_url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/report";

                    JSONObject jsonParams = new JSONObject();
                    try {
                        String customer_email = SecurePreferences.getStringValue(getContext(), "api_project_email", "");
                        jsonParams.put("customer_id", customer_id.toString());
                        jsonParams.put("email", customer_email);
                        // Each line feed in the typed text becomes an HTML line break, e.g. "late"
                        // and "no show" on two lines is sent as "late<br />no show"; the regex
                        // matches line feeds only, so a carriage return would stay in the text.
                        jsonParams.put("message", report_message.getText().toString().replaceAll("\\n", "<br />"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest customer_request = new JsonObjectRequest(Request.Method.POST, send_report_url, jsonParams, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before the isAdded check so the spinner cannot stay up
                            // when the driver has left this screen while waiting.
                            progress.dismiss();
                            // Once the fragment is detached, getResources and getActivity can no
                            // longer serve the alert, so the reply is dropped.
                            if (!isAdded()) return;
                            try {
                                // Only a count of exactly "1" is success; "0", "2" or any other
                                // value reaches the failure alert, and a reply without count
                                // throws JSONException into the catch below.
                                if (response.getString("count").toString().equals("1")){
                                    final AlertDialog success_alert = new AlertDialog.Builder(getActivity()).create();
                                    success_alert.setTitle(getResources().getString(R.string.code_send_report_success));
                                    success_alert.setMessage(getResources().getString(R.string.code_report_thankyou));
                                    success_alert.setIcon(R.drawable.reportproblem);
                                    success_alert.show();
                                    // A Handler made with no arguments binds to the calling
                                    // thread's looper; Volley delivers responses on the main
                                    // thread, so the delayed runnable also runs there.
                                    Handler success_handler = new Handler();
                                    success_handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            success_alert.dismiss();
                                            // Checked again because four seconds have passed since
                                            // the reply, and the driver may have navigated away in
                                            // the meantime.
                                            if (!isAdded()) return;
                                            hideMenuItems();
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                            DashboardActivity dashboardfrag = new DashboardActivity();
                                            fragmentTransaction.replace(R.id.content_fragment, dashboardfrag);
                                            // commitAllowingStateLoss lets the swap proceed even
                                            // if the activity saved its state during the delay; in
                                            // that case the change is not kept if the activity is
                                            // later restored.
                                            fragmentTransaction.commitAllowingStateLoss();
                                        }
                                    }, 4000);
                                }else{
                                    final AlertDialog failure_alert = new AlertDialog.Builder(getActivity()).create();
                                    failure_alert.setTitle(getResources().getString(R.string.code_send_report_failure));
                                    failure_alert.setMessage(getResources().getString(R.string.code_error_network));
                                    failure_alert.setIcon(R.drawable.reportproblem);
                                    failure_alert.show();
                                    // The failure alert closes after three seconds and leaves the
                                    // typed report in the field, so the driver can tap send again.
                                    Handler failure_handler = new Handler();
                                    failure_handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            failure_alert.dismiss();
                                        }
                                    }, 3000);
                                }
                            } catch (JSONException e) {
                                // Reached when the reply lacks a count field; it shows the same
                                // network-error alert as a count other than "1".
                                final AlertDialog failure_alert = new AlertDialog.Builder(getActivity()).create();
                                failure_alert.setTitle(getResources().getString(R.string.code_send_report_failure));
                                failure_alert.setMessage(getResources().getString(R.string.code_error_network));
                                failure_alert.setIcon(R.drawable.reportproblem);
                                failure_alert.show();
                                Handler failure_handler = new Handler();
                                failure_handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        failure_alert.dismiss();
                                    }
                                }, 3000);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeouts, HTTP error statuses and unreachable hosts end here; the
                            // spinner closes first, and the alert appears only while the fragment
                            // is still attached.
                            progress.dismiss();
                            if (!isAdded()) return;
                            final AlertDialog failure_alert = new AlertDialog.Builder(getActivity()).create();
                            failure_alert.setTitle(getResources().getString(R.string.code_send_report_failure));
                            failure_alert.setMessage(getResources().getString(R.string.code_error_network));
                            failure_alert.setIcon(R.drawable.reportproblem);
                            failure_alert.show();
                            Handler failure_handler = new Handler();
                            failure_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    failure_alert.dismiss();
                                }
                            }, 3000);
                            error.printStackTrace();
                        }}){
                        // Volley calls this when it runs the request, so the credentials are read
                        // from SecurePreferences at send time, not at the time of the tap.
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            String username = SecurePreferences.getStringValue(getContext(), "api_username", "");
                            String password = SecurePreferences.getStringValue(getContext(), "api_password", "");
                            String credentials =  username + ":" + password;
                            // NO_WRAP keeps the Base64 text on one line, because a line break
                            // would end the header value; e.g. user "a" with password "b" gives
                            // "a:b" and the header "Basic YTpi".
                            String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Authorization",auth);
                            return headers;
                        }
                    };
                    // A 20000 ms timeout with zero retries means a report that times out is never
                    // posted a second time; the backoff multiplier has no effect when no retry
                    // happens.
                    customer_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The queue comes from ApiHelper instead of being created on each tap.
                    RequestQueue requestQueue = ApiHelper.requestQueue();
                    requestQueue.add(customer_request);

                }
            }
        });

        return view;
    }

    /**
     * The lifecycle overrides here only call through to the superclass and add no behaviour.
     */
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
     * getActiveNetworkInfo returns null when no network is active, and isConnected is false for a
     * network that is still connecting; this result alone decides whether a tap sends anything.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
