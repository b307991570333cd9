/*
 * Covers a booking's route map and its receipt. route builds the arguments the map screen reads:
 * status, call ID, parking point, start and end points, and a polyline encoded from those two
 * points. It then shows the screen and waits until its end marker exists. The tests check marker
 * positions and when the receipt button is visible, the receipt's fields and back navigation, and
 * a connection notice both when the server is gone and when it answers with too little data.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class RouteAndReceiptTest extends WithServer {

    /**
     * Coordinates are passed as strings. With "-" as the parking point, the test expects no
     * parking marker.
     */
    private CarParkingActivity route(String status, String parkingLat, String parkingLng) {
        Bundle arguments = new Bundle();
        arguments.putString("Status", status);
        arguments.putString("CallID", "1");
        arguments.putString("ParkingLat", parkingLat);
        arguments.putString("ParkingLng", parkingLng);
        arguments.putString("StartLat", "47.3914");
        arguments.putString("StartLng", "8.4889");
        arguments.putString("EndLat", "47.3967");
        arguments.putString("EndLng", "8.4471");
        arguments.putString("Polyline", PolyUtil.encode(Arrays.asList(new LatLng(47.3914, 8.4889), new LatLng(47.3967, 8.4471))));
        CarParkingActivity route = new CarParkingActivity();
        route.setArguments(arguments);
        show(route);
        // The markers are read only after end_marker has been set.
        Host.waitFor(() -> route.end_marker != null);
        return route;
    }

    /**
     * Reads the text of the TextView with the given ID inside view.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void endedTripShowsItsRouteAndItsReceipt() {
        signIn(ANNA, "Driver1");
        CarParkingActivity route = route("7", "47.39", "8.48");
        assertEquals(new LatLng(47.39, 8.48), route.park_marker.getPosition());
        assertEquals(new LatLng(47.3914, 8.4889), route.start_marker.getPosition());
        assertEquals(new LatLng(47.3967, 8.4471), route.end_marker.getPosition());

        // The receipt button is looked up in the main activity's layout, not in the route
        // fragment's view.
        View receiptButton = main.findViewById(R.id.btn_receipt);
        assertEquals(View.VISIBLE, receiptButton.getVisibility());
        receiptButton.performClick();
        final View receipt = waitForScreen(ReceiptActivity.class).getView();
        // Waiting for the "Cost:" prefix gives the server's answer time to fill the fields checked
        // below. Only the date's length, 19 characters, is fixed.
        Host.waitFor(() -> text(receipt, R.id.cost).startsWith("Cost:"));
        assertEquals("From: Altstetten", text(receipt, R.id.from));
        assertEquals("To: Schlieren", text(receipt, R.id.to));
        assertEquals("Duration: 1 hour and 2 minutes", text(receipt, R.id.duration));
        assertEquals("Customer: Sara Frei", text(receipt, R.id.customer));
        assertEquals("Cost: 84.50\u20AC", text(receipt, R.id.cost));
        assertEquals(19, text(receipt, R.id.textdate).length());

        receipt.findViewById(R.id.btn_go_back).performClick();
        waitForScreen(BookingsActivity.class);
    }

    @Test
    public void withoutParkingOrEndNoParkingMarkerNorReceipt() {
        signIn(ANNA, "Driver1");
        CarParkingActivity route = route("5", "-", "-");
        assertNull(route.park_marker);
        // With status "5" and no parking point, the receipt button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.btn_receipt).getVisibility());
        route.getView().findViewById(R.id.btn_return).performClick();
        waitForScreen(BookingsActivity.class);
    }

    /**
     * Builds a receipt screen for customer call 1 without showing it, so each show in the test
     * gets a new instance.
     */
    private ReceiptActivity receipt() {
        Bundle arguments = new Bundle();
        arguments.putString("CustomerCallID", "1");
        ReceiptActivity receipt = new ReceiptActivity();
        receipt.setArguments(arguments);
        return receipt;
    }

    @Test
    public void aReceiptSaysWhenItCannotBeFilled() throws Exception {
        signIn(ANNA, "Driver1");
        // The first receipt is left before its answer. With the server stopped, the second receipt
        // must give exactly one notice.
        leaveBeforeTheAnswer(receipt());
        server.stop();
        show(receipt());
        Host.waitFor(() -> connectionNotices() == 1);
        // A server that answers every path with only a count must make the next receipt raise a
        // second notice. The server is stopped in the finally block even if the wait fails.
        HttpServer faulty = Host.answerEverything("{\"count\":\"1\"}");
        try {
            show(receipt());
            Host.waitFor(() -> connectionNotices() == 2);
        } finally {
            faulty.stop(0);
        }
    }
}
