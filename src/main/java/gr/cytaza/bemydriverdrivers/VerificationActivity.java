/*
 * Sends the code the driver typed to the server and acts on the answer. onCreateView only wires
 * the button to verify. verify checks the network, shows a blocking progress dialog and posts the
 * code under the UserID from default SharedPreferences; it dismisses the dialog in both the
 * success and error listeners. A match stores the returned mobile_verified flag, calls
 * hideMenuItems and replaces the screen with the dashboard. A wrong code shows its own notice,
 * while an unreadable answer and a network error both show the network-error notice.
 */
package gr.cytaza.bemydriverdrivers;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import org.json.JSONObject;

/**
 * The driver types the code sent to their mobile. The server checks it; a right code marks the
 * mobile verified and opens the dashboard.
 */
public class VerificationActivity extends MyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_verification, container, false);

        final EditText input_code = (EditText) view.findViewById(R.id.input_code);
        view.findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so spaces around the code don't make it wrong; an empty box is still
                // sent.
                verify(input_code.getText().toString().trim());
            }
        });

        return view;
    }

    /**
     * Posts {"code": code} to /api/user/verify/<UserID>. A count of "0" means a wrong code.
     */
    public void verify(String code) {
        // With no network the method returns before the dialog appears, so no dialog is left open.
        if (!isNetworkAvailable()) {
            return;
        }
        // Every path of the answer must dismiss this dialog, and both listeners below do so first.
        final ProgressDialog progress = ProgressDialog.show(getContext(), getResources().getString(R.string.code_loading), getResources().getString(R.string.code_please_wait));

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Without a stored UserID the request goes to the verify path for user 0.
        String url = SecurePreferences.getStringValue(getContext(), "api_url", "") + "/api/user/verify/" + settings.getString("UserID", "0");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }

        queueRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                try {
                    // Any count other than "0" counts as a match. A missing count throws and lands
                    // in the catch, which shows the network-error notice.
                    if (!response.getString("count").equals("0")) {
                        SharedPreferences.Editor editor = settings.edit();
                        // Takes mobile_verified from the first user in the answer. If the users
                        // array is missing, the catch runs and nothing is stored.
                        editor.putString("UserMobileVerified", response.getJSONArray("users").getJSONObject(0).getString("mobile_verified"));
                        editor.apply();

                        // hideMenuItems, from MyFragment, runs before the screen swap.
                        hideMenuItems();
                        // The same replace and animations as MainActivity.showFragment, done
                        // through this fragment's manager.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                        transaction.replace(R.id.content_fragment, new DashboardActivity());
                        transaction.commit();
                    } else {
                        showNotice(R.string.code_verification_failure, R.string.code_verification_wrong_code, R.drawable.user_not_found);
                    }
                } catch (Exception e) {
                    showNotice(R.string.code_verification_failure, R.string.code_error_network, R.drawable.user_not_found);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                showNotice(R.string.code_verification_failure, R.string.code_error_network, R.drawable.user_not_found);
                error.printStackTrace();
            }
        });
    }
}
