/*
 * Shows a styled map for one booking, first centred at zoom 16 on the latitude and longitude saved
 * in preferences. The map is usable only after getMapAsync calls back onMapReady, so all drawing
 * happens there. When arguments are present it adds parking, start and end markers, fits the
 * camera around them and draws the route from an encoded polyline. A return button swaps in
 * BookingsActivity, and status "7" reveals a receipt button that opens ReceiptActivity with the
 * CallID. A Places client is connected on resume and disconnected on destroy.
 */
package gr.cytaza.bemydriverdrivers;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.List;

public class CarParkingActivity extends MyFragment implements OnMapReadyCallback {

  GoogleMap map;
  MapView mMapView;

  Marker start_marker;
  Marker end_marker;
  Marker park_marker;

  private GoogleApiClient mClient;

  Handler handler;
  Runnable runnable;

  /**
   * Kept as strings and parsed in onMapReady; the "0" default puts the first camera position at
   * 0,0.
   */
  String MyLat;
  String MyLng;
  String CallID;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.activity_car_parking, container, false);

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    MyLat = sp.getString("latitude", "0");
    MyLng = sp.getString("longitude", "0");

    // The map fragment is nested in this fragment's layout, so it is found through the child
    // fragment manager; getMapAsync calls onMapReady once the map exists.
    SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_support);
    supportMapFragment.getMapAsync(this);

    Button btn_return = (Button) view.findViewById(R.id.btn_return);
    btn_return.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view)
      {
        hideMenuItems();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        BookingsActivity bookings_activity = new BookingsActivity();

        // BookingsActivity takes over content_fragment; the transaction makes no addToBackStack
        // call.
        transaction.replace(R.id.content_fragment, bookings_activity);
        transaction.commit();
      }
    });

    // Built with the Places Geo Data and Place Detection APIs but not connected until onResume.
    mClient = new GoogleApiClient.Builder(getContext())
        .addApi(Places.GEO_DATA_API)
        .addApi(Places.PLACE_DETECTION_API).build();

    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Connects on every resume; onPause leaves it connected and only onDestroy disconnects.
    mClient.connect();
  }


  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onDestroy()
  {
    mClient.disconnect();
    super.onDestroy();

    try{
      // Any exception from removing callbacks is caught so it cannot interrupt onDestroy.
      handler.removeCallbacks(runnable);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public void onMapReady(GoogleMap map) {
    this.map = map;

    this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_json));
    LatLng dest_latlng = new LatLng(Double.parseDouble(MyLat), Double.parseDouble(MyLng));

    // Jumps to the saved location, then animates the zoom; with arguments, the bounds animation
    // below replaces this view.
    this.map.moveCamera(CameraUpdateFactory.newLatLng(dest_latlng));
    this.map.animateCamera(CameraUpdateFactory.zoomTo(16));

    Bundle bundle = this.getArguments();

    if (bundle != null) {
      Log.wtf("MY LOG", "Bundle Not null");

      // Status and CallID default to "0" when missing, which leaves the receipt button hidden.
      String status = bundle.getString("Status", "0");
      String CallID = bundle.getString("CallID", "0");

      if(status.equals("7")){
        // The receipt button is in the host activity's layout, not in this fragment's view, so it
        // is looked up through getActivity().
        getActivity().findViewById(R.id.btn_receipt).setVisibility(View.VISIBLE);
        Button btn_receipt = (Button) getActivity().findViewById(R.id.btn_receipt);
        btn_receipt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view)
          {
            hideMenuItems();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            ReceiptActivity receipt_activity = new ReceiptActivity();

            Bundle bundle = new Bundle();
            // The CallID read from the arguments is captured by this listener and passed on under
            // the key CustomerCallID.
            bundle.putString("CustomerCallID", CallID);
            receipt_activity.setArguments(bundle);

            transaction.replace(R.id.content_fragment, receipt_activity);
            transaction.commit();
          }
        });
      }

      String ParkingLat = bundle.getString("ParkingLat", "0");
      String ParkingLng = bundle.getString("ParkingLng", "0");
      String StartLat = bundle.getString("StartLat", "0");
      String StartLng = bundle.getString("StartLng", "0");
      String EndLat = bundle.getString("EndLat", "0");
      String EndLng = bundle.getString("EndLng", "0");
      String Polyline = bundle.getString("Polyline", "0");

      Log.wtf("MY LOG", "Bundle: " + bundle.toString());

      LatLngBounds.Builder builder = new LatLngBounds.Builder();

      try{
        // A "-" in either parking coordinate means no parking spot; the car marker is skipped and
        // the bounds hold only start and end.
        if(!ParkingLat.equals("-") && !ParkingLng.equals("-")){
          LatLng park_latlng = new LatLng(Double.parseDouble(ParkingLat), Double.parseDouble(ParkingLng));
          park_marker = this.map.addMarker(new MarkerOptions().position(park_latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car)));
          builder.include(park_marker.getPosition());
        }

        // Start and end are always drawn; a missing value becomes 0,0, while text that is not a
        // number throws, and the catch then skips the camera fit and the route too.
        LatLng start_latlng = new LatLng(Double.parseDouble(StartLat), Double.parseDouble(StartLng));
        start_marker = this.map.addMarker(new MarkerOptions().position(start_latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start)));
        builder.include(start_marker.getPosition());

        LatLng end_latlng = new LatLng(Double.parseDouble(EndLat), Double.parseDouble(EndLng));
        end_marker = this.map.addMarker(new MarkerOptions().position(end_latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        builder.include(end_marker.getPosition());

        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Padding is 30% of the screen width on each side, so 1080 px wide gives 324 px; passing
        // width and height lets newLatLngBounds work before the map is laid out.
        int padding = (int) (width * 0.30);

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        this.map.animateCamera(cu);

        // Decodes the encoded polyline into points, drawn as a single 10 px line after the
        // markers.
        List<LatLng> decodedPath = PolyUtil.decode(Polyline);

        this.map.addPolyline(new PolylineOptions().addAll(decodedPath).color(Color.parseColor("#41ba7c")).width(10));
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }
}
