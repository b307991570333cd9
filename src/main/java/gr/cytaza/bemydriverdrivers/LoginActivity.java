/*
 * Shows the driver sign-in screen as a fragment and, when sign-in succeeds, copies the returned
 * user record into default shared preferences, tags analytics and push subscriptions with the user
 * id, and replaces itself with the dashboard or the verification screen. The login button sends a
 * JSON POST to the API base URL kept in secure storage. The Volley success and error listeners
 * both close the progress dialog, then either route onward or show a failure dialog that closes
 * itself. Any non-null argument bundle triggers an activation-pending notice on entry. The action
 * bar is hidden from resume until stop.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pusher.pushnotifications.PushNotifications;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends MyFragment {

    /**
     * Assigned in onCreateView and read only inside the login success listener, so it is always
     * set before any request can complete.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the fragment manager; the fragment returns it
        // at the end of this method.
        final View rootView=inflater.inflate(R.layout.activity_login, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        final EditText  email=(EditText)rootView.findViewById(R.id.input_email);
        final EditText  password=(EditText)rootView.findViewById(R.id.input_password);

        // The bundle's contents are never read; any non-null arguments show the
        // registration-success notice, and its OK button only dismisses it.
        if (getArguments() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(getResources().getString(R.string.code_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setTitle(getResources().getString(R.string.code_register_success));
            dialog.setMessage(getResources().getString(R.string.code_wait_to_be_activated));
            dialog.setIcon(R.drawable.user);
            dialog.show();
        }

        // The sign-up link does not open a registration form; it only shows the closed-services
        // alert.
        rootView.findViewById(R.id.link_signup).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClosedServicesAlert();
                    }
                }
        );


        rootView.findViewById(R.id.forgot_password).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The reset page is the stored API base followed by "/password/reset", so
                        // a base B becomes B/password/reset; an empty stored base leaves just the
                        // bare path.
                        String PATH=SecurePreferences.getStringValue(getContext(),"api_url","");
                        PATH+="/password/reset";
                        final Intent intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_VIEW);
                        // VIEW plus BROWSABLE hands the URI to a browser-capable app rather than
                        // handling it inside this app.
                        intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent1.setData(Uri.parse(PATH));
                        startActivity(intent1);
                    }
                }
        );

        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Without an active connection the click does nothing at all: no progress dialog,
                // no message and no request.
                if(isNetworkAvailable()) {
                    // Shown before the request is queued; the success listener and the error
                    // listener each dismiss it first, so it never outlives the request.
                    final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading),
                            getResources().getString(R.string.code_please_wait));

                    String url = SecurePreferences.getStringValue(getContext(),"api_url","");
                    // The authentication endpoint sits under the same stored base URL used for the
                    // password reset link.
                    url +="/api/user/auth/2";

                    JSONObject jsonBody = new JSONObject();
                    // A failure here is only logged, and the request is still sent with whatever
                    // fields were added.
                    try {

                        jsonBody.put("email", email.getText().toString());
                        jsonBody.put("password", password.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final JsonObjectRequest jsCustomRequest = new JsonObjectRequest(Request.Method.POST, url,jsonBody,new Response.Listener<JSONObject>() {
                        // Volley delivers this callback on the main thread, which is why it can
                        // touch dialogs, preferences and fragment transactions directly.
                        public void onResponse(JSONObject response) {

                            progress.dismiss();

                            try {
                                // An id of "0" skips every step below, so nothing is stored, no
                                // dialog appears and the login screen stays. A missing "users"
                                // object or "id" field throws and lands in the catch, which shows
                                // the failure dialog.
                                if (!response.getJSONObject("users").getString("id").toString().equals("0")){

                                    // Each getString below throws if its key is absent. That jumps
                                    // to the catch before apply runs, so a partial profile is
                                    // never written.
                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    SharedPreferences.Editor editor = settings.edit();

                                    editor.putString("UserID", response.getJSONObject("users").getString("id").toString());
                                    editor.putString("UserFirstname", response.getJSONObject("users").getString("first_name"));
                                    editor.putString("UserLastname", response.getJSONObject("users").getString("last_name"));
                                    editor.putString("UserStripeId", response.getJSONObject("users").getString("stripe_customer_id"));
                                    editor.putString("UserEmail", response.getJSONObject("users").getString("email"));
                                    editor.putString("UserMobileMain", response.getJSONObject("users").getString("mobile_main"));
                                    editor.putString("UserMobilePrefix", response.getJSONObject("users").getString("mobile_prefix"));
                                    editor.putString("UserMobileNameCode", response.getJSONObject("users").getString("mobile_name_code"));
                                    editor.putString("UserAddress", response.getJSONObject("users").getString("address"));
                                    editor.putString("UserPostcode", response.getJSONObject("users").getString("postcode"));
                                    editor.putString("UserCity", response.getJSONObject("users").getString("city"));
                                    // The server's price_per_hour field is stored under the
                                    // day-price key, and price_per_hour_night under the night key.
                                    editor.putString("UserPriceDay", response.getJSONObject("users").getString("price_per_hour"));
                                    editor.putString("UserPriceNight", response.getJSONObject("users").getString("price_per_hour_night"));
                                    editor.putString("UserVacation", response.getJSONObject("users").getString("vacation_mode"));
                                    editor.putString("UserDisability", response.getJSONObject("users").getString("disabled"));
                                    editor.putString("UserMobileVerified", response.getJSONObject("users").getString("mobile_verified").toString());
                                    editor.putString("UserPaymentVerified", response.getJSONObject("users").getString("payment_verified").toString());
                                    editor.putString("UserAvatar", response.getJSONObject("users").getString("avatar").toString());
                                    // apply updates the in-memory preferences at once and writes
                                    // to disk later, so the reads just below already see the new
                                    // id and email.
                                    editor.apply();

                                    // The "0" default cannot apply here, because UserID was
                                    // written just above.
                                    String UserId = settings.getString("UserID","0");
                                    String UserEmail = settings.getString("UserEmail","");

                                    //Set driver id in firebase for analytycs
                                    mFirebaseAnalytics.setUserId(UserId);

                                    //Firebase Login Event
                                    Bundle bundleLogin = new Bundle();
                                    // Sent with the app_login event, so each login can be traced
                                    // to a driver id and email.
                                    bundleLogin.putString("driver_id",UserId);
                                    bundleLogin.putString("driver_email",UserEmail);
                                    mFirebaseAnalytics.logEvent("app_login",bundleLogin);

                                    // Push must be started before subscribing. Each driver joins a
                                    // shared interest and a personal one, e.g. user id 42
                                    // subscribes to "bemydriverdrivers_42".
                                    PushNotifications.start(getContext(), "YOUR_PUSHER_INSTANCE_ID");
                                    PushNotifications.subscribe("bemydriverdrivers");
                                    PushNotifications.subscribe("bemydriverdrivers_" + UserId);

                                    /* ================================================================================
                                    *
                                    * mobile verification yes
                                    *
                                    * ================================================================================== */
                                    if (!response.getJSONObject("users").getString("mobile_verified").toString().equals(("0"))){

                                        // Any mobile_verified value other than "0" leads to the
                                        // dashboard; only "0" leads to the verification screen
                                        // below.
                                        hideMenuItems();
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                        Fragment newFragment = new DashboardActivity();
                                        // replace removes this login fragment from
                                        // content_fragment. No back-stack entry is added, so Back
                                        // does not return here.
                                        transaction.replace(R.id.content_fragment, newFragment);
                                        transaction.commit();

                                        /* ================================================================================
                                        *
                                        * mobile verification no
                                        *
                                        * ================================================================================== */
                                    } else {

                                        hideMenuItems();
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                        // Same transaction as the verified branch, with only the
                                        // target fragment changed.
                                        Fragment newFragment = new VerificationActivity();
                                        transaction.replace(R.id.content_fragment, newFragment);
                                        transaction.commit();

                                    }

                                }
                            } catch (final Exception e) {

                                // Reached for any exception in the success block, including
                                // missing JSON fields and failures from the analytics or push
                                // calls.
                                final AlertDialog errorDialog = new AlertDialog.Builder(getActivity()).create();
                                errorDialog.setTitle(getResources().getString(R.string.code_login_failure));
                                errorDialog.setMessage(getResources().getString(R.string.code_insert_correct_info));
                                errorDialog.setIcon(R.drawable.user_not_found);
                                errorDialog.show();
                                // The Handler binds to the main looper, because this listener runs
                                // on the main thread. The failure dialog closes itself after 2000
                                // ms.
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        errorDialog.dismiss();
                                    }
                                };
                                handler.postDelayed(runnable, 2000);
                                e.printStackTrace();
                            }
                        }
                    },new Response.ErrorListener() {
                        // Called for timeouts, connection failures and non-success HTTP status
                        // codes. The dialog shows the network-error text and stays for 3000 ms,
                        // longer than the 2000 ms used for bad credentials.
                        public void onErrorResponse(VolleyError error) {

                            progress.dismiss();
                            final AlertDialog errorDialog = new AlertDialog.Builder(getActivity()).create();
                            errorDialog.setTitle(getResources().getString(R.string.code_login_failure));
                            errorDialog.setMessage(getResources().getString(R.string.code_error_network));
                            errorDialog.setIcon(R.drawable.user_not_found);
                            errorDialog.show();
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    errorDialog.dismiss();
                                }
                            };
                            handler.postDelayed(runnable, 3000);
                            error.printStackTrace();
                        }
                    }){
                        // Volley calls this when it sends the request, so the credentials are read
                        // from secure storage then rather than when the request object is built.
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            String creds = String.format("%s:%s",SecurePreferences.getStringValue(getContext(),"api_username",""),SecurePreferences.getStringValue(getContext(),"api_password",""));
                            // Credentials are joined as "user:password" and Base64-encoded with
                            // NO_WRAP, so no line break ends up inside the header value.
                            String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                            params.put("Content-Type", "application/json");
                            params.put("Authorization", auth);
                            return params;
                        }
                    };
                    // The timeout is 20000 ms with 0 retries, so the login POST is sent only once.
                    // With no retries the backoff multiplier never comes into play.
                    jsCustomRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The request is queued on the shared queue returned by
                    // ApiHelper.requestQueue().
                    ApiHelper.requestQueue().add(jsCustomRequest);
                }

            }
        });

        return rootView;
    }
    /**
     * Shown in place of sign-up. The Continue listener is empty because an AlertDialog button
     * click already dismisses the dialog.
     */
    public void ClosedServicesAlert()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle(getResources().getString(R.string.ClosedServicesAlert));
        alertDialog.setMessage(getResources().getString(R.string.ClosedServicesAlertMessage));
        alertDialog.setIcon(R.drawable.logo);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.code_continue),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * The bar is hidden on resume but shown again only on stop, so it stays hidden while the
     * fragment is merely paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    /**
     * This override and the two after it only delegate to the superclass.
     */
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
     * Checks only that the active network reports itself as connected, not that the API host is
     * reachable. With no active network the result is null, which yields false.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
