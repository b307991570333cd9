/*
 * Common behaviour for fragments shown under a NavigationView drawer with id nav_view:
 * authenticated JSON calls to an API, drawer upkeep, location capture and logout. Each API call
 * reads its base URL from SecurePreferences when the request is built, and the Basic auth username
 * and password when Volley asks for headers. Answers are cached as strings in the default
 * SharedPreferences, which is the state these methods share with the rest of the app. onCreate
 * prepares the drawer: the newsletter badge from the cached "unviewed" count, the header through
 * getUser, item visibility through hideMenuItems, and the checked item chosen from the runtime
 * class name. getGPSPermissions asks for fine location under request code 3, which
 * onRequestPermissionsResult handles, and starts location listeners that onDestroy stops.
 */
package gr.cytaza.bemydriverdrivers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pusher.pushnotifications.PushNotifications;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment {
    Handler infoHandler;
    /**
     * Set by each getGPSPermissions call from the provider state at that moment; they decide which
     * of the two listeners get registered.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * Kept so removeLocationListeners can unregister the exact listener objects that were
     * registered.
     */
    LocationListener locationListenerGps;
    LocationListener locationListenerNetwork;
    public TextView connectionStatus;
    public TextView connectionStatus2;
    public TextView connectionStatusN;
    public TextView connectionStatusN2;
    /**
     * Language code of the default locale, for example "el" or "en", refreshed in onCreate and
     * onConfigurationChanged; being static, one value is shared by every instance.
     */
    public static String sDefSystemLanguage;
    public static View view;

    /**
     * Posts category_id 2 to /api/articles and counts how many returned article ids also appear in
     * the JSON array stored under "articles_ids_viewed". The difference is stored as "unviewed",
     * and the newsletter drawer item gets that number in brackets.
     */
    public void checkUnread() {
        final String url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/articles";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("category_id", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The answer can arrive after the fragment has left its activity;
                        // getContext and getActivity would then be null, so the handler stops
                        // here.
                        if (!isAdded()) return;
                        try {
                            // When count is "0" nothing is unread: "unviewed" becomes "0" and the
                            // title loses its badge.
                            if (!response.getString("count").toString().equals("0")) {
                                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor edit = SP.edit();
                                // The stored list defaults to "[]", so on a first run nothing
                                // counts as viewed and every article is unviewed.
                                JSONArray viewedArticles = new JSONArray(SP.getString("articles_ids_viewed", "[]"));
                                Integer viewedTotal=0,unviewedTotal=0,articlesTotal=0;
                                JSONObject jsonObj = new JSONObject(response.toString());
                                Log.wtf("Total articles", jsonObj.getString("count"));
                                articlesTotal=Integer.valueOf(jsonObj.getString("count"));
                                // The loop is bounded by "count", not by the length of "articles".
                                // If the array holds fewer entries, getJSONObject throws, and the
                                // catch ends the update before "unviewed" is written.
                                for (int l = 0; l < Integer.parseInt(jsonObj.getString("count")); l++) {
                                    JSONArray contacts = jsonObj.getJSONArray("articles");
                                    JSONObject a = contacts.getJSONObject(l);
                                    String articleID = a.getString("id");
                                    // Ids are compared as strings against every stored id, and
                                    // each match adds one to viewedTotal.
                                    for(int v=0;v <viewedArticles.length(); v++)
                                    {
                                        if (viewedArticles.getString(v).equals(articleID))
                                        {
                                            viewedTotal++;
                                        }
                                    }
                                }
                                // Example: count 5, and two of the five ids are in the stored
                                // list, so viewedTotal is 2 and unviewedTotal is 3.
                                unviewedTotal=articlesTotal-viewedTotal;
                                Log.wtf("Total viewed articles", String.valueOf(viewedTotal));
                                Log.wtf("Total unviewed articles", String.valueOf(unviewedTotal));
                                edit = SP.edit();
                                edit.putString("unviewed",String.valueOf(unviewedTotal));
                                // commit writes synchronously, so onCreate of the next screen
                                // reads the new count.
                                edit.commit();
                                // With unviewedTotal 3 the title becomes the menu_newsletter
                                // string followed by " (3)"; otherwise the plain title is
                                // restored.
                                if (unviewedTotal>0)
                                {
                                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                                    MenuItem nav_newsletter;
                                    nav_newsletter = navigationView.getMenu().findItem(R.id.nav_newsletter);
                                    nav_newsletter.setTitle(getResources().getString(R.string.menu_newsletter)+" ("+unviewedTotal+")");
                                } else {
                                    ((NavigationView) getActivity().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_newsletter).setTitle(R.string.menu_newsletter);
                                }
                            } else {
                                // commit writes synchronously here as well.
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("unviewed", "0").commit();
                                ((NavigationView) getActivity().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_newsletter).setTitle(R.string.menu_newsletter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Built again each time Volley asks for headers, so changed credentials take
                // effect on the next request. Base64 NO_WRAP keeps a line break out of the header
                // value.
                String string = SecurePreferences.getStringValue(MyFragment.this.getContext(), "api_username", "") + ":" + SecurePreferences.getStringValue(MyFragment.this.getContext(), "api_password", "");
                String auth = "Basic "
                        + Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retry count apply, unlike
        // the 20 s, no-retry requests below.
        RequestQueue requestQueue = ApiHelper.requestQueue();
        requestQueue.add(request);
    }

    /**
     * If fine location is not yet granted, it asks under request code 3 and returns without
     * starting updates. onRequestPermissionsResult does not call this method again, so updates
     * start only on a later call after the grant.
     */
    public void getGPSPermissions() {
        Log.wtf("MY LOG","getGPSPermissions");
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},3);
            return;
        }
        // lm and ln are the same system service; each provider's enabled state is read once per
        // call, and a provider switched on later is not picked up until the next call.
        LocationManager lm=(LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        LocationManager ln=(LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled=ln.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Listeners from an earlier call stop before new ones start.
        removeLocationListeners();

        // Keeps a network fix only when its reported accuracy is nonzero and below 10 m. Example:
        // 8.5 is stored, while 12 is dropped, and so is 0.0, which Location reports when it has no
        // accuracy. An accepted fix writes longitude, latitude and gps_source "Network".
        locationListenerNetwork=new LocationListener() {
            // The preferences and editor are created once, when the listener is built, and reused
            // for every fix through apply.
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(MyFragment.this.getContext());
            SharedPreferences.Editor edit = SP.edit();
            @Override
            public void onLocationChanged(Location location) {
                float accurancy = location.getAccuracy();
                Log.wtf("NETWORK", String.valueOf("==============================================="));
                Log.wtf("NETWORK Accurancy", String.valueOf(accurancy));
                Log.wtf("NETWORK Lat", String.valueOf(location.getLatitude()));
                Log.wtf("NETWORK Lng", String.valueOf(location.getLongitude()));
                if(accurancy != 0.0 && accurancy < 10) {
                    String longitude = String.valueOf(location.getLongitude());
                    String latitude = String.valueOf(location.getLatitude());
                    edit.putString("longitude",longitude.toString());
                    edit.putString("latitude",latitude.toString());
                    edit.putString("gps_source","Network");
                    edit.apply();
                }
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Same as the network listener, but it accepts accuracy below 20 m and tags the source
        // "GPS". Both listeners write the same keys, so the latest accepted fix from either
        // provider wins.
        locationListenerGps=new LocationListener() {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(MyFragment.this.getContext());
            SharedPreferences.Editor edit = SP.edit();
            @Override
            public void onLocationChanged(Location location) {
                float accurancy = location.getAccuracy();
                Log.wtf("GPS", String.valueOf("==============================================="));
                Log.wtf("GPS Accurancy", String.valueOf(accurancy));
                Log.wtf("GPS Lat", String.valueOf(location.getLatitude()));
                Log.wtf("GPS Lng", String.valueOf(location.getLongitude()));
                if(accurancy != 0.0 && accurancy < 20) {
                    String longitude = String.valueOf(location.getLongitude());
                    String latitude = String.valueOf(location.getLatitude());
                    edit.putString("longitude",longitude.toString());
                    edit.putString("latitude",latitude.toString());
                    edit.putString("gps_source","GPS");
                    edit.apply();
                }
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }

        };
        // GPS updates are requested at least 3500 ms apart with no minimum distance; network
        // updates at least 3500 ms and 10 m apart. Callbacks arrive on the calling thread's
        // Looper.
        if(gps_enabled){
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,3500,0,locationListenerGps);
        }
        if(network_enabled){
            ln.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,3500,10,locationListenerNetwork);
        }
    }

    /** Stops the location updates that getGPSPermissions started, if any. */
    void removeLocationListeners() {
        // Uses getContext, so it must run while the fragment is attached to a context.
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationListenerGps != null) lm.removeUpdates(locationListenerGps);
        if (locationListenerNetwork != null) lm.removeUpdates(locationListenerNetwork);
    }

    @Override
    public void onDestroy() {
        // Updates stop before super.onDestroy, so no listener keeps writing preferences for a
        // destroyed fragment.
        removeLocationListeners();
        super.onDestroy();
    }

    /**
     * "UserDisability" holds the "disabled" field from the last getUser answer; the value "1"
     * leads to logout, and any other value, or no value, changes nothing.
     */
    public void checkDisability() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (SP.getString("UserDisability", "0").equals("1"))
        {
            logout();
        }
    }

    /**
     * Drops push interests, clears the stored user data and swaps content_fragment for
     * LoginActivity. The drawer's logout item and checkDisability both end here.
     */
    public void logout() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = SP.edit();
        // The id is read before the keys are removed, because the per-user push interest name is
        // built from it.
        String UserID = SP.getString("UserID", "0");
        PushNotifications.unsubscribe("bemydriverdrivers_" + UserID);
        PushNotifications.unsubscribe("bemydriverdrivers");
        // Runs after the two named unsubscribes, so any other interest is dropped as well.
        PushNotifications.unsubscribeAll();
        // A SharedPreferences editor applies all removals before any puts on commit, so this put
        // outlasts the remove of PaymentAmount further down, and the key ends up as an empty
        // string.
        edit.putString("PaymentAmount","");
        edit.remove("UserID");
        edit.remove("UserFirstname");
        edit.remove("UserLastname");
        edit.remove("UserStripeId");
        edit.remove("UserEmail");
        edit.remove("UserMobileMain");
        edit.remove("UserMobilePrefix");
        edit.remove("UserAddress");
        edit.remove("UserPostcode");
        edit.remove("UserCity");
        edit.remove("UserPriceDay");
        edit.remove("UserPriceNight");
        edit.remove("UserVacation");
        edit.remove("UserDisability");
        edit.remove("UserMobileVerified");
        edit.remove("UserPaymentVerified");
        edit.remove("UserAvatar");
        edit.remove("RentalsTable");
        edit.remove("PaymentsTable");
        edit.remove("PaymentAmount");
        edit.remove("UserDisability");
        edit.remove("ViewedInfo");
        // commit finishes the disk write before the fragment swap begins.
        edit.commit();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The animations apply only to operations added after this call, so it must come before
        // replace.
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        ft.replace(R.id.content_fragment, new LoginActivity());
        ft.commit();
    }

    /**
     * Shows an alert that closes itself after 2 s.
     */
    public void showNotice(int title, int message, int icon) {
        // title and message are string resource ids and icon is a drawable id. The Handler binds
        // to the calling thread's Looper, so callers must be on a thread with one, such as the
        // main thread.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getResources().getString(title));
        dialog.setMessage(getResources().getString(message));
        dialog.setIcon(icon);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }

    /**
     * Queues one JSON request with the JSON content type and Basic auth headers, a 20 s timeout
     * and no retries.
     */
    public void queueRequest(int method, String url, JSONObject jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonBody, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The credentials are read again each time Volley asks for headers.
                String string = SecurePreferences.getStringValue(getContext(), "api_username", "") + ":" + SecurePreferences.getStringValue(getContext(), "api_password", "");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Basic " + Base64.encodeToString(string.getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        // DefaultRetryPolicy with a 20000 ms timeout and 0 retries: a slow or failed call goes
        // straight to errorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ApiHelper.requestQueue().add(request);
    }

    /**
     * Fetches /api/user/{id} and, when the first entry of "users" has an id other than "0", stores
     * its fields under the User* keys and fills the four header TextViews. An empty "users" array
     * makes getJSONObject(0) throw, and the outer catch leaves preferences and views unchanged.
     */
    public void getUser(final View rootView, String id) {
        String api_url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/user/" + id;
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, api_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Example: an answer whose first user has id "0" is treated as no
                            // user, and nothing is written.
                            if (!response.getJSONArray("users").getJSONObject(0).getString("id").toString().equals("0")) {
                                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor edit = SP.edit();
                                edit.putString("UserID", response.getJSONArray("users").getJSONObject(0).getString("id").toString());
                                edit.putString("UserFirstname", response.getJSONArray("users").getJSONObject(0).getString("first_name"));
                                edit.putString("UserLastname", response.getJSONArray("users").getJSONObject(0).getString("last_name"));
                                edit.putString("UserStripeId", response.getJSONArray("users").getJSONObject(0).getString("stripe_customer_id"));
                                edit.putString("UserEmail", response.getJSONArray("users").getJSONObject(0).getString("email"));
                                edit.putString("UserMobileMain", response.getJSONArray("users").getJSONObject(0).getString("mobile_main"));
                                edit.putString("UserMobilePrefix", response.getJSONArray("users").getJSONObject(0).getString("mobile_prefix"));
                                edit.putString("UserMobileNameCode", response.getJSONArray("users").getJSONObject(0).getString("mobile_name_code"));
                                edit.putString("UserAddress", response.getJSONArray("users").getJSONObject(0).getString("address"));
                                edit.putString("UserPostcode", response.getJSONArray("users").getJSONObject(0).getString("postcode"));
                                edit.putString("UserCity", response.getJSONArray("users").getJSONObject(0).getString("city"));
                                edit.putString("UserPriceDay", response.getJSONArray("users").getJSONObject(0).getString("price_per_hour"));
                                edit.putString("UserPriceNight", response.getJSONArray("users").getJSONObject(0).getString("price_per_hour_night"));
                                edit.putString("UserVacation", response.getJSONArray("users").getJSONObject(0).getString("vacation_mode"));
                                edit.putString("UserDisability", response.getJSONArray("users").getJSONObject(0).getString("disabled"));
                                edit.putString("UserMobileVerified", response.getJSONArray("users").getJSONObject(0).getString("mobile_verified").toString());
                                edit.putString("UserPaymentVerified", response.getJSONArray("users").getJSONObject(0).getString("payment_verified").toString());
                                edit.putString("UserAvatar", response.getJSONArray("users").getJSONObject(0).getString("avatar").toString());
                                // apply updates the in-memory values at once, so the SP.getString
                                // reads just below already see them while the disk write happens
                                // later.
                                edit.apply();
                                // onCreate passes the drawer's header. A view without these fields
                                // throws into this inner catch; the preference writes above have
                                // already been made.
                                try {
                                    ((TextView) rootView.findViewById(R.id.user_fullname)).setText(SP.getString("UserFirstname", "") + " " + SP.getString("UserLastname", ""));
                                    ((TextView) rootView.findViewById(R.id.user_email)).setText(SP.getString("UserEmail", ""));
                                    ((TextView) rootView.findViewById(R.id.user_mobile)).setText(SP.getString("UserMobilePrefix", "") + SP.getString("UserMobileMain", ""));
                                    ((TextView) rootView.findViewById(R.id.user_address)).setText(SP.getString("UserAddress", ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String string = SecurePreferences.getStringValue(MyFragment.this.getContext(), "api_username", "") + ":" + SecurePreferences.getStringValue(MyFragment.this.getContext(), "api_password", "");
                String auth = "Basic "
                        + Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }
        };
        // Same policy as queueRequest: 20 s timeout, no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ApiHelper.requestQueue();
        requestQueue.add(request);
    }

    /**
     * Fetches /api/user/status/{id} and, when "count" is not "0", stores the four response_*
     * strings. If any of the four keys is missing, getString throws before apply, so none of them
     * is written.
     */
    public void getBookingsStatus(String id) {
        String api_url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/user/status/" + id;
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, api_url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!response.getString("count").toString().equals("0")) {
                            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
                            SharedPreferences.Editor edit = SP.edit();
                            edit.putString("response_value", response.getString("response_value"));
                            edit.putString("response_value_sub", response.getString("response_value_sub"));
                            edit.putString("response_open_booking", response.getString("response_open_booking"));
                            edit.putString("response_open_booking_customer", response.getString("response_open_booking_customer"));
                            edit.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String string = SecurePreferences.getStringValue(MyFragment.this.getContext(), "api_username", "") + ":" + SecurePreferences.getStringValue(MyFragment.this.getContext(), "api_password", "");
                String auth = "Basic "
                        + Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ApiHelper.requestQueue();
        requestQueue.add(request);
    }

    /**
     * Loads one image URL off the main thread and hands the result to the ImageView given to the
     * constructor.
     */
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream; on any failure the bitmap stays null.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }
        protected void onPostExecute(Bitmap result) {
            // A null result clears the image.
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Scales red, green and blue by hsvFactor and alpha by lightenFactor, truncating toward zero;
     * Math.max bounds the results below at 0 only. Example: 0xFF804020 with 0.5 and 0.8 gives
     * alpha 204, red 64, green 32 and blue 16.
     */
    public static int darkerColor(int color, float hsvFactor, float lightenFactor)
    {
        int A = Color.alpha(color);
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        A = (int) (A * lightenFactor);
        R = (int) (R * hsvFactor);
        G = (int) (G * hsvFactor);
        B = (int) (B * hsvFactor);
        return Color.argb(Math.max(A,0), Math.max(R,0), Math.max(G,0), Math.max(B,0));
    }

    /**
     * UserID "0", which is also the default when the key is absent, hides the listed account
     * items; any other id shows them. Items not listed keep their visibility, and a missing drawer
     * is caught instead of crashing.
     */
    public void hideMenuItems() {
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
            String UserID = SP.getString("UserID", "0");
            NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);;
            Menu menu = navigationView.getMenu();
            View headerView = navigationView.getHeaderView(0);
            if (UserID.equals("0")) {
                menu.findItem(R.id.nav_account).setVisible(false);
                menu.findItem(R.id.nav_logout).setVisible(false);
                menu.findItem(R.id.nav_dashboard).setVisible(false);
                menu.findItem(R.id.nav_account).setVisible(false);
                menu.findItem(R.id.nav_bookings).setVisible(false);
                menu.findItem(R.id.nav_calendar).setVisible(false);
                menu.findItem(R.id.nav_payments).setVisible(false);
                menu.findItem(R.id.nav_customers).setVisible(false);
                menu.findItem(R.id.nav_statistics).setVisible(false);
                menu.findItem(R.id.nav_guide).setVisible(false);
            } else {
                menu.findItem(R.id.nav_account).setVisible(true);
                menu.findItem(R.id.nav_logout).setVisible(true);
                menu.findItem(R.id.nav_dashboard).setVisible(true);
                menu.findItem(R.id.nav_account).setVisible(true);
                menu.findItem(R.id.nav_bookings).setVisible(true);
                menu.findItem(R.id.nav_calendar).setVisible(true);
                menu.findItem(R.id.nav_payments).setVisible(true);
                menu.findItem(R.id.nav_customers).setVisible(true);
                menu.findItem(R.id.nav_statistics).setVisible(true);
                menu.findItem(R.id.nav_guide).setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the activity's layout to contain nav_view already, because it looks up the drawer
     * through getActivity during onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sDefSystemLanguage = Locale.getDefault().getLanguage();
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = SP.edit();
        // Each time a screen is created, TheRentalID is reset to "-1".
        edit.putString("TheRentalID", "-1");
        edit.commit();
        String unviewed = SP.getString("unviewed", "0");
        // parseInt expects the numeric string that checkUnread stores; an absent key counts as 0.
        if (Integer.parseInt(unviewed)>0)
        {
            NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            MenuItem nav_newsletter;
            nav_newsletter = navigationView.getMenu().findItem(R.id.nav_newsletter);
            nav_newsletter.setTitle(getResources().getString(R.string.menu_newsletter)+" ("+unviewed+")");
        } else {
            NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            MenuItem nav_newsletter;
            nav_newsletter = navigationView.getMenu().findItem(R.id.nav_newsletter);
            nav_newsletter.setTitle(getResources().getString(R.string.menu_newsletter));
        }
        // A failure to start push notifications is caught, so the drawer setup below still runs.
        try {
            PushNotifications.start(getContext(), "YOUR_PUSHER_INSTANCE_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String UserID = SP.getString("UserID", "0");
        try {
            // The answer fills the drawer's header. Any failure here is caught, so the remaining
            // setup in onCreate still runs.
            getUser(((NavigationView) getActivity().findViewById(R.id.nav_view)).getHeaderView(0), SP.getString("UserID", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hideMenuItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NavigationView navigationview = (NavigationView) getActivity().findViewById(R.id.nav_view);
        LinearLayout headerLayout = null;
        if (navigationview != null) {
            headerLayout = (LinearLayout) navigationview.getHeaderView(0);
        }
        // getClass returns the runtime subclass, so its name picks the drawer item. Example: a
        // subclass named CalendarActivity checks item 3. The order of the tests matters when a
        // name contains more than one marker.
        String classString = getClass().toString();
        try {
            if (classString.contains("DashboardActivity")) {
                navigationview.getMenu().getItem(0).setChecked(true);
            } else if (classString.contains("UserActivity")) {
                navigationview.getMenu().getItem(1).setChecked(true);
            } else if (classString.contains("BookingsActivity")) {
                navigationview.getMenu().getItem(2).setChecked(true);
            } else if (classString.contains("CalendarActivity")) {
                navigationview.getMenu().getItem(3).setChecked(true);
            } else if (classString.contains("PaymentsActivity")) {
                navigationview.getMenu().getItem(4).setChecked(true);
            } else if (classString.contains("CustomersActivity")) {
                navigationview.getMenu().getItem(5).setChecked(true);
            } else if (classString.contains("StatisticsActivity")) {
                navigationview.getMenu().getItem(6).setChecked(true);
            } else if (classString.contains("NewsletterActivity")) {
                navigationview.getMenu().getItem(7).setChecked(true);
            }  else if (classString.contains("TermsActivity")) {
                navigationview.getMenu().getItem(8).setChecked(true);
            } else {
                navigationview.getMenu().getItem(0).setChecked(false);
                navigationview.getMenu().getItem(1).setChecked(false);
                navigationview.getMenu().getItem(2).setChecked(false);
                navigationview.getMenu().getItem(3).setChecked(false);
                navigationview.getMenu().getItem(4).setChecked(false);
                navigationview.getMenu().getItem(5).setChecked(false);
                navigationview.getMenu().getItem(6).setChecked(false);
                navigationview.getMenu().getItem(7).setChecked(false);
                navigationview.getMenu().getItem(8).setChecked(false);
                navigationview.getMenu().getItem(9).setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps sDefSystemLanguage in step with the new configuration's locale.
        sDefSystemLanguage = newConfig.locale.getLanguage();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception,
     * such as a missing context, returns false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            return ((activeNetworkInfo != null) && activeNetworkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 matches the request made in getGPSPermissions; a grant does nothing here.
        if(requestCode==3)
        {
            for(int nIndex = 0; nIndex < permissions.length; nIndex++){
                String sPermission = permissions[nIndex];
                if(grantResults[nIndex] == PackageManager.PERMISSION_DENIED){
                    // A false rationale after a denial means the system will not show the prompt
                    // again, so the user is told to enable the permission in settings instead.
                    boolean showRationale = shouldShowRequestPermissionRationale( sPermission );
                    if (! showRationale) {
                        // user also CHECKED "never ask again".
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle(getResources().getString(R.string.need_permissions));
                        alertDialog.setMessage(getResources().getString(R.string.need_permissions_go_to_settings));
                        alertDialog.setIcon(R.drawable.user_not_found);
                        alertDialog.show();
                        Handler handler1 = new Handler();
                        final Runnable r1 = new Runnable() {
                            public void run() {
                                // The dialog's window may be gone by the time the 4 s delay ends,
                                // so a failed dismiss is caught.
                                try {
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler1.postDelayed(r1, 4000);
                    }
                }

            }
        }

        }

}
