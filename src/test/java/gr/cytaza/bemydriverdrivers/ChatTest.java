/*
 * Opens the chat of booking 10 as ANNA and checks both sides of its three messages. It then sends
 * one and waits until the reloaded list holds it as a fourth row and the box is empty.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

public class ChatTest extends WithServer {

    @Test
    public void showsBothSidesAndASentMessageAfterTheReload() throws Exception {
        signIn(ANNA, "Driver1");
        ChatActivity chat = new ChatActivity();
        Bundle arguments = new Bundle();
        arguments.putString("BookingID", "10");
        chat.setArguments(arguments);
        final ListView list = (ListView) show(chat).getView().findViewById(R.id.chat_list);
        Host.waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        // The customer's rows start with "Customer:" and the driver's with "You:", as the app's
        // strings give them.
        assertEquals("Customer: I am at the main entrance.", rows.getItem(0));
        assertEquals("You: On my way, five minutes.", rows.getItem(1));
        // The active booking of user 1 reports a chat_count of "0" after the messages were loaded.
        assertEquals("0", Host.api("/api/user/bookings_status/1").getJSONObject("active_booking").getString("chat_count"));

        EditText input = (EditText) chat.getView().findViewById(R.id.input_message);
        input.setText("I see you");
        chat.getView().findViewById(R.id.btn_send).performClick();
        // A successful send sets a new adapter on reload, so waiting for a different adapter waits
        // for that reload.
        Host.waitFor(() -> list.getAdapter() != rows);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("You: I see you", list.getAdapter().getItem(3));
        assertEquals("", input.getText().toString());
    }
}
