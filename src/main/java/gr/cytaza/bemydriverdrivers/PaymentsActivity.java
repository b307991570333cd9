/*
 * Loads completed payments for the driver ID stored under UserID and shows them in a list through
 * PaymentsAdapter. onCreateView starts the request after first showing a non-cancelable offline
 * alert, when needed, whose OK swaps in the dashboard. A reply with a non-zero count is cached
 * under PaymentsTable, and showPayments parses that cache into Payments objects and then deletes
 * it, so each load shows only what the latest request stored. The request times out after 20
 * seconds and is not retried.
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
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentsActivity extends MyFragment {
    /**
     * Last parsed reply, replaced on each showPayments call.
     */
    JSONObject payments_json;
    /**
     * Handed to the adapter by reference and cleared and refilled in place by showPayments.
     */
    List<Payments> payments = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_payments, container, false);


        // The alert does not stop the flow: the request below is still sent.
        if (!isNetworkAvailable()){
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setPositiveButton(getResources().getString(R.string.code_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hideMenuItems();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    fragmentTransaction.replace(R.id.content_fragment, new DashboardActivity());
                    fragmentTransaction.commit();
                }
            });
            AlertDialog alert1 = alert.create();
            alert1.setTitle(getResources().getString(R.string.code_connection_error));
            alert1.setMessage(getResources().getString(R.string.code_need_internet_to_see_payments));
            alert1.setIcon(R.drawable.nowifi);
            // The dialog can be left only through OK, which always leads to the dashboard.
            alert1.setCancelable(false);
            alert1.show();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String defaultValue = "0";
        // With no stored ID, the default "0" is sent as driver_id.
        String driver_id_pref = sharedPref.getString("UserID", defaultValue);

        getPayments(view, driver_id_pref);
        return view;
    }

    /**
     * Posts driver_id and completed "1" with Basic auth headers. Success passes v on to
     * showPayments, and failure shows a network notice.
     */
    public void getPayments(final View v, String driver_id){
        final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));

        String url = SecurePreferences.getStringValue(getContext(), "api_url","")+"/api/payment";
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("driver_id", driver_id);
            jsonBody.put("completed", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        // The reply may arrive after the fragment is detached, when getContext is
                        // null, so nothing further runs.
                        if (!isAdded()) return;
                        try {
                            // A count of "0" stores nothing, and showPayments then finds no entry
                            // because it removed the last one after reading it. A missing count
                            // throws, is logged, and still leads to showPayments.
                            if (!response.getString("count").toString().equals("0")) {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("PaymentsTable", response.toString());
                                editor.apply();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        showPayments(v);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                error.printStackTrace();
                if (isAdded()) showNotice(R.string.code_connection_error, R.string.code_error_network, R.drawable.nowifi);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                // Recomputed per request from the stored credentials; NO_WRAP keeps line breaks
                // out of the header value.
                String auth = "Basic " + Base64.encodeToString((SecurePreferences.getStringValue(getContext(), "api_username","")+":"+SecurePreferences.getStringValue(getContext(), "api_password","")).getBytes(), Base64.NO_WRAP);

                params.put("Content-Type", "application/json");
                params.put("Authorization", auth);

                return params;
            }
        };

        // Add the request to the RequestQueue.
        int socketTimeout = 20000;
        // 20000 ms for the single attempt and zero retries, so a slow reply fails after 20 seconds
        // instead of being resent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        ApiHelper.requestQueue().add(jsonObjectRequest);

    }

    /**
     * Parses the cached reply. With no entry, the default "0" fails JSON parsing, the catch logs
     * it and no adapter is set, leaving the list as it was.
     */
    public void showPayments(View view){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String defaultValue = "0";
        String json = sharedPref.getString("PaymentsTable", defaultValue);
        try{
            payments_json = new JSONObject(json);
            // count bounds the loop and must not exceed the length of the payments array, or
            // getJSONObject throws part way through and the adapter is skipped.
            int size = Integer.parseInt(payments_json.getString("count"));
            payments.clear();
            for (int i = 0; i < size; i++){

                String id = payments_json.getJSONArray("payments").getJSONObject(i).getString("id");
                String date = payments_json.getJSONArray("payments").getJSONObject(i).getString("created_at");
                String amount = payments_json.getJSONArray("payments").getJSONObject(i).getString("amount");
                String stripe_id = payments_json.getJSONArray("payments").getJSONObject(i).getString("stripe_payment_id");

                Payments pymt = new Payments(id, date, amount, stripe_id);

                payments.add(pymt);
            }
            ListView payments_list = (ListView) view.findViewById(R.id.payments_list);

            payments_list.setAdapter(new PaymentsAdapter(payments, this));
        }catch(Exception e){
            e.printStackTrace();
        }

        // Deletes the cache whether or not parsing worked; commit writes the change before
        // returning.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("PaymentsTable");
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

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
