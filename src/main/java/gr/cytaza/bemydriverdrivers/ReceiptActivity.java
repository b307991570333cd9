/*
 * Shows the receipt of one customer call. The call ID is read from the fragment arguments, and
 * getCallData fetches that call from the API through the shared Volley queue from ApiHelper. The
 * request runs asynchronously, so onCreateView returns the view before the data arrives, and the
 * response listener fills six text views later on the main thread. A back button swaps this
 * fragment for the bookings screen.
 */
package gr.cytaza.bemydriverdrivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

public class ReceiptActivity extends MyFragment {

    /**
     * Holds the call ID read from the arguments in onCreateView. If the fragment has no arguments
     * it keeps its empty initial value and no request is made.
     */
    String customerCallID = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View CallData = inflater.inflate(R.layout.activity_receipt, container, false);

        TextView _textdate = (TextView) CallData.findViewById(R.id.textdate);
        TextView _from = (TextView) CallData.findViewById(R.id.from);
        TextView _to = (TextView) CallData.findViewById(R.id.to);
        TextView _duration = (TextView) CallData.findViewById(R.id.duration);
        TextView _customer = (TextView) CallData.findViewById(R.id.customer);
        TextView _cost = (TextView) CallData.findViewById(R.id.cost);


        Bundle extras = getArguments();
        if (extras != null) {
            // A missing key yields "0", which is still sent to the API as the call ID.
            customerCallID = extras.getString("CustomerCallID", "0");
            getCallData(customerCallID, CallData, _textdate, _from, _to, _duration, _customer, _cost);
        }

        final Button BookingsBtn = (Button) CallData.findViewById(R.id.btn_go_back);
        BookingsBtn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                hideMenuItems();

                // Replaces whatever is in content_fragment with a new bookings fragment. The
                // transaction is not added to the back stack.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                fragmentTransaction.replace(R.id.content_fragment, new BookingsActivity());
                fragmentTransaction.commit();


            }
        });


        return CallData;
    }


    /**
     * Builds the GET URL from the stored API base URL plus the call ID and queues the request. For
     * ID 42 the path ends in /api/customer_calls/42. The view is used only for its context when
     * the duration is formatted.
     */
    public void getCallData(String customerCallID, final View view, final TextView _textdate, final TextView _from, final TextView _to, final TextView _duration, final TextView _customer, final TextView _cost) {

        String GeturlPath = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/customer_calls/" + customerCallID;


        //Our Own HttpRequest Object
        final JsonObjectRequest GETJsonRequest = new JsonObjectRequest(Request.Method.GET, GeturlPath, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment has left its activity, where
                // getResources would throw, so the handler stops here.
                if (!isAdded()) return;
                try {
                    String GETLog = "Response: " + response.toString();
                    Log.wtf("MY LOG", GETLog);

                    // A count of "0" means no call matched, and the views keep their layout text.
                    // Otherwise only the first entry of customer_calls is read.
                    if (!response.getString("count").toString().equals("0")) {

                        String date = response.getJSONArray("customer_calls").getJSONObject(0).getString("created_at");
                        _textdate.setText(date);

                        String from = response.getJSONArray("customer_calls").getJSONObject(0).getString("start_address");
                        // Only the text before the first comma is shown, so "Main St 5, Zurich"
                        // gives "Main St 5".
                        String[] fromArr = from.split("\\,");
                        _from.setText(String.format(getResources().getString(R.string.activity_receipt_from), fromArr[0]));

                        String to = response.getJSONArray("customer_calls").getJSONObject(0).getString("end_address");
                        String[] toArr = to.split("\\,");
                        _to.setText(String.format(getResources().getString(R.string.activity_receipt_to), toArr[0]));

                        String durationval = response.getJSONArray("customer_calls").getJSONObject(0).getString("duration");
                        _duration.setText(String.format(getResources().getString(R.string.activity_receipt_duration), ApiHelper.DurationToText(view.getContext(), Integer.parseInt(durationval))));

                        String customer = response.getJSONArray("customer_calls").getJSONObject(0).getString("customer_name");
                        _customer.setText(String.format(getResources().getString(R.string.activity_receipt_customer), customer));

                        // The cost arrives as a string in hundredths, so "1250" becomes 12.50 plus
                        // the euro sign. %.2f uses the default locale, so the separator may be a
                        // comma.
                        Float cost_calc = Float.parseFloat(response.getJSONArray("customer_calls").getJSONObject(0).getString("cost"));
                        cost_calc = cost_calc / 100;
                        String cost_ext = String.format("%.2f", cost_calc) + "\u20AC";
                        _cost.setText(String.format(getResources().getString(R.string.activity_receipt_cost), cost_ext));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing field stops the fill partway, so some views may already be set
                    // when the notice appears.
                    showNotice(R.string.code_connection_error, R.string.code_error_network, R.drawable.nowifi);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (isAdded()) showNotice(R.string.code_connection_error, R.string.code_error_network, R.drawable.nowifi);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                String username = SecurePreferences.getStringValue(getContext(), "api_username", "");
                String password = SecurePreferences.getStringValue(getContext(), "api_password", "");

                String base = username + ":" + password;
                String base64 = "Basic " + Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", base64);
                return headers;
            }
        };
        // Uses a 20-second timeout with zero retries, so a slow server produces a single error
        // callback.
        GETJsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue GETrequestQueue = ApiHelper.requestQueue();
        GETrequestQueue.add(GETJsonRequest);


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
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
