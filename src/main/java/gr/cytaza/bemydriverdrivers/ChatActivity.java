/*
 * Shows and sends the chat of one booking. onCreateView reads the booking id, wires the send
 * button and starts getMessages. sendMessage posts a message and, on success, calls getMessages
 * again, which rebuilds the whole list from the server's answer. Both requests go through send,
 * which adds one shared network-failure notice. Both build their URL from the api_url stored in
 * SecurePreferences plus the booking id held in BookingID.
 */
package gr.cytaza.bemydriverdrivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages between the driver and the customer of one booking, given as the "BookingID"
 * argument, and a box to send one. The list reloads after each message sent.
 */
public class ChatActivity extends MyFragment {

    /**
     * Read once in onCreateView. It is "0" when the argument is absent, and is then used as is in
     * both URLs.
     */
    String BookingID;
    /**
     * Kept so that the response listener of getMessages, which runs later, can find the list
     * inside this fragment's layout.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_chat, container, false);
        BookingID = getArguments().getString("BookingID", "0");

        final EditText input_message = (EditText) view.findViewById(R.id.input_message);
        // The box itself is passed on rather than its text, so sendMessage can both read it and
        // clear it.
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(input_message);
            }
        });

        // Loads the chat at once; the list has no adapter until this answer arrives.
        getMessages();
        return view;
    }

    /**
     * GETs /api/chat/<BookingID> and lists each message with its sender.
     */
    public void getMessages() {
        String url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/chat/" + BookingID;
        // A GET carries no body, hence the null.
        send(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<String> rows = new ArrayList<>();
                    // A missing or non-array "messages" key throws into the catch below, and the
                    // list shown before stays in place.
                    JSONArray messages = response.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        // Any sender other than exactly "driver" is labelled as the customer, so
                        // an unknown value still shows a row.
                        int sender = message.getString("sender").equals("driver") ? R.string.chat_driver : R.string.chat_customer;
                        // Each row is plain text of the form "label: message". A new adapter
                        // replaces the old one on each reload.
                        rows.add(getResources().getString(sender) + ": " + message.getString("message"));
                    }
                    ((ListView) view.findViewById(R.id.chat_list)).setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * POSTs the typed text to /api/chat/add/<BookingID>. Only a count of "1" counts as sent; the
     * box is then emptied and the messages reload.
     */
    public void sendMessage(final EditText input_message) {
        // Trimmed first, so a box holding only spaces sends nothing.
        String text = input_message.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        String url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/chat/add/" + BookingID;
        JSONObject jsonBody = new JSONObject();
        try {
            // The sender is always "driver", since this screen only writes for the driver side.
            jsonBody.put("sender", "driver");
            jsonBody.put("message", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives "" when count is missing, so an answer without it counts as a
                // failure, just as "0" does.
                if (response.optString("count").equals("1")) {
                    // The box is emptied only on success, so a failed message stays typed for
                    // another try.
                    input_message.setText("");
                    getMessages();
                } else {
                    showNotice(R.string.chat_send_failure, R.string.code_error_network, R.drawable.chat_icon_orange);
                }
            }
        });
    }

    /**
     * Queues one request; a network error shows the failure.
     */
    private void send(int method, String url, JSONObject jsonBody, Response.Listener<JSONObject> listener) {
        // queueRequest belongs to MyFragment. This error listener is the same for the GET and the
        // POST, so a failed load also shows the send-failure notice.
        queueRequest(method, url, jsonBody, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNotice(R.string.chat_send_failure, R.string.code_error_network, R.drawable.chat_icon_orange);
                error.printStackTrace();
            }
        });
    }
}
