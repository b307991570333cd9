/*
 * Runs a map screen for one booking by reading response codes from shared preferences every 500
 * ms. Depending on the code, it either opens a Pusher subscription or fills a customer banner from
 * the booking JSON stored there, with call, start and end buttons. The buttons post a new status
 * through updateBooking, and its reply toggles the buttons, starts trip drawing or returns to the
 * dashboard. startTrip clears the map, draws the stored route and hands off to updateTripPolyline,
 * a self-rescheduling loop that appends the stored position to the path and uploads batches of
 * coordinates. The flags getMapStatus, update_trip and initial_position gate these loops, and
 * onDestroy clears them; the map arrives later in onMapReady, so drawing code must wait for the
 * map field.
 */
package gr.cytaza.bemydriverdrivers;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment, through MyFragment, that also receives the map through OnMapReadyCallback; its work
 * runs on the main thread through Handler posts and Volley callbacks.
 */
public class MapActivity extends MyFragment implements OnMapReadyCallback {

    /**
     * Created only by setPusher and disconnected in onDestroy when not null.
     */
    Pusher pusher;
    /**
     * Banner state, "1" when shown in full and "0" when slid left; the avatar click listener flips
     * it.
     */
    String isBannerOpen="1";
    Channel channel;
    /**
     * response_value and response_value_sub copy the codes read on each poll; update_trip is "1"
     * while the trip loop runs; initial_position is "1" while the map still waits for a first
     * position.
     */
    String response_value="0",
           response_value_sub="0",update_trip="0",
           initial_position="1",
           driver_to_customer="0";
    /**
     * Marker for the latest stored position; removed and re-added on every trip tick so only one
     * shows.
     */
    Marker driverMarker;
    LatLng driver_position;
    List<Marker> markers=new ArrayList<Marker>();
    /**
     * getMapStatus is 1 while the preference poll may reschedule itself and 0 once it has acted or
     * the screen is destroyed.
     */
    int getMapStatus=1,PLACE_PICKER_REQUEST;
    List<Bookings> bookings=new ArrayList<Bookings>();
    ArrayList markerPoints= new ArrayList();
    /**
     * Path drawn for the trip: the start point, the decoded stored route, then each position the
     * trip loop appends; the same list is passed to setPoints to redraw.
     */
    PolylineOptions trip_path_options;
    List<LatLng> trip_path;

    /**
     * Coordinates kept as strings from preferences, "0" when absent, and parsed to doubles in
     * onMapReady.
     */
    String MyLat,MyLng,BookingID;
    LatLngBounds.Builder all_builder;

    Marker marker;
    GoogleMap map;
    private GoogleApiClient mClient;

    JSONObject bookings_json;

    Runnable runnable;
    Handler handler;

