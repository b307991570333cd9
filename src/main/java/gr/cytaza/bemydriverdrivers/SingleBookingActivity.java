/*
 * Shows one booking passed in through the fragment's argument Bundle and offers four actions: call
 * the customer, go back to the bookings list, open the booking's chat, or cancel the booking on
 * the server. onCreateView reads every argument into the string fields once, fills the views from
 * them, and then attaches click listeners. The listeners later read BookingID and CustomerMobile
 * from those same fields. A cancel sends an authenticated GET through the Volley queue from
 * ApiHelper and shows the outcome in a dialog. On a parsed response the dialog then swaps in a new
 * BookingsActivity after two seconds.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleBookingActivity extends MyFragment {
    //Firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    //Booking variables
    String BookingID = "";
    /**
     * Each booking field holds the string read from the arguments in onCreateView, or "0" when its
     * key is missing. It stays empty when the fragment has no arguments at all.
     */
    String StartAddress = "";
    String EndAddress = "";
    String PickupDate = "";
    String StartDate = "";
    String EndDate = "";
    String Hours = "";
    String Duration = "";
    String Distance = "";
    String Cost = "";
    String Status = "";
    String CustomerName = "";
    String CustomerMobile = "";
    String CustomerEmail = "";
    String CustomerAvatar = "";
    String ChatCount = "";
    String CancellationReason = "";
    /**
     * Builds the view in two passes: values are set only when arguments exist, but the listeners
     * are always attached. Without arguments, the views keep what the layout gives them and the
     * listeners work with empty strings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate layout
        View rootView = inflater.inflate(R.layout.activity_single_booking, container, false);


        //Initialize firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        //Get params sent from other activity
        Bundle getDataBundle = this.getArguments();
        if (getDataBundle != null) {


            // The "0" default also flows into the chat arguments and the cancel URL when no
            // BookingID key was sent.
            BookingID = getDataBundle.getString("BookingID", "0");
            StartAddress = getDataBundle.getString("StartAddress", "0");
            PickupDate = getDataBundle.getString("PickupDate", "0");
            StartDate = getDataBundle.getString("StartDate", "0");
            EndAddress = getDataBundle.getString("EndAddress", "0");
            EndDate = getDataBundle.getString("EndDate", "0");
            Hours = getDataBundle.getString("Hours", "0");
            Duration = getDataBundle.getString("Duration", "0");
            Distance = getDataBundle.getString("Distance", "0");
            Cost = getDataBundle.getString("Cost", "0");
            Status = getDataBundle.getString("Status", "0");
            CustomerName = getDataBundle.getString("CustomerName", "0");
            CustomerMobile = getDataBundle.getString("CustomerMobile", "0");
            CustomerEmail = getDataBundle.getString("CustomerEmail", "0");
            CustomerAvatar = getDataBundle.getString("CustomerAvatar", "0");
            ChatCount = getDataBundle.getString("ChatCount", "0");
            CancellationReason = getDataBundle.getString("CancellationReason", "0");


            // Both "0" and a missing key keep the cancellation area out of view. Codes 1 to 6 each
            // pick a string resource, and any other code, such as "7", shows "-".
            if (!CancellationReason.equals("0")) {
                LinearLayout cancellation_reason_area = rootView.findViewById((R.id.booking_cancellation_reason_area));
                cancellation_reason_area.setVisibility(View.VISIBLE);
                String cancellation_reason_text = "-";
                if (CancellationReason.equals("1")) {
                    cancellation_reason_text = rootView.getContext().getResources().getString(R.string.cancellation_automatic);
                } else if (CancellationReason.equals("2")) {
                    cancellation_reason_text = rootView.getContext().getResources().getString(R.string.cancellation_by_driver);
                } else if (CancellationReason.equals("3")) {
                    cancellation_reason_text = rootView.getContext().getResources().getString(R.string.cancellation_by_customer_before_acceptance);
                } else if (CancellationReason.equals("4")) {
                    cancellation_reason_text = rootView.getContext().getResources().getString(R.string.cancellation_by_customer_24h_before_booking);
                } else if (CancellationReason.equals("5")) {
                    cancellation_reason_text = rootView.getContext().getResources().getString(R.string.cancellation_by_customer_12h_before_booking);
                } else if (CancellationReason.equals("6")) {
                    cancellation_reason_text = rootView.getContext().getResources().getString(R.string.cancellation_by_customer_less_than_12_before_booking);
                }
                TextView booking_cancellation_reason = rootView.findViewById(R.id.booking_cancellation_reason);
                booking_cancellation_reason.setText(cancellation_reason_text);
            }


                    //Preview image
            ImageView preview_uploaded_photo = rootView.findViewById((R.id.booking_avatar));
          //  Data from settings
            String api = SecurePreferences.getStringValue(rootView.getContext(), "api_url", "");
            // The avatar URL is the stored api_url plus "/img/avatars/" plus the avatar name, so a
            // missing avatar key appends "0". Picasso loads the image asynchronously into the
            // view.
            String image_url = api+"/img/avatars/"+CustomerAvatar;
            Picasso.get().load(image_url).into(preview_uploaded_photo);


            //Assign values to text views
            TextView booking_pickup_date = rootView.findViewById(R.id.booking_pickup_date);
            booking_pickup_date.setText(PickupDate);

            TextView booking_customer = rootView.findViewById(R.id.booking_customer);
            booking_customer.setText(CustomerName);

            TextView booking_pickup_address = rootView.findViewById(R.id.booking_pickup_address);
            booking_pickup_address.setText(StartAddress);

            TextView booking_end_address = rootView.findViewById(R.id.booking_end_address);
            booking_end_address.setText(EndAddress);

            TextView booking_hours = rootView.findViewById(R.id.booking_hours);
            booking_hours.setText(Hours);

            //Convert string to float
            Float distance = Float.parseFloat(Distance);
            // Distance must be numeric text, because Float.parseFloat throws on anything else. For
            // example, "12.5" shows "12.5 Km", while "0" or a negative value keeps the layout's
            // text.
            if (distance > 0){
                TextView booking_distance = rootView.findViewById(R.id.booking_distance);
                booking_distance.setText(distance + " Km");
            }

            // Cost arrives in hundredths and is divided by 100, so "12345" becomes 123.45 and
            // shows as "123.45 CHF". It must be numeric text, as with Distance.
            float cost_calculated = Float.parseFloat(Cost)/100;
            // String.format uses the device's default locale, so the decimal separator can be a
            // comma.
            String cost_formatted = String.format("%.2f", cost_calculated);
            if (cost_calculated > 0){
                TextView booking_cost = rootView.findViewById(R.id.booking_cost);
                booking_cost.setText(cost_formatted + " CHF");
            }

            // Codes 1, 2, 3, 4, 5 and 7 each map to a status string. Any other value, including
            // "6" or a missing "0", shows "-".
            String status_text = "-";
            if (Status.equals("1")){
                status_text = rootView.getContext().getResources().getString(R.string.status_initialized);
            } else if (Status.equals("2")){
                status_text = rootView.getContext().getResources().getString(R.string.status_accepted);
            } else if (Status.equals("3")){
                status_text = rootView.getContext().getResources().getString(R.string.status_arrived);
            } else if (Status.equals("4")){
                status_text = rootView.getContext().getResources().getString(R.string.status_cancelled);
            } else if (Status.equals("5")){
                status_text = rootView.getContext().getResources().getString(R.string.status_start_trip);
            } else if (Status.equals("7")){
                status_text = rootView.getContext().getResources().getString(R.string.status_end_trip);
            }

            TextView booking_status = rootView.findViewById(R.id.booking_status);
            booking_status.setText(status_text);

            // Cancelling is offered only at status 1 or 2.
            if (Status.equals("1") || Status.equals("2")){
                Button cancel_button = rootView.findViewById(R.id.cancel_button);
                cancel_button.setVisibility(View.VISIBLE);
            }

            // Statuses 1, 2, 3 and 5 reveal the chat button and the customer's number. For other
            // statuses these views keep the visibility the layout gives them.
            if (Status.equals("1") || Status.equals("2") || Status.equals("3") || Status.equals("5")){
                Button chat_button = rootView.findViewById(R.id.booking_chat);
                chat_button.setVisibility(View.VISIBLE);

                TextView customer_mobile = rootView.findViewById(R.id.booking_customer_mobile);
                customer_mobile.setVisibility(View.VISIBLE);
                customer_mobile.setText(CustomerMobile);
            }


        }
        //Call the customer

        TextView customer_mobile = rootView.findViewById(R.id.booking_customer_mobile);
        // Tapping the number places a direct call to CustomerMobile as read when the view was
        // built. Without arguments, that number is an empty string.
        customer_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + CustomerMobile));
                // When CALL_PHONE is not yet granted, this tap only asks for it with request code
                // 10 and does not dial. A later tap dials once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, 10);
                } else {
                    try {
                        // The SecurityException is caught so that a permission lost between the
                        // check and the call only logs, rather than crashing.
                        startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        Button btn_go_back = (Button)rootView.findViewById(R.id.btn_go_back);
        // Going back replaces this fragment in content_fragment with a new BookingsActivity.
        // Nothing is added to the back stack.
        btn_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rootView) {
                hideMenuItems();

                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The animations must be set before replace so that they apply to it.
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit,R.anim.pop_enter, R.anim.pop_exit);
                Fragment myFragment = new BookingsActivity();
                transaction.replace(R.id.content_fragment,myFragment);
                transaction.commit();
            }
        });

        //Chat area
        Button chat_button = rootView.findViewById(R.id.booking_chat);
        // The chat fragment also replaces this one without a back-stack entry, so back does not
        // return here through the fragment stack.
        chat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager chatManager = getFragmentManager();
                FragmentTransaction transaction_chat = chatManager.beginTransaction();
                transaction_chat.setCustomAnimations(R.anim.enter, R.anim.exit,R.anim.pop_enter, R.anim.pop_exit);
                Fragment chatFragment = new ChatActivity();

                Bundle sendChatDataBundle = new Bundle();
                // Only the booking ID is handed to the chat.
                sendChatDataBundle.putString("BookingID", BookingID);
                chatFragment.setArguments(sendChatDataBundle);

                transaction_chat.replace(R.id.content_fragment,chatFragment);
                transaction_chat.commit();
            }
        });

        //Cancel button
        Button cancel_button = (Button) rootView.findViewById(R.id.cancel_button);
        // The cancel flow shows a blocking progress dialog, logs an analytics event, and sends the
        // cancel request. The response then decides which dialog appears and whether the screen
        // returns to the bookings list.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rootView) {
                // Each of the two response listeners dismisses this progress dialog first, so it
                // closes whatever the outcome.
                final ProgressDialog dialog = ProgressDialog.show(rootView.getContext(),rootView.getResources().getString(R.string.code_loading),rootView.getResources().getString(R.string.code_please_wait));

                //Generate request url
                String info_url =  SecurePreferences.getStringValue(rootView.getContext(), "api_url", "");
                // For example, with BookingID "42" the request goes to api_url plus
                // "/api/booking/cancel/42".
                String info_url2 = info_url+"/api/booking/cancel/"+BookingID;

                //Initialize Shared
                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                // UserID comes from the default SharedPreferences and is empty when it was never
                // stored.
                final String UserID = SP.getString("UserID", "");

                //Log Firebase Event Cancel Button
                Bundle params = new Bundle();
                params.putString("driver_id", UserID);
                params.putString("booking_id", BookingID.toString());
                // The event is logged before the request is sent, so it records the tap even when
                // the cancel later fails.
                mFirebaseAnalytics.logEvent("booking_cancelled", params);

                //Make the request--------------------------------------------------------
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, info_url2, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            String success = response.getString("count");
                            // Any "count" other than "0" is treated as a successful cancel. "0" is
                            // treated as a refusal.
                            if (!success.equals("0")) {
                                AlertDialog alertDialog;
                                alertDialog = new AlertDialog.Builder(rootView.getContext()).create();
                                alertDialog.setTitle(rootView.getResources().getString(R.string.cancel_booking_success));
                                alertDialog.setMessage(rootView.getResources().getString(R.string.cancel_booking_success_text));
                                alertDialog.setIcon(R.drawable.bookings);
                                alertDialog.show();
                                // Both the success and refusal branches close the dialog after
                                // 2000 ms and then return to the bookings list.
                                final Handler handler_cancel = new Handler();
                                final Runnable runnable_cancel = new Runnable() {
                                    @Override
                                    public void run() {
                                        alertDialog.dismiss();
                                        // The dialog is dismissed first, but navigation is skipped
                                        // when the fragment is no longer attached, because
                                        // getFragmentManager would have no host then.
                                        if (!isAdded()) return;
                                        FragmentManager manager = getFragmentManager();
                                        FragmentTransaction transaction = manager.beginTransaction();
                                        transaction.setCustomAnimations(R.anim.enter, R.anim.exit,R.anim.pop_enter, R.anim.pop_exit);
                                        Fragment myFragment = new BookingsActivity();
                                        transaction.replace(R.id.content_fragment,myFragment);
                                        // commitAllowingStateLoss lets the delayed replace run
                                        // even if the activity has already saved its state, where
                                        // a plain commit would throw.
                                        transaction.commitAllowingStateLoss();
                                    }
                                };
                                handler_cancel.postDelayed(runnable_cancel, 2000);
                            } else {
                                //Cancel not completed
                                AlertDialog alertDialog;
                                // A refusal ends the same way as a success, only with the failure
                                // title and text.
                                alertDialog = new AlertDialog.Builder(rootView.getContext()).create();
                                alertDialog.setTitle(rootView.getResources().getString(R.string.cancel_booking_failure));
                                alertDialog.setMessage(rootView.getResources().getString(R.string.cancel_booking_failure_text));
                                alertDialog.setIcon(R.drawable.bookings);
                                alertDialog.show();
                                final Handler handler_cancel = new Handler();
                                final Runnable runnable_cancel = new Runnable() {
                                    @Override
                                    public void run() {
                                        alertDialog.dismiss();
                                        if (!isAdded()) return;
                                        FragmentManager manager = getFragmentManager();
                                        FragmentTransaction transaction = manager.beginTransaction();
                                        transaction.setCustomAnimations(R.anim.enter, R.anim.exit,R.anim.pop_enter, R.anim.pop_exit);
                                        Fragment myFragment = new BookingsActivity();
                                        transaction.replace(R.id.content_fragment,myFragment);
                                        transaction.commitAllowingStateLoss();
                                    }
                                };
                                handler_cancel.postDelayed(runnable_cancel, 2000);
                            }
                        } catch (JSONException e) {
                            AlertDialog alertDialog;
                            alertDialog = new AlertDialog.Builder(rootView.getContext()).create();
                            alertDialog.setTitle(rootView.getResources().getString(R.string.cancel_booking_failure));
                            alertDialog.setMessage(rootView.getResources().getString(R.string.code_insert_correct_info));
                            alertDialog.setIcon(R.drawable.bookings);
                            alertDialog.show();
                            final Handler handler_cancel = new Handler();
                            final Runnable runnable_cancel = new Runnable() {
                                @Override
                                public void run() {
                                    alertDialog.dismiss();
                                }
                            };
                            handler_cancel.postDelayed(runnable_cancel, 2000);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, HTTP error statuses and the timeout all come here. The
                        // notice stays for 3000 ms and the screen does not change.
                        dialog.dismiss();
                        //Cancel error
                        AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(rootView.getContext()).create();
                        alertDialog.setTitle(rootView.getResources().getString(R.string.cancel_booking_failure));
                        alertDialog.setMessage(rootView.getResources().getString(R.string.code_error_network));
                        alertDialog.setIcon(R.drawable.bookings);
                        alertDialog.show();
                        final Handler handler_cancel = new Handler();
                        final Runnable runnable_cancel = new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.dismiss();
                            }
                        };
                        handler_cancel.postDelayed(runnable_cancel, 3000);
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError { //<<<<<<<<<< Authentication
                        HashMap<String, String> headers = new HashMap<String, String>();
                        String creds = String.format("%s:%s",SecurePreferences.getStringValue(rootView.getContext(), "api_username", ""),SecurePreferences.getStringValue(rootView.getContext(), "api_password", ""));
                        // NO_WRAP keeps the Base64 output free of line breaks, which would
                        // otherwise end the header value early.
                        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                        headers.put("Content-Type","application/json");
                        headers.put("Authorization", auth);
                        return headers;
                    }
                };
                // This policy gives one attempt with a 20-second timeout and no retries, so a slow
                // server leads straight to onErrorResponse.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // <<<<<< Timeout
                ApiHelper.requestQueue().add(jsObjRequest);

            }
        });




        return rootView;
    }


    /**
     * The lifecycle overrides below only pass through to the superclass.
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

    @Override
    public boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected. With no
        // active network, getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }
}
