/*
 * Full-screen splash activity that gathers start-up data for five seconds and then opens
 * MainActivity. Everything it learns goes into the default SharedPreferences, which later screens
 * read. The article request stores the number of unread articles under "unviewed". The location
 * poll writes "latitude", "longitude" and "gps_source" from a GPS listener and from the fused last
 * known location. The getMyLocation flag ties the poll to the permission result and to onDestroy.
 * The five-second timer does not wait for either the article request or the location.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    FusedLocationProviderClient fusedLocationClient;
    /**
     * MyLat and MyLng hold the coordinate strings the poll last read from preferences, with "0"
     * meaning not yet known.
     */
    String MyLat, MyLng;
    LocationListener locationListenerGps, locationListenerNetwork;
    /**
     * gps_enabled is refreshed on each pass through getGPSPermissions.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * getMyLocation is 1 while the location poll should keep going. The poll, a permanent
     * permission refusal and onDestroy set it to 0, and it is never set back to 1.
     */
    int getMyLocation = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Hide title bar and go fullscreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature has to be requested before setContentView adds content, or the
        // window rejects it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor edit = SP.edit();

        //Remove saved coordinates
        edit.remove("latitude");
        edit.remove("longitude");
        // commit writes synchronously, so the removal is done before the poll's first read 100 ms
        // later.
        edit.commit();

        //Start fetching data
        checkUnread();


        //Get my location
        final Handler getLocation = new Handler();
        // The article request runs on its own. Its answer is stored whenever it arrives, even
        // after MainActivity has started.
        getLocation.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.wtf("MY LOG", "Run()");
                MyLat = SP.getString("latitude", "0");
                MyLng = SP.getString("longitude", "0");
                // Polls every second, starting after 100 ms. It stops once latitude and longitude
                // both differ from "0", the permission is refused for good, or the screen is gone.
                // Until then each pass calls getGPSPermissions again, which replaces the GPS
                // listener and schedules another last-position read.
                if (getMyLocation == 1 && !isFinishing()) {
                    // Coordinates are stored as String.valueOf of a double, so even an exact zero
                    // reads as "0.0" and still counts as known.
                    if (!(MyLat.equals("0")) && !(MyLng.equals("0"))) {
                        getMyLocation = 0;
                    } else {
                        try {
                            getGPSPermissions();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // Reposting this same runnable is what makes the check repeat once a
                        // second.
                        getLocation.postDelayed(this, 1000);
                    }
                } else {
                    // Once the flag is 0, the runnable does not repost, so the poll ends.
                    getMyLocation = 0;
                }
            }
        }, 100);


        //Start timeout to redirect user
        final Handler LoadTimeout = new Handler();
        final Runnable LoadTimeoutStart = new Runnable() {
            @Override
            public void run() {
                // A splash screen left with back opens nothing.
                if (isFinishing()) return;
                Intent SplashScreen = new Intent(SplashScreen.this, MainActivity .class);
                startActivity(SplashScreen);
                SplashScreen.this.finish();
            }
        };
        // The hand-over to MainActivity happens 5000 ms after creation, whether or not a location
        // or article count has arrived.
        LoadTimeout.postDelayed(LoadTimeoutStart , 5000);
    }

    //Get number of unread articles
    public void checkUnread(){

        //API Info
        String UserURL = SecurePreferences.getStringValue(getBaseContext(), "api_url", "");
        // POSTs {"category_id":2} to api_url plus "/api/articles". The response is expected to
        // carry "count" and an "articles" array of objects with an "id".
        String UnreadURL = UserURL+"/api/articles";
        //Post item
        JSONObject Params = new JSONObject();
        try {
            Params.put("category_id", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsObjPost = new JsonObjectRequest(Request.Method.POST, UnreadURL, Params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response's "count" is read as a string, so a missing field throws
                    // JSONException and nothing is stored.
                    String success = response.getString("count").toString();
                    // A "count" of "0" stores "unviewed" as "0".
                    if (!(success.equals("0"))) {
                        //Initialize Shared Preferences
                        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        // The viewed IDs default to an empty array, which makes every returned
                        // article count as unread.
                        JSONArray ArticlesViewed = new JSONArray(SP.getString("articles_ids_viewed", "[]"));
                        //Variables--------------------------------------------------
                        Integer ArticlesCount = 0;
                        Integer ViewedCount = 0;
                        Integer UnreadCount = 0;
                        //Logic------------------------------------------------------
                        JSONObject meta_data = new JSONObject(response.toString());
                        Log.wtf("Total articles", meta_data.getString("count"));
                        ArticlesCount = Integer.valueOf(meta_data.getString("count"));
                        // The loop bound comes from "count", not from the array length. If
                        // "articles" holds fewer items, getJSONObject throws, the catch below
                        // runs, and "unviewed" is left unchanged.
                        for (int i = 0; i < (Integer.parseInt(meta_data.getString("count"))); i++) {
                            String id = meta_data.getJSONArray("articles").getJSONObject(i).getString("id");
                            for (int x = 0; x < ArticlesViewed.length(); x++) {
                                String articlesIDS = ArticlesViewed.getString(x);
                                if (articlesIDS.equals(id)) {
                                    ViewedCount++;
                                }
                            }
                        }
                        // For example, "count" 3 with ids a, b and c, and a viewed list of
                        // ["b","x"], gives ViewedCount 1 and stores "2". An id listed twice as
                        // viewed is counted twice.
                        UnreadCount = ArticlesCount - ViewedCount;
                        Log.wtf("Total viewed articles", String.valueOf(ViewedCount));
                        Log.wtf("Total unviewed articles", String.valueOf(UnreadCount));

                        //Save to shared prefs
                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("unviewed", String.valueOf(UnreadCount));
                        // commit stores the count synchronously on the main thread, where Volley
                        // delivers responses.
                        editor.commit();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("unviewed", "0").commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure "unviewed" keeps whatever value it held before.
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError { //<<<<<<<<<< Authentication
                HashMap<String, String> headers = new HashMap<String, String>();
                String creds = String.format("%s:%s", SecurePreferences.getStringValue(getBaseContext(), "api_username", ""), SecurePreferences.getStringValue(getBaseContext(), "api_password", ""));
                // Base64 NO_WRAP keeps the "username:password" credentials on one header line.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }
        };
        RequestQueue queue = ApiHelper.requestQueue();
        queue.add(jsObjPost);
    }

    //Get latitude - longitude
    public void getGPSPermissions() {
        //Fetch Location
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine location, each poll pass asks again with request code 3.
            // onRequestPermissionsResult stops this only on a permanent refusal.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        } else {
            //Start GPS
            final LocationManager myLocation = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The GPS listener is registered only while the GPS provider is on. Otherwise only the
            // last-known read below can supply coordinates.
            gps_enabled = myLocation.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The listener of an earlier pass stops before a new one starts.
            if (locationListenerGps != null) {
                myLocation.removeUpdates(locationListenerGps);
            }
            locationListenerGps = new LocationListener() {
                // One editor is made per listener and reused for each fix it saves.
                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor edit = SP.edit();

                @Override
                public void onLocationChanged(Location location) {
                    double accuracy = location.getAccuracy();
                    // Only fixes with a nonzero accuracy radius under 20 metres are stored. For
                    // example, a 35-metre fix is ignored and the poll keeps waiting.
                    if (accuracy != 0.0 && accuracy < 20) {

                        String lon = String.valueOf(location.getLongitude());
                        String lat = String.valueOf(location.getLatitude());
                        //Save to shared preferences
                        edit.putString("longitude", lon.toString());
                        edit.putString("latitude", lat.toString());
                        edit.putString("gps_source", "GPS");
                        edit.apply();
                    }
                }

                //Override methods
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
            //Check if gps provider enabled
            if (gps_enabled) {
                // Updates are asked for every 3000 ms with no minimum distance.
                myLocation.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListenerGps);
            }
            //Start last position timeout
            Handler LastPositionTimeout = new Handler();
            final Runnable LastPositionTimeoutStart = new Runnable() {
                @Override
                public void run() {
                    getLastPosition();
                }
            };
            // The last-known read starts 500 ms after each pass, independently of the GPS
            // listener.
            LastPositionTimeout.postDelayed(LastPositionTimeoutStart, 500);
        }
    }

    //Last position
    public void getLastPosition() {
        Log.wtf("MY LOG", "getLastPosition");
        //Initialize Shared Preferences
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        final SharedPreferences.Editor edit = SP.edit();

        // Get last position
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Both sources write the same keys, so whichever result arrives last decides the stored
        // position.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Last known location can be null
                        if (location != null) {
                            // Unlike the GPS listener, this path stores the last known position
                            // whatever its accuracy.
                            float accuracy = location.getAccuracy();
                            Log.wtf("LAST LOCATION", String.valueOf("==============================================="));
                            Log.wtf("LAST LOCATION Accurancy", String.valueOf(accuracy));
                            Log.wtf("LAST LOCATION Lat", String.valueOf(location.getLatitude()));
                            Log.wtf("LAST LOCATION Lng", String.valueOf(location.getLongitude()));
                            String lon = String.valueOf(location.getLongitude());
                            String lat = String.valueOf(location.getLatitude());
                            edit.putString("longitude", lon.toString());
                            edit.putString("latitude", lat.toString());
                            edit.putString("gps_source", "Last location");
                            edit.apply();
                        }
                    }
                });

    }


    @Override
    protected void onDestroy() {
        // The location poll and listener end with the screen.
        getMyLocation = 0;
        // Unregistering here stops a GPS fix from writing to preferences after the screen is gone.
        if (locationListenerGps != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListenerGps);
        }
        super.onDestroy();
    }

    //GPS results
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 3, the location request, is handled here.
        if (requestCode == 3) {
            // A denial that can still be explained leaves the poll running, so the request is
            // shown again on the next pass.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                //Permission denied permanently
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permission)) {
                    // Refused for good: asking again each second would only stack this notice.
                    getMyLocation = 0;

                    // The notice asks the user to grant the permission in settings and closes
                    // itself after 4000 ms.
                    final AlertDialog myAlert = new AlertDialog.Builder(this).create();
                    myAlert.setTitle(getResources().getString(R.string.need_permissions));
                    myAlert.setMessage(getResources().getString(R.string.need_permissions_go_to_settings));
                    myAlert.setIcon(R.drawable.user_not_found);
                    myAlert.show();
                    final Handler UpdateTimeout = new Handler();
                    final Runnable UpdateTimeoutStart = new Runnable() {
                        @Override
                        public void run() {
                            // The dismiss is wrapped in a try block because the activity may
                            // already have moved on to MainActivity when it runs.
                            try {
                                myAlert.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    UpdateTimeout.postDelayed(UpdateTimeoutStart, 4000);
                }
            }
        }
    }
}