    /**
     * Resets the stored response codes, starts the preference poll and the async map load, then
     * sets up the sliding banner and the Places client. getMapStatus runs before getMapAsync
     * delivers a map, so the poll may act while map is still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.activity_map,container,false);

        // Both codes are reset to "0" so the poll waits for fresh values instead of acting on ones
        // left in preferences from an earlier visit.
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString("response_value","0");
        editor.putString("response_value_sub","0");
        editor.apply();

        getGPSPermissions();

        SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getContext());
        MyLat=p.getString("latitude","0");
        MyLng=p.getString("longitude","0");

        getBookingsStatus(p.getString("UserID","0"));
        BookingID=p.getString("BookingID","0");

        // Errors from the first poll are logged so the view is still returned.
        try {
            getMapStatus(myView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map_support);
        // onMapReady is called later with the map; until then the map field stays null.
        mapFragment.getMapAsync(this);

        this.PLACE_PICKER_REQUEST=1;

        new PlacePicker.IntentBuilder();

        final LinearLayout banner = (LinearLayout) myView.findViewById(R.id.banner);
        banner.setBackgroundColor(Color.parseColor("#C5000000"));

        DisplayMetrics metrics=new DisplayMetrics();
        Activity mActivity = this.getActivity();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Display width in pixels, captured for the slide distance below.
        final int width=metrics.widthPixels;
        ImageView edit_avatar_banner=(ImageView) myView.findViewById(R.id.edit_avatar_banner);
        edit_avatar_banner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isBannerOpen.equals("1")){
                    // Slides the banner left by the display width less 172 px, leaving a 172 px
                    // strip on screen; for example, a width of 1080 gives translationX -908.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(banner,"translationX", -width+172);
                    animation.setDuration(500);
                    animation.start();
                    isBannerOpen="0";
                }
                else{
                    // Returns the banner to its laid-out position.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(banner,"translationX", 0.0F);
                    animation.setDuration(500);
                    animation.start();
                    isBannerOpen="1";
                }
            }
        });

        // Because isBannerOpen starts at "1", this delayed click slides the banner closed 1.5 s
        // after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                edit_avatar_banner.performClick();
            }
        },1500);

        // Connected in onResume and disconnected in onDestroy.
        mClient = new GoogleApiClient.Builder(getContext())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        return myView;
    }

    /**
     * Posts a new status for one booking and updates the screen from the booking the server
     * returns. A progress dialog covers the screen until either listener dismisses it. For
     * example, the start button sends "5"; a reply with count "1" and status "5" hides start,
     * shows end and starts drawing the trip from the returned booking.
     */
    public void updateBooking(final View view,String BookingID,final String status){
        Log.wtf("MY LOG","updateBooking");
        final ProgressDialog progress=ProgressDialog.show(view.getContext(),view.getResources().getString(R.string.code_loading),view.getResources().getString(R.string.code_please_wait));

        String api_url=SecurePreferences.getStringValue(getContext(),"api_url","");
        String url=api_url+"/api/booking/edit/"+BookingID;

        // The request body is {"status": status}; a JSONException on put is only logged.
        JSONObject jsonBody=new JSONObject();
        try {
            jsonBody.put("status",status);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(com.android.volley.Request.Method.POST,url,jsonBody,
            new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response){
                    progress.dismiss();
                    try{
                        JSONArray arr;
                        // A count of "0" means no booking came back, so nothing changes beyond
                        // closing the dialog.
                        String res=response.getString("count").toString();
                        if(!res.equals("0")){
                            arr=response.getJSONArray("bookings");

                            // Only the first returned booking decides what the view shows.
                            String status=arr.getJSONObject(0).getString("status");

                            // Status "3" shows the start button and hides the end button.
                            if(status.equals("3")){
                                Button btn_start_trip=(Button) view.findViewById(R.id.btn_start_trip);
                                btn_start_trip.setVisibility(View.VISIBLE);

                                Button btn_end_trip=(Button) view.findViewById(R.id.btn_end_trip);
                                btn_end_trip.setVisibility(View.GONE);
                            }

                            if(status.equals("5")){
                                Button btn_start_trip=(Button) view.findViewById(R.id.btn_start_trip);
                                btn_start_trip.setVisibility(View.GONE);

                                Button btn_end_trip=(Button) view.findViewById(R.id.btn_end_trip);
                                btn_end_trip.setVisibility(View.VISIBLE);

                                // These fields come from the response, not from preferences, so
                                // the trip is drawn with the route the server returned.
                                String BookingID=response.getJSONArray("bookings").getJSONObject(0).getString("id");
                                String BookingLat=response.getJSONArray("bookings").getJSONObject(0).getString("start_lat");
                                String BookingLng=response.getJSONArray("bookings").getJSONObject(0).getString("start_lng");
                                String BookingPolyline=response.getJSONArray("bookings").getJSONObject(0).getString("polyline");
                                String BookingTripPolyline=response.getJSONArray("bookings").getJSONObject(0).getString("trip_polyline");

                                driver_to_customer="0";

                                startTrip(BookingID,BookingLat,BookingLng,BookingPolyline,BookingTripPolyline);
                            }

                            if(status.equals("7")){
                                // The trip is over: later ticks must not send status 5 again.
                                update_trip="0";
                                final AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
                                dialog.setTitle(getResources().getString(R.string.status_changed));
                                dialog.setMessage(getResources().getString(R.string.status_changed_text));
                                dialog.setIcon(R.drawable.bookings);
                                dialog.show();

                                // The dialog stays for 2 s, then the screen is replaced by
                                // DashboardActivity with the custom animations.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();

                                        FragmentTransaction transaction=getFragmentManager().beginTransaction();
                                        transaction.setCustomAnimations(R.anim.enter, R.anim.exit,R.anim.pop_enter, R.anim.pop_exit);
                                        transaction.replace(R.id.content_fragment,new DashboardActivity());
                                        transaction.commit();
                                    }
                                },2000);
                            }
                        }
                    }
                    catch(JSONException e){e.printStackTrace();}
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error){
                  progress.dismiss();
                  error.printStackTrace();
                }
            }
        ){
            // Builds HTTP Basic auth from the username and password in secure storage; NO_WRAP
            // keeps the Base64 text on one line, since a line break would corrupt the header
            // value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers=new HashMap<String, String>();
                String basic = "Basic "+ Base64.encodeToString((SecurePreferences.getStringValue(getContext(),"api_username","")+":"+ SecurePreferences.getStringValue(getContext(),"api_password","")).getBytes(),Base64.NO_WRAP);
                headers.put("Content-Type","application/json");
                headers.put("Authorization",basic);
                return headers;
            }
        };

        // A 20 s timeout with zero retries means a failed or slow POST reaches the error listener
        // after one attempt and is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared Volley queue, which delivers both listeners on the main thread.
        ApiHelper.requestQueue().add(jsonObjectRequest);
    }

    /**
     * Reads the response codes from preferences and acts once per code. It re-posts itself every
     * 500 ms while the code is "0" or unrecognized. On "21", or on "22" with sub-code "225", it
     * sets getMapStatus to 0; on "22" with another sub-code it fills the banner and posts nothing
     * further. Every entry first checks getMapStatus==1, which onDestroy clears.
     */
    public void getMapStatus(final View view){
        if(getMapStatus==1){
            Log.wtf("MY LOG","getMapStatus");
            try {
                SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getContext());
                Log.wtf("MY LOG","response_value: "+p.getString("response_value","0"));
                Log.wtf("MY LOG","response_value_sub: "+p.getString("response_value_sub","0"));
                response_value=p.getString("response_value","0");
                response_value_sub=p.getString("response_value_sub","0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nothing stored yet, so check again in 500 ms unless the flag was cleared meanwhile.
            if(response_value.equals("0")){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(getMapStatus==1){
                                getMapStatus(view);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },500);
            }
            else if(response_value.equals("21")){
                Log.wtf("MY LOG","if 21");
                Log.wtf("MY LOG","Driver can reply to a booking");

                // Opens the realtime subscription; clearing the flag next ends the poll, so no
                // later poll opens it again.
                setPusher(view);

                getMapStatus=0;
            }
            else if(response_value.equals("22")){
                Log.wtf("MY LOG","if 22");

                // The banner is made visible before the booking data is parsed, so it shows even
                // if parsing fails.
                LinearLayout linear_layout_map=(LinearLayout) view.findViewById(R.id.banner);
                linear_layout_map.setVisibility(View.VISIBLE);

                try {
                    SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getContext());

                    // Both preference values hold JSON arrays and only element 0 of each is used.
                    // The default "0" is not an array, so a missing value throws, and the catch
                    // below skips all the wiring.
                    String response=p.getString("response_open_booking","0");
                    final JSONObject jso=new JSONArray(response).getJSONObject(0);

                    String response_customer=p.getString("response_open_booking_customer","0");
                    JSONObject jso_customer=new JSONArray(response_customer).getJSONObject(0);

                    String CustomerUID=jso_customer.getString("id");
                    String CustomerName=jso_customer.getString("first_name")+" "+jso_customer.getString("last_name");
                    final String CustomerMobile=jso_customer.getString("mobile");

                    String BookingAddress=jso.getString("start_address");
                    String BookingEndAddress=jso.getString("end_address");
                    // Stored in the field, replacing the value read in onCreateView.
                    BookingID=jso.getString("id");

                    TextView name=(TextView) view.findViewById(R.id.name);
                    name.setText(CustomerName);

                    TextView adress=(TextView) view.findViewById(R.id.adress);
                    adress.setText(BookingAddress);

                    TextView end_adress=(TextView) view.findViewById(R.id.end_adress);
                    end_adress.setText(BookingEndAddress);

                    ImageView edit_avatar_banner=(ImageView) view.findViewById(R.id.edit_avatar_banner);

                    String api_url=SecurePreferences.getStringValue(getContext(),"api_url","");
                    // Hands the banner image and an avatar URL, built from the API base and
                    // customer id, to DownloadImageTask.
                    new MyFragment.DownloadImageTask(edit_avatar_banner).execute(api_url+"/img/avatars/avatar_"+CustomerUID+".png");

                    ImageView call_icon=(ImageView) view.findViewById(R.id.call_icon);
                    call_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent phone_intent=new Intent(Intent.ACTION_CALL);
                            phone_intent.setData(Uri.parse("tel:"+CustomerMobile));

                            // Without CALL_PHONE permission, a tap only requests it with request
                            // code 10; a later tap after it is granted places the call.
                            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                                    !=PackageManager.PERMISSION_GRANTED){
                                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE},10);
                            }
                            else{
                                try{
                                    startActivity(phone_intent);
                                }
                                catch(SecurityException s){
                                    s.printStackTrace();
                                }
                            }
                        }
                    });

                    Button btn_start_trip=(Button) view.findViewById(R.id.btn_start_trip);
                    btn_start_trip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getContext());

                                // The booking id is re-read from preferences at tap time rather
                                // than captured, so the booking stored at that moment is used.
                                String response=p.getString("response_open_booking","0");
                                JSONObject jso=new JSONArray(response).getJSONObject(0);
                                String BookingID=jso.getString("id");

                                updateBooking(view,BookingID,"5");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    Button btn_end_trip=(Button) view.findViewById(R.id.btn_end_trip);
                    btn_end_trip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getContext());

                                String response=p.getString("response_open_booking","0");
                                JSONObject jso=new JSONArray(response).getJSONObject(0);
                                String BookingID=jso.getString("id");

                                // Status "7" is the value whose reply, in updateBooking, stops the
                                // trip loop and leaves the screen.
                                updateBooking(view,BookingID,"7");
                            }
                            catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sub-code "225" draws the trip for the stored booking straight away.
                if(response_value_sub.equals("225")){
                    Log.wtf("MY LOG","start trip");

                    getMapStatus=0;
                    // Stops the first-position poll in myInitialPosition so it cannot move the
                    // camera away from the trip.
                    initial_position="0";

                    Button btn_end_trip=(Button) view.findViewById(R.id.btn_end_trip);
                    btn_end_trip.setVisibility(View.VISIBLE);

                    SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getContext());

                    // Before the map is ready the trip cannot be drawn, so polling goes on until it is.
                    if(map==null){
                        // Re-arms the flag cleared above so the retry passes the check at the top
                        // of getMapStatus.
                        getMapStatus=1;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMapStatus(view);
                            }
                        },500);
                        return;
                    }

                    try {
                        // Route fields come from the stored booking; start_lat and start_lng must
                        // parse as doubles in startTrip, or the exception is logged here.
                        String response=p.getString("response_open_booking","0");
                        JSONObject jso=new JSONArray(response).getJSONObject(0);

                        String BookingID=jso.getString("id");
                        String BookingLat=jso.getString("start_lat");
                        String BookingLng=jso.getString("start_lng");
                        String BookingPolyline=jso.getString("polyline");
                        String BookingTripPolyline=jso.getString("trip_polyline");

                        startTrip(BookingID,BookingLat,BookingLng,BookingPolyline,BookingTripPolyline);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                try{
                    // Looks the banner up through the activity rather than the passed view; any
                    // failure is logged and the poll continues.
                    LinearLayout linear_layout_map=(LinearLayout) getActivity().findViewById(R.id.banner);
                    linear_layout_map.setVisibility(View.VISIBLE);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

                // This post does not check the flag itself; the check at the top of getMapStatus
                // stops it after onDestroy.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMapStatus(view);
                    }
                },500);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        mClient.connect();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Clears the flag each handler loop checks, so any pending post runs once more and returns
     * without rescheduling; Pusher is disconnected only if setPusher created it.
     */
    @Override
    public void onDestroy(){
        mClient.disconnect();

        update_trip="0";
        // Ends the wait for a first position and the realtime connection with the screen.
        initial_position="0";
        if(pusher!=null){
            pusher.disconnect();
        }
        // A failure here is logged so super.onDestroy still runs.
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getMapStatus=0;

        super.onDestroy();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    /**
     * Resets the map for one trip: it clears all markers and lines, places the start marker,
     * frames it, draws the route and starts the tick loop. The map must already be set, which the
     * "225" path waits for. On a 1080 px wide display the camera padding is 324 px.
     */
    public void startTrip(String bookingID, String lat, String lng, String polyline, String trip_polyline){
        all_builder = new LatLngBounds.Builder();
        // clear also removes the previous position marker; the trip loop adds a new one on its
        // first tick.
        this.map.clear();

        LatLng trip_position=new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
        marker=this.map.addMarker(new MarkerOptions().position(trip_position).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start)));

        markerPoints.add(trip_position);

        // The bounds hold only the start point, so the camera centres on it with the padding
        // around it.
        all_builder.include(marker.getPosition());
        LatLngBounds bounds=all_builder.build();

        int width=getResources().getDisplayMetrics().widthPixels;
        int height=getResources().getDisplayMetrics().heightPixels;
        int padding=(int) (width*0.30);

        CameraUpdate cu=CameraUpdateFactory.newLatLngBounds(bounds,width,height,padding);
        this.map.animateCamera(cu,2000,null);

        trip_path=new ArrayList<LatLng>();
        trip_path_options=new PolylineOptions();

        trip_path.add(trip_position);
        // An empty value or the text "null" means no recorded route, leaving just the start point
        // in the path.
        if(trip_polyline != null && !trip_polyline.isEmpty() && !trip_polyline.equals("null")){
            trip_path.addAll(PolyUtil.decode(trip_polyline));
        }

        // Green 10 px line built from the current path; later ticks call setPoints with the same
        // list as it grows.
        Polyline trip_polyline_created=this.map.addPolyline(trip_path_options.addAll(trip_path).color(Color.parseColor("#52cf4c")).width(10.0F));
        trip_polyline_created.setPoints(trip_path);

        Log.wtf("MY LOG","trip_path: "+trip_path.toString());
        Log.wtf("MY LOG","trip_polyline: "+trip_polyline_created.toString());

        // Positions are checked every 5 s and uploaded once 20 s have added up.
        updateTripPolyline(bookingID,5,20,trip_path,trip_polyline_created);
    }

    // Every CheckInterval seconds adds the driver's position to the trip path;
    // the collected points are sent once SendInterval seconds have accumulated.
    public void updateTripPolyline(final String BookingID,final Integer CheckInterval,final Integer SendInterval,final List trip_path,final Polyline trip_polyline){
        // Set before the first tick so the loop passes its gate.
        update_trip="1";

        final List locations_to_send=new ArrayList();
        final Integer[] compare = {0};

        locations_to_send.clear();

        try {
            final Handler find_driver_position_handler=new Handler();
            final Runnable find_driver_position_runnable=new Runnable() {public void run() {
                // The loop keeps rescheduling itself only while update_trip is "1". onDestroy and an
                // ended booking set it to "0", so the next tick returns without posting again.
                if(update_trip.equals("1")){
                    if (driver_position!=null){
                        driver_position=null;
                    }
                    // The previous position marker is removed first so only the newest one stays
                    // on the map.
                    if(driverMarker!=null){
                        driverMarker.remove();
                    }

                    SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(getContext());
                    String lat=p.getString("latitude","0");
                    String lng=p.getString("longitude","0");

                    // A "0" in either value means no position yet; nothing is drawn or queued, but
                    // the counter below still advances.
                    if((!lat.equals("0"))&&(!lng.equals("0"))){
                        driver_position=new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
                        driverMarker=map.addMarker(new MarkerOptions().position(driver_position).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car)));

                        Log.wtf("MY LOG","driver_position: "+driver_position.toString());

                        trip_path.add(driver_position);
                        trip_polyline.setPoints(trip_path);

                        // Each point is queued as a two-element [lat, lng] list, so the JSONArray
                        // built below is an array of pairs.
                        Double coordinates[]={driver_position.latitude,driver_position.longitude};
                        List<Double> Coordinates=new ArrayList<>(Arrays.asList(coordinates));
                        locations_to_send.add(Coordinates);

                        CameraPosition cameraPosition=new CameraPosition.Builder().target(driver_position).zoom(16).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),2000,null);

                        Log.wtf("MY LOG","locations_to_send: "+String.valueOf(locations_to_send));
                    }

                    compare[0] +=CheckInterval;

                    // Without network the points stay queued and the counter keeps growing, so the
                    // next tick with network sends everything gathered so far.
                    if(compare[0]>=SendInterval && isNetworkAvailable()){
                        String api_url=SecurePreferences.getStringValue(getContext(),"api_url","");
                        String url=api_url+"/api/booking/edit/"+BookingID;

                        JSONObject jsonBody=new JSONObject();
                        JSONArray locations_json=new JSONArray(locations_to_send);

                        try {
                            jsonBody.put("trip_polyline_coords",locations_json);
                            // Status "5" is sent along with the coordinates.
                            jsonBody.put("status","5");

                            Log.wtf("MY LOG","jsonBody: "+jsonBody.toString());
                        }
                        catch (JSONException e) {
                            Log.wtf("MY LOG","JSONException: "+e.toString());
                            e.printStackTrace();
                        }

                        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(com.android.volley.Request.Method.POST,url,jsonBody,
                                new Response.Listener<JSONObject>(){
                                    @Override
                                    public void onResponse(JSONObject response){
                                        Log.wtf("MY LOG","response: "+response.toString());
                                        try{
                                            String res=response.getString("count").toString();
                                            // Only a non-zero count clears the queue and the
                                            // counter; on an error or a zero count the counter
                                            // stays at or above SendInterval, so the next tick
                                            // resends the same points plus newer ones.
                                            if(!res.equals("0")){
                                                Log.wtf("MY LOG","COORDINATES SENT");
                                                locations_to_send.clear();
                                                compare[0] =0;
                                            }
                                        }
                                        catch(JSONException e){
                                            Log.wtf("MY LOG","JSONException: "+e.toString());
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener(){
                                    @Override
                                    public void onErrorResponse(VolleyError error){
                                        Log.wtf("MY LOG","VolleyError: "+error.toString());
                                        error.printStackTrace();
                                    }
                                }
                        ){
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers=new HashMap<String, String>();
                                String basic = "Basic "+ Base64.encodeToString((SecurePreferences.getStringValue(getContext(),"api_username","")+":"+ SecurePreferences.getStringValue(getContext(),"api_password","")).getBytes(),Base64.NO_WRAP);
                                headers.put("Content-Type","application/json");
                                headers.put("Authorization",basic);
                                return headers;
                            }
                        };

                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        ApiHelper.requestQueue().add(jsonObjectRequest);
                    }

                    // Reschedules itself CheckInterval seconds later, 5000 ms for a trip; the loop
                    // ends only through the update_trip gate above.
                    find_driver_position_handler.postDelayed(this,CheckInterval*1000);
                }
            }};

            // The first tick runs after 100 ms.
            find_driver_position_handler.postDelayed(find_driver_position_runnable,100);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects to Pusher on the "eu" cluster, subscribes to the "events" channel and binds
     * "remove-booking" and "add-booking"; both listeners only log the event data.
     */
    public void setPusher(View view){
        PusherOptions options=new PusherOptions();
        options.setCluster("eu");
        pusher=new Pusher("YOUR_PUSHER_APP_KEY",options);
        pusher.connect();

        channel=pusher.subscribe("events");
        channel.bind("remove-booking",new SubscriptionEventListener(){
            @Override
            public void onEvent(final String channelName,final String eventName,final String data) {
                Log.wtf("MY LOG","onEvent data: "+data);
            }
        });
        channel.bind("add-booking",new SubscriptionEventListener() {
            @Override
            public void onEvent(final String channelName,final String eventName,final String data) {
                Log.wtf("MY LOG","onEvent data: "+data);
            }
        });
    }

    /**
     * Stores the map, centres it on the position read in onCreateView at zoom 16 and applies the
     * raw style resource. If either stored coordinate was "0", the camera starts at 0,0 and
     * myInitialPosition moves it once a real position appears.
     */
    @Override
    public void onMapReady(GoogleMap googleMap){
        this.map=googleMap;

        LatLng current_position=new LatLng(Double.parseDouble(MyLat),Double.parseDouble(MyLng));
        this.map.moveCamera(CameraUpdateFactory.newLatLng(current_position));
        this.map.animateCamera(CameraUpdateFactory.zoomTo(16.0F));

        Log.wtf("MY LOG","MyLat: "+MyLat);
        Log.wtf("MY LOG","MyLng: "+MyLng);

        if((MyLat.equals("0"))||(MyLng.equals("0"))){
            myInitialPosition(getContext());
        }

        this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(),R.raw.style_json));

        PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Polls preferences every second until both coordinates are non-"0", then animates to that
     * point at zoom 16 and sets initial_position to "0", which ends the loop. If initial_position
     * is already "0" when a run starts, that run does nothing and does not reschedule.
     */
    public void myInitialPosition(final Context context){
        Log.wtf("MY LOG","myInitialPosition");
        final Handler myInitialPosition_handler=new Handler();
        final Runnable myInitialPosition_runnable=new Runnable(){
            public void run() {
                Log.wtf("MY LOG","myInitialPosition run");
                try{
                    if(initial_position.equals("1")){
                        SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(context);
                        String lat=p.getString("latitude","0");
                        String lng=p.getString("longitude","0");

                        Log.wtf("MY LOG","MyLat: "+lat);
                        Log.wtf("MY LOG","MyLng: "+lng);

                        // Still no position, so try again in 1 s.
                        if((lat.equals("0"))||(lng.equals("0"))){
                            myInitialPosition_handler.postDelayed(this,1000);
                        }
                        else{
                            LatLng initialPosition=new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));

                            CameraPosition cameraPosition=new CameraPosition.Builder().target(initialPosition).zoom(16).build();
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),2000,null);

                            initial_position="0";
                        }
                    }
                }
                catch(Error e){
                    e.printStackTrace();
                }
            }
        };

        myInitialPosition_handler.postDelayed(myInitialPosition_runnable,100);
    }

}
